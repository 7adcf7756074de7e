/*
 * Moves the progress slider down 10 units and, if its value changed, has the reader jump to the
 * new position as a ratio. Books with bookMode 4 get a toast instead of a move.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

class ProgressDecreaseListener implements View.OnClickListener {
	final TextReader reader;
	private final SeekBar seekBar;

	ProgressDecreaseListener(TextReader reader, SeekBar seekBar) {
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
		seekBar.incrementProgressBy(-10);
		int newProgress = seekBar.getProgress();
		// At the slider's minimum the step changes nothing, so no jump happens.
		if (oldProgress != newProgress) { // 有变化则跳转页面
			// The slider value is divided by 10000, so 5000 becomes 0.5.
			reader.setProgressRatio(seekBar.getProgress() * 1.0 / 10000);
			reader.applyProgressPercent(Double.NEGATIVE_INFINITY, false);
		}
	}
}
