/*
 * FloatToast.show posts this task with a delay so the toast dismisses itself after its duration.
 */
package com.ixlara.book.activityComm;

class DismissRunnable implements Runnable {
	final FloatToast owner;

	DismissRunnable(FloatToast dialog) {
		owner = dialog;
	}

	@Override
	public void run() {
		owner.dismiss();
	}

}
