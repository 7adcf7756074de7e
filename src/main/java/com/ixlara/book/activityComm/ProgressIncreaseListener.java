/*
 * Moves the progress slider up 10 units and, if its value changed, has the reader jump to the new
 * ratio. When bookMode is 4, only a toast is shown.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

class ProgressIncreaseListener implements View.OnClickListener {
	private final SeekBar seekBar;
	final TextReader reader;

	ProgressIncreaseListener(TextReader reader, SeekBar seekBar) {
		this.reader = reader;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(View v) {
		if (reader.bookMode == 4) {
			Toast.makeText(reader, "在线阅读书籍不支持微调", Toast.LENGTH_SHORT).show();
			return;
		}

		int oldProgress = seekBar.getProgress();
		seekBar.incrementProgressBy(10);
		int newProgress = seekBar.getProgress();
		// At the slider's maximum the value stays put, so no jump happens.
		if (oldProgress != newProgress) { // 有变化则跳转页面
			// Dividing by 10000 turns a slider value of 7500 into 0.75.
			reader.setProgressRatio(seekBar.getProgress() * 1.0 / 10000);
			reader.applyProgressPercent(Double.NEGATIVE_INFINITY, false);
		}
	}
}
