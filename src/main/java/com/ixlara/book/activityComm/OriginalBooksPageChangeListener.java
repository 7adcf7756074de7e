/*
 * Reacts to page swipes in the Cmcc_BsOriginalBooks pager. It stores the selected page on the
 * shared activity and moves the tab indicator to match. If that page's category has never been
 * loaded, it attaches the loading empty view to the page's list and requests the category's books.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixlara.book.config.ChapterInfo;
import com.ixlara.book.utils.DebugLog;

class OriginalBooksPageChangeListener implements ViewPager.OnPageChangeListener {
	final Cmcc_BsOriginalBooks books;

	OriginalBooksPageChangeListener(Cmcc_BsOriginalBooks books) {
		this.books = books;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		DebugLog.debug("arg0 = " + position);
		books.currentPage = position;
		//显示当前正在看第几页
		books.indicator.selectTab(books.currentPage);
		
		ChapterInfo pageInfo = books.currentCategory();
		// A null items list marks a category that has not been fetched yet; a non-null list, even
		// an empty one, only hides the empty view.
		if (pageInfo != null && pageInfo.items == null) {
			books.emptyView.setState(1);
			ListView listView = (ListView)books.pageViews.get(books.currentPage);
			listView.setEmptyView(books.emptyView);
			
			books.requestBooks(pageInfo.count);
		} else {
			books.emptyView.setVisibility(View.GONE);
		}
	}
}
