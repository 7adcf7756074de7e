/*
 * Supplies the slide callback with the list of the tab now shown, taken from the pager adapter's
 * pages at currentTab; currentTab must be a valid index into pages.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AbsListView;

import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.views.SimpleSlideCallback;

class RecommendPageView extends SimpleSlideCallback {

	final RecommendForMe recommend;

	RecommendPageView(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public View getContentView() {
		BookPagerAdapter adapter = (BookPagerAdapter) this.recommend.viewPager
				.getAdapter();
		AbsListView view = (AbsListView) adapter.pages.get(this.recommend.currentTab);
		return view;
	}


}
