/*
 * When run, applies the fullscreen choice stored by setFullscreen to the reader window, so
 * setFullscreen must be called before the runnable runs.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class ReaderFullscreenRunnable implements Runnable {
	ReaderFullscreenRunnable(TextReader activity) {
		this.activity = activity;
	}

	public void setFullscreen(boolean val) {
		isFullscreen = val;
	}

	@Override
	public void run() {
		// Starts from the current flags so that only the hide-navigation, fullscreen and
		// immersive-sticky bits change and all other bits are kept.
		int newVis = activity.getWindow().getDecorView().getSystemUiVisibility();
		if (isFullscreen) {
			newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			newVis &= (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		activity.getWindow().getDecorView().setSystemUiVisibility(newVis);
	}

	private boolean isFullscreen;
	final TextReader activity;
}
