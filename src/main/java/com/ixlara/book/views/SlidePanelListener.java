/*
 * Callbacks for a sliding panel: four boolean state notifications, plus getContentView, through
 * which the implementer supplies the panel's content view.
 */
package com.ixlara.book.views;

import android.view.View;

public interface SlidePanelListener {

	/** Listener参数如果为true，表示SlidePanel正在展开, false表示正在关闭 */
	void onOpenChanged(boolean isOpen);

	/** Listener参数如果为true，表示滑动偏移量已经超过阀值 */
	void onFlingChanged(boolean isFling);

	/** Listener参数如果为true，表示正在滚动滚动条 */
	void onScrollStateChanged(boolean isScrolling);

	/** Listener参数如果为true，表示正在拖动SlidePanel */
	void onDragChanged(boolean isDragging);
	
	/**
	 * SlidePanel内容View
	 */
	View getContentView();
}
