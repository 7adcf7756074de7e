/*
 * Moves the gallery frame by frame. fling and scrollBy start the Scroller and post this runnable,
 * and each run feeds the Scroller's change in x to trackMotionScroll, reposting until the Scroller
 * finishes or an edge is hit.
 */
package com.ixlara.book.views;

import android.widget.Scroller;

import com.ixlara.book.adapter.FlaggedAdapter;

class GalleryFlingRunnable implements Runnable {
	
	final MyGallery gallery;
	
	Scroller scroller;
	
	private int lastX;

	public GalleryFlingRunnable(MyGallery gallery) {
		this.gallery = gallery;
		scroller = new Scroller(gallery.getContext());
	}

	private void cancelPending() {
		gallery.removeCallbacks(this);
	}

	/**
	 * Stops the Scroller. With sure true the gallery settles onto settleTarget; otherwise only the
	 * scrolling flag is cleared. The FlaggedAdapter receives the scrolling value as it stands
	 * before either branch.
	 */
	private void finishScroll(boolean sure) {
		scroller.forceFinished(true);
		if (gallery.adapter instanceof FlaggedAdapter) {
			((FlaggedAdapter) gallery.adapter).setEditable(gallery.scrolling);
		}
		if(sure) {
			gallery.scrollIntoSlots(gallery.settleTarget);
		}else{
			gallery.scrolling = false;
		}
	}

	public void fling(int velocityX) {
		if (velocityX == 0) {
			return;
		}

		gallery.scrolling = true;
		cancelPending();

		// A leftward fling starts at Integer.MAX_VALUE so that x can fall toward 0 inside the
		// Scroller's bounds; a rightward fling starts at 0.
		int dx = (velocityX < 0) ? Integer.MAX_VALUE : 0;
		lastX = dx;

		scroller.fling(dx, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0,
				Integer.MAX_VALUE);

		gallery.postOnAnimation(this);
	}

	public void stopAndFinish(boolean fling) {
		gallery.removeCallbacks(this);
		finishScroll(fling);
	}

	public void scrollBy(int x) {
		if (x == 0) {
			return;
		}

		gallery.scrolling = true;
		cancelPending();
		lastX = 0;

		// The Scroller runs from 0 to -x, so the deltas lastX - x add up to x: scrollBy(100) feeds
		// trackMotionScroll a total of +100.
		scroller.startScroll(0, 0, -x, 0, gallery.animationDuration);

		gallery.postOnAnimation(this);
	}

	@Override
	public void run() {
		if (gallery.itemCount == 0) { //如果没有数据，直接结束滚动
			finishScroll(true);
			return;
		}

		gallery.edgeReached = false;

		final Scroller scroller = this.scroller;
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();

		int delta = lastX - x;

		//得到新的选中项
		if (delta > 0) {
			gallery.edgePosition = gallery.firstPosition;
			delta = Math.min(gallery.getWidth() - gallery.getPaddingLeft()
					- gallery.getPaddingRight() - 1, delta);
		} else if (delta < 0) {
			int offsetToLast = gallery.getChildCount() - 1;
			gallery.edgePosition = offsetToLast + gallery.firstPosition;
			delta = Math.max(-(gallery.getWidth() - gallery.getPaddingRight()
					- gallery.getPaddingLeft() - 1), delta);
		}

		if (gallery.stopAtEdge
				&& ((delta > 0 && gallery.firstPosition == 0 && gallery.getChildAt(0)
						.getLeft() >= gallery.getPaddingLeft())
				|| (delta < 0
						&& gallery.firstPosition + gallery.getChildCount() == gallery.itemCount && gallery
						.getChildAt(gallery.getChildCount() - 1).getRight() <= gallery
						.getRight()
						- gallery.getLeft()
						- gallery.getPaddingRight()))) {
			gallery.edgeReached = true;
			// The edge stop fires once: the flag is cleared, and this run then settles instead of
			// reposting.
			gallery.stopAtEdge = false;
		}

		gallery.trackMotionScroll(delta);

		if (more && !gallery.edgeReached) {
			lastX = x;
			gallery.postOnAnimation(this);
		} else {
			finishScroll(true); //滚动结束或到达边界
		}
	}
}
