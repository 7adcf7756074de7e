/*
 * Runnable that, when run, passes its MyFrameLayout to that layout's callback through
 * onFrameReady.
 */
package com.ixlara.book.views;

class DeferredFrameUpdate implements Runnable {

	final MyFrameLayout frame;
	
	DeferredFrameUpdate(MyFrameLayout frame){
		this.frame = frame;
	}
	
	@Override
	public void run() {
		frame.callback.onFrameReady(frame);
	}
}
