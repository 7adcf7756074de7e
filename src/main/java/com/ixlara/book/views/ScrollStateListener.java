/*
 * Reports whether scrolling is active, the step delta and the current horizontal offset.
 */
package com.ixlara.book.views;

/** 监控滚动状态的变化 */
public interface ScrollStateListener {

	void onScrollChanged(boolean isScrolling, int delta, int scrollX);
}
