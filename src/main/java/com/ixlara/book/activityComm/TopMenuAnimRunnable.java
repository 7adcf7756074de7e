/*
 * Posted with a delay by the menu click listener. It reads where the top grid's last visible cell
 * sits on screen, animates the icon there from its source position, and marks the source entry for
 * removal.
 */
package com.ixlara.book.activityComm;

import android.widget.ImageView;

import com.ixlara.book.adapter.SortableListAdapter;

class TopMenuAnimRunnable implements Runnable {
	private final ImageView icon;
	private final int[] location;
	private final SortableListAdapter adapter;
	private final int position;
	final TopMenuItemClickListener owner;

	TopMenuAnimRunnable(TopMenuItemClickListener owner, ImageView icon,
			int[] location, SortableListAdapter adapter, int position) {
		this.owner = owner;
		this.icon = icon;
		this.location = location;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		// An exception such as a null child is swallowed, and then neither the animation nor the
		// removal happens.
		try {
			int[] target = new int[2];
			// The last visible child's window coordinates are where the icon ends up.
			owner.reader.topMenu.getChildAt(owner.reader.topMenu
					.getLastVisiblePosition()).getLocationInWindow(target);
			owner.reader.animateIconToMenu(icon, location, target,
					owner.reader.bottomMenu);
			// 在动画发生的时候减少列表项目
			adapter.setDeletePosition(position);
		} catch (Exception e) {
		}
	}
}
