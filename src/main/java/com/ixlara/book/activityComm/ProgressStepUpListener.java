/*
 * Each click raises the slider by one unit, up to 100.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

class ProgressStepUpListener implements View.OnClickListener {
	private final SeekBar seekBar;
	final TextReader reader;

	ProgressStepUpListener(TextReader reader, SeekBar seekBar) {
		this.reader = reader;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(View v) {
		int curProgress = seekBar.getProgress();
		// At 99 the click gives 100; at 100 or above it does nothing.
		if (curProgress < 100) {
			seekBar.setProgress(curProgress + 1);
		}
	}
}
