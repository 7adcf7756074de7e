package com.ixlara.book.views;

public interface IndexChangeListener {
	
	/**
	 * Receives the new offset when the index changes.
	 */
	void onIndexChanged(int offset);
}
