/*
 * Turns hardware media-button presses into reader key handling. It acts only when the plugin
 * context exists and the "mediabtn_enable" preference is on, which is the default. It consumes the
 * ordered broadcast and forwards each released key to an open TextReader, flagging whether the
 * press was long.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.PluginManager;

public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
				&& null != (PluginManager.getInstance().getContext())
				&& LocalBookData
						.getPrefBoolean("mediabtn_enable", true)) {
			// abortBroadcast only works on an ordered broadcast. Stopping it keeps lower-priority
			// receivers from also reacting to the button.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}

			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only the key release is handled, because that is when the press length is known. The
			// down event is ignored.
			if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
				// Hold time in milliseconds: release time minus press time, e.g. 1500 - 200 =
				// 1300.
				long timeDown = event.getEventTime() - event.getDownTime();
				Activity reader = ActivityStack.getInstance().findActivity(
						TextReader.class);
				if (null != reader) {
					// a press held longer than one second counts as a long press
					if (timeDown > 1000L) {
						((TextReader) reader).handleKey(event.getKeyCode(),
								true);
					} else {
						((TextReader) reader).handleKey(event.getKeyCode(),
								false);
					}
				}

			}
		}
	}
}
