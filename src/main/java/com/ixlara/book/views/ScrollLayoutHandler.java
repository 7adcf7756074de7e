/*
 * Passes queued open and fling results to the listener of a weakly held ScrollableLinearLayout.
 */
package com.ixlara.book.views;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ScrollLayoutHandler extends Handler {

	WeakReference<ScrollableLinearLayout> layoutRef;

	public ScrollLayoutHandler(ScrollableLinearLayout sll) {
		layoutRef = new WeakReference<ScrollableLinearLayout>(sll);
	}

	@Override
	public void handleMessage(Message msg) {
		if (layoutRef == null || layoutRef.get() == null) {
			return;
		}

		ScrollableLinearLayout sll = layoutRef.get();
		if (sll.listener == null)
			return;

		// msg.obj must be a non-null Boolean. The busy flags are cleared only when both the layout
		// and its listener still exist.
		boolean open = (Boolean) msg.obj;
		sll.collapsing = false;
		sll.opening = false;
		if (msg.what == 0) {
			sll.listener.onOpenChanged(open);
		} else {
			sll.listener.onFlingChanged(open);
		}
	}
}
