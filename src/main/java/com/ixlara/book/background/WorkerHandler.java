/*
 * Handler that passes each message to its BackgroundWorker: the stop code goes to onStopMessage,
 * and every other code goes to onMessage. The worker is held through a WeakReference, so messages
 * that arrive after it has been collected are dropped. quitOnStop tells onStopMessage whether to
 * quit the looper.
 */
package com.ixlara.book.background;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WorkerHandler extends Handler {
	public static final int MSG_stop = -53616;// 停止代码

	private WeakReference ownerRef;

	boolean quitOnStop;

	public WorkerHandler(boolean quitOnStop, BackgroundWorker handler) {
		this.quitOnStop = quitOnStop;
		ownerRef = new WeakReference(handler);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long l) {
		return super.sendMessageAtTime(msg, l);
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		BackgroundWorker handler = (BackgroundWorker) ownerRef.get();
		if (handler != null) {
			switch (msg.what) {
			case MSG_stop:
				handler.onStopMessage(msg);
				break;
			default:
				handler.onMessage(msg);
				break;
			}
		}
	}
}
