/*
 * Dismisses a FloatToast when a touch starts outside its view's drawing rectangle. It consumes
 * every touch event either way.
 */
package com.ixlara.book.activityComm;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
	final FloatToast owner;

	OutsideTouchListener(FloatToast dialog) {
		owner = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !owner.isInsideView(event)) {
			owner.dismiss();
		}
		return true;
	}
}
