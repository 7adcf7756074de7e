package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AbsListView;

import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.views.SimpleSlideCallback;

/**
 * Hands the slide gesture the list of whichever hotbooks page is current; the page must be an
 * AbsListView or the cast fails.
 */
class HotbooksPublishPageView extends SimpleSlideCallback {

	final Publish_BsHotbooks hotbooks;

	HotbooksPublishPageView(final Publish_BsHotbooks hotbooks) {
		this.hotbooks = hotbooks;
	}


	@Override
	public View getContentView() {
		// Reads the pager adapter's pages, while the click listener reads hotbooks.pages. Both are
		// indexed by currentPage.
		BookPagerAdapter adapter = (BookPagerAdapter) this.hotbooks.viewPager
				.getAdapter();
		AbsListView view = (AbsListView) adapter.pages.get(this.hotbooks.currentPage);
		return view;
	}

}
