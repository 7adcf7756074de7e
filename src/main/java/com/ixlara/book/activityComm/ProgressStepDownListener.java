/*
 * Each click lowers the slider by one unit, never below 1.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

class ProgressStepDownListener implements View.OnClickListener {
	final TextReader reader;
	private final SeekBar seekBar;

	ProgressStepDownListener(TextReader reader, SeekBar seekBar) {
		this.reader = reader;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(View v) {
		int curProgress = seekBar.getProgress();
		// At 1 or 0 the click does nothing; at 2 it gives 1.
		if (curProgress >= 2) {
			seekBar.setProgress(curProgress - 1);
		}
	}
}
