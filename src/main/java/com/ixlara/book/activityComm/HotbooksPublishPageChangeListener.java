package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.views.PullToRefreshListView;

class HotbooksPublishPageChangeListener implements ViewPager.OnPageChangeListener {

	final Publish_BsHotbooks hotbooks;
	
	HotbooksPublishPageChangeListener(final Publish_BsHotbooks hotbooks) {
		this.hotbooks = hotbooks;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		
		// Stored first, because the item click listener and the slide callback read currentPage to
		// find the list.
		this.hotbooks.currentPage = arg0;
		this.hotbooks.indicator.selectTab(this.hotbooks.currentPage);
		
		PullToRefreshListView listView = (PullToRefreshListView) this.hotbooks.pages.get(this.hotbooks.currentPage);
		
		// A null inner adapter means the page was never loaded, so the empty view shows state 1
		// while its data is fetched.
		MultiTypeAdapter adapter = (MultiTypeAdapter) listView.getWrappedAdapter();
		if(adapter == null){
			hotbooks.emptyView.setState(1);
			listView.setEmptyView(hotbooks.emptyView);
			// The empty view is attached before loading starts, so the page shows state 1 instead
			// of a blank list in the meantime.
			this.hotbooks.loadCurrentPage();
		}else{
			// A loaded page has its own items, so the shared empty view is hidden.
			hotbooks.emptyView.setVisibility(View.GONE);
		}
	}

}
