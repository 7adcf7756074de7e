/*
 * Gives the slide callback the list on the hot-books pager's current page, taken from the
 * BookPagerAdapter's pages by currentPage, so it follows page switches.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AbsListView;

import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.views.SimpleSlideCallback;

class HotBooksPageView extends SimpleSlideCallback {
	final Cmcc_BsHotbooks hotbooks;

	HotBooksPageView(Cmcc_BsHotbooks hotbooks) {
		this.hotbooks = hotbooks;
	}

	@Override
	public View getContentView() {
		return (AbsListView) ((BookPagerAdapter) hotbooks.viewPager.getAdapter()).pages.get(hotbooks.currentPage);
	}
}
