/*
 * Posted with a delay by the menu click listener to finish moving an icon. It reads where the
 * bottom grid's last visible cell sits on screen, animates the icon there from its source
 * position, and marks the source entry for removal.
 */
package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.SortableListAdapter;

class BottomMenuAnimRunnable implements Runnable {
	private final ImageView icon;
	private final int[] location;
	private final SortableListAdapter adapter;
	private final int position;
	final BottomMenuItemClickListener owner;

	BottomMenuAnimRunnable(BottomMenuItemClickListener owner, ImageView icon,
			int[] location, SortableListAdapter adapter, int position) {
		this.owner = owner;
		this.icon = icon;
		this.location = location;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		// Any exception, such as a null child when the grid shows no cell, is swallowed, so both
		// the animation and the removal are skipped.
		try {
			int[] target = new int[2];
			// The last visible child's window coordinates are the animation's end point.
			owner.reader.bottomMenu.getChildAt(owner.reader.bottomMenu
					.getLastVisiblePosition()).getLocationInWindow(target);
			owner.reader.animateIconToMenu(icon, location, target,
					owner.reader.topMenu);
			// 在动画发生的时候减少列表项目
			adapter.setDeletePosition(position);
		} catch (Exception e) {
		}
	}
}
