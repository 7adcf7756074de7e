/*
 * Closes a FloatToast when the back key goes down, and ignores the matching key-up.
 */
package com.ixlara.book.activityComm;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
	final FloatToast owner;

	BackKeyListener(FloatToast dialog) {
		owner = dialog;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				owner.dismiss();
			}
		}
		// Returns true for every key, not just back, so the toast's view consumes all key events
		// it receives.
		return true;
	}
}
