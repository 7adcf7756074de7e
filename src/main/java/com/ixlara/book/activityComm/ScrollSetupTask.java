/*
 * Configures the book-set screen's scrollable layout. It installs a BookContentsTab listener,
 * makes the first child the content and sets a touch slop of 10. It then sets 15dp and 20dp snap
 * thresholds and an animation duration of 400, and enables scrolling last.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.ScrollableLinearLayout;

class ScrollSetupTask implements Runnable {
	private final ScrollableLinearLayout layout;
	final Activity_BookSet activity;

	ScrollSetupTask(Activity_BookSet activity, ScrollableLinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.setListener(new BookContentsTab(this));
		layout.setTouchSlop(10);
		layout.setContent(layout.getChildAt(0), true);
		layout.setSnapThresholds(UiUtils.dpToPxWithContext(activity, 15.0F),
				UiUtils.dpToPxWithContext(activity, 20.0F));
		layout.setAnimationDuration(400);
		layout.setScrollEnabled(true);
	}
}
