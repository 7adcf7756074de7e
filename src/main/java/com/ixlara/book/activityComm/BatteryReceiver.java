package com.ixlara.book.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver {
	final TextReader reader;

	BatteryReceiver(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// With level 3 and scale 5, integer math gives 60. A missing level counts as 0 and a
		// missing scale as 100.
		reader.pageView.setBatteryLevel(level * 100 / scale);
	}
}
