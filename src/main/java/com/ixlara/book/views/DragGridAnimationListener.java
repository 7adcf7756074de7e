/*
 * Completes a DragGrid drop. Any animation start marks the grid animating. Only the end of the
 * animation whose toString matches animationTag, ignoring case, acts: it moves the adapter item
 * from originalPosition to dropPosition, sets both tracked positions to the drop position and
 * clears animating.
 */
package com.ixlara.book.views;

import android.view.animation.Animation;

import com.ixlara.book.adapter.SortableListAdapter;

class DragGridAnimationListener implements Animation.AnimationListener {

	final DragGrid grid;
	
	DragGridAnimationListener(DragGrid grid){
		this.grid = grid;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
		if (anim.toString().equalsIgnoreCase(grid.animationTag)) {
			((SortableListAdapter)grid.getAdapter()).moveItem(
					grid.originalPosition, grid.dropPosition);
          grid.originalPosition = grid.dropPosition;
          grid.dragPosition = grid.dropPosition;
			grid.animating = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) {
		grid.animating = true;
	}
}
