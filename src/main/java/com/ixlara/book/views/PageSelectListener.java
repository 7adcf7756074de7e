package com.ixlara.book.views;

public interface PageSelectListener {
	/**
	 * Reports the newly selected position together with the total count.
	 */
	void onItemChanged(int selected, int counts);
	void onRefresh();
}
