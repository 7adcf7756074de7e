/*
 * Tracks the selected tab of the recommend pager. It stores the page index in currentTab and moves
 * the tab indicator. When the page's list has no adapter yet, it shows the empty view and asks for
 * books.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;

import com.ixlara.book.views.PullToRefreshListView;

class RecommendPageChangeListener implements ViewPager.OnPageChangeListener {

	final RecommendForMe recommend;
	
	RecommendPageChangeListener(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		
		// currentTab is shared state that the item click listener and the slide callback also
		// read, so it is updated first.
		this.recommend.currentTab = arg0;
		this.recommend.tabIndicator.selectTab(this.recommend.currentTab);
		
		PullToRefreshListView listView = (PullToRefreshListView) this.recommend.pageViews.get(this.recommend.currentTab);
		
		BaseAdapter adapter = (BaseAdapter) listView.getWrappedAdapter();
		// A missing adapter means the page has not loaded yet, so the empty view is attached and
		// requestBooks(true) starts loading.
		if(adapter == null){
			this.recommend.emptyView.setState(1);
			listView.setEmptyView(this.recommend.emptyView);
			this.recommend.requestBooks(true);
		}else{
			this.recommend.emptyView.setVisibility(View.GONE);
		}
		
	}

}
