/*
 * Lets the volume keys move a slider by 2 per key press while auto brightness is off, clamped
 * between 0 and the slider's maximum.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ixlara.book.config.GlobalConfig;

class VolumeKeyListener implements DialogInterface.OnKeyListener {
	final TextReader reader;
	private final SeekBar seekBar;

	VolumeKeyListener(TextReader reader, SeekBar seekBar) {
		this.reader = reader;
		this.seekBar = seekBar;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is not consumed, so the dialog's default back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		int action = event.getAction();
		if (!GlobalConfig.autoBrightness && action == KeyEvent.ACTION_DOWN) {
			int curProgress = seekBar.getProgress();
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// At progress 1, volume down goes to 0 instead of -1.
				if (curProgress - 2 >= 0) {
					seekBar.setProgress(curProgress - 2);
				} else {
					seekBar.setProgress(0);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// With max 100 and progress 99, volume up stops at 100.
				if (curProgress + 2 > seekBar.getMax()) {
					seekBar.setProgress(seekBar.getMax());
				} else {
					seekBar.setProgress(curProgress + 2);
				}
				return true;
			}
		}
		// Every other key, every key-up, and any key while auto brightness is on is consumed and
		// does nothing.
		return true;
	}
}
