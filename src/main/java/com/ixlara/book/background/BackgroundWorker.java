/*
 * Base for a worker whose messages are handled by a WorkerHandler. start() builds that handler on
 * the calling thread's looper. run() is for use as a thread body: it prepares a new looper, builds
 * a handler that quits that looper on stop, and loops. stop() posts the stop code, and
 * onStopMessage then clears the running state and the handler and notifies the listener if one is
 * set.
 */
package com.ixlara.book.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 后台工作
 * 
 */
public abstract class BackgroundWorker implements Runnable {

	protected Handler handler;
	protected boolean running = false;
	protected WorkerHandler workerHandler;
	private StateListener listener;

	private void createHandler(boolean quitOnStop) {
		workerHandler = new WorkerHandler(quitOnStop, this);
		running = true;
		if (listener != null) {
			listener.onStart();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected abstract void onMessage(Message msg);

	public void stop() {
		Message msg = Message.obtain();
		msg.what = WorkerHandler.MSG_stop;
		workerHandler.sendMessage(msg);
	}

	/**
	 * Runs on the handler's thread. It quits the looper only for workers started through run(), so
	 * start() never ends the caller's looper.
	 */
	protected void onStopMessage(Message msg) {
		if (workerHandler.quitOnStop)
			Looper.myLooper().quit();
		running = false;
		workerHandler = null;
		if (listener != null) {
			listener.onStop();
		}
	}

	public void start() {
		createHandler(false);
	}

	@Override
	public void run() {
		Looper.prepare();
		createHandler(true);
		Looper.loop();
	}
}
