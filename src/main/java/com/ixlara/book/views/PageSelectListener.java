package com.ixlara.book.views;

public interface PageSelectListener {
	/**
	 * Reports the newly selected position together with the previous one (-1 at the first report).
	 */
	void onItemChanged(int selected, int previous);
	void onRefresh();
}
