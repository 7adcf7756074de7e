/*
 * Listens for the system "audio becoming noisy" broadcast, sent for example when headphones are
 * unplugged. If a TextReader is on the activity stack, it passes the fixed code 10000 to that
 * reader as a short press.
 */
package com.ixlara.book.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.utils.DebugLog;

public class HeadsetEjectReceiver extends BroadcastReceiver {
	boolean noisyPending = false;

	@Override
	public void onReceive(Context context, Intent intent) {

    DebugLog.debug("event = " + intent.getAction());
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Object reader = (TextReader) ActivityStack.getInstance()
					.findActivity(TextReader.class);
			// The reader may not be open. In that case the broadcast is ignored.
			if (null != reader) {
				((TextReader) reader).handleKey(10000,
						false);
			}
		}
	}
}
