package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;

/**
 * Follows the book detail pager (intro, catalogue) with the tab indicator.
 */
class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
	final Ydx_BsBookDetail_v2 detail;

	DetailPageChangeListener(Ydx_BsBookDetail_v2 detail) {
		this.detail = detail;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The tab follows only a settled selection. The scroll callbacks are left empty, so the
		// tab does not track a drag.
		detail.setTabIndex(position);
	}
}
