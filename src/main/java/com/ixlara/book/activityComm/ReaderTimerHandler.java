/*
 * On each message, queues message 10 on reader.timerHandler for 60 seconds later, then calls
 * updateReadTime.
 */
package com.ixlara.book.activityComm;

import android.os.Handler;
import android.os.Message;

class ReaderTimerHandler extends Handler {
	final TextReader reader;

	ReaderTimerHandler(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message msg) {
		reader.timerHandler.sendEmptyMessageDelayed(10, 60 * 1000);
		reader.updateReadTime();
	}
}
