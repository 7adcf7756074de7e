/*
 * Follows the hot-books pager: each page selection records the index in Cmcc_BsHotbooks, moves the
 * tab indicator and loads the page if it has no adapter yet.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.views.PullToRefreshListView;

class HotBooksPageChangeListener implements ViewPager.OnPageChangeListener {
	final Cmcc_BsHotbooks hotbooks;

	HotBooksPageChangeListener(Cmcc_BsHotbooks hotbooks) {
		this.hotbooks = hotbooks;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		hotbooks.currentPage = position;
		//显示当前正在看第几页
		hotbooks.indicator.selectTab(hotbooks.currentPage);
		PullToRefreshListView listView = (PullToRefreshListView)hotbooks.pageViews.get(hotbooks.currentPage);
		MultiTypeAdapter adapter = (MultiTypeAdapter)listView.getWrappedAdapter();
		// A page without an adapter has no data yet, so the shared empty view is put in state 1
		// and attached to it while loadCurrentPage runs; pages that already have data hide that
		// view instead.
		if (adapter == null) {
			hotbooks.emptyView.setState(1);
			listView.setEmptyView(hotbooks.emptyView);
			hotbooks.loadCurrentPage();
		} else {
			hotbooks.emptyView.setVisibility(View.GONE);
		}
	}
}
