/*
 * Relaunches the reader only after its previous instance is gone. Each message looks for a running
 * TextReader, finishes it and polls again 20 ms later. Once none is found, it starts a new one
 * with the message's Bundle. TextReader.launchCount counts these polls across messages.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.utils.DebugLog;

class DelayLaunchHandler extends Handler {

	@Override
	public void handleMessage(final Message msg) {
		// Only messages with what 0 are handled; any other value is ignored.
		if (msg.what != 0) {
			return;
		}
		TextReader.launchCount++;
		Activity activity = ActivityStack.getInstance().findActivity(TextReader.class);
		// After 20 retries stop waiting for the old reader to finish and close it directly
		if (TextReader.launchCount > 20) {
			if (activity != null) {
				ActivityStack.getInstance().closeActivity(activity);
			}
			activity = null;
		}
		if (activity == null) {
			DebugLog.logWithClass(TextReader.class, ">>>>>>>>>delay launch count = " + TextReader.launchCount);
			// A null obj starts the reader on top with no extras.
			Bundle bundle = (Bundle) msg.obj;
			if(bundle != null){
				ActivityStack.getInstance().startActivity(TextReader.class, bundle);
			}else{
				ActivityStack.getInstance().startNewOnTop(TextReader.class);
			}
		} else {
			if (!activity.isFinishing()) {
				activity.finish();
			}
			// A copy is posted because the current message is recycled once handleMessage returns.
			this.sendMessageDelayed(Message.obtain(msg), 20);
		}
	}

}
