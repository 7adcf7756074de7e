/*
 * Keeps the value field in step with the progress slider while it moves. When the user lets go, it
 * turns the final slider value into a ratio and has the reader jump there.
 */
package com.ixlara.book.activityComm;

import android.widget.SeekBar;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class ProgressTextSyncListener implements SeekBar.OnSeekBarChangeListener {
	private final MyEditText editText;
	final TextReader reader;

	ProgressTextSyncListener(TextReader reader, MyEditText editText) {
		this.reader = reader;
		this.editText = editText;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The field shows progress divided by 100 at two decimals, so 1234 shows as 12.34.
		double ratio = progress * 1.0 / 100;
		BigDecimal bigDecimal = new BigDecimal(ratio);
		BigDecimal newDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		editText.setText(newDecimal.toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The jump waits until the drag ends, so dragging only updates the field.
		reader.setProgressRatio(seekBar.getProgress() * 1.0 / 10000);
		reader.applyProgressPercent(Double.NEGATIVE_INFINITY, false);
	}
}
