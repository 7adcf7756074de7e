package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;

/**
 * Keeps the search screen's tab indicator in step with the pager and loads the shown page's
 * labels the first time it is visited.
 */
class GoSearchPageChangeListener implements ViewPager.OnPageChangeListener {
	final Cmcc_BsGoSearch search;

	GoSearchPageChangeListener(Cmcc_BsGoSearch search) {
		this.search = search;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The indicator moves first and then the page loads. The scroll callbacks stay empty, so
		// neither tracks a drag in progress.
		search.tabIndicator.selectTab(position);
		// Not a refresh: a page that already shows labels is left as it is.
		search.requestCurrentPage(false);
	}
}
