/*
 * Base SlidePanelListener whose four event methods do nothing, so subclasses override only what
 * they need; getContentView stays abstract.
 */
package com.ixlara.book.views;

public abstract class SimpleSlideCallback implements SlidePanelListener {

	/** Listener参数如果为true，表示SlidePanel正在展开, false表示正在关闭 */
	@Override
	public void onOpenChanged(boolean isOpen){};
	
	/** Listener参数如果为true，表示滑动偏移量已经超过阀值 */
	@Override
	public void onFlingChanged(boolean isFling){};
	
	/** Listener参数如果为true，表示正在滚动滚动条 */
	@Override
	public void onScrollStateChanged(boolean isScrolling){};

	/** Listener参数如果为true，表示正在拖动SlidePanel */
	@Override
	public void onDragChanged(boolean isDragging) {};

}
