/*
 * Handles the Go action or Enter key on the progress value field. An empty field is refilled with
 * the slider's current value as a percentage. A number is clamped to 0 to 100, set on the slider,
 * and given to the reader both as a percentage and as a ratio.
 */
package com.ixlara.book.activityComm;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class ValueEditorActionListener implements TextView.OnEditorActionListener {
	private final MyEditText editText;
	final TextReader reader;
	private final SeekBar seekBar;

	ValueEditorActionListener(TextReader reader, MyEditText editText,
			SeekBar seekBar) {
		this.reader = reader;
		this.editText = editText;
		this.seekBar = seekBar;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null for plain editor actions, so it is checked before its key code is read.
		if (actionId == EditorInfo.IME_ACTION_GO
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String value = editText.getText().toString();
			if (value == null || value.length() <= 0) {
				// Slider value 2550 is shown as 25.50.
				double ratio = seekBar.getProgress() * 1.0 / 100;
				BigDecimal bigDecimal = new BigDecimal(ratio);
				BigDecimal newDecimal = bigDecimal.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				editText.setText(newDecimal.toString());
			} else {
				// Non-numeric text, such as a lone minus sign, is ignored.
				Double newValue;
				try {
					newValue = Double.valueOf(value);
				} catch (NumberFormatException e) {
					return false;
				}
				// Out-of-range input is clamped, so 150 becomes 100 and -3 becomes 0.
				if (newValue < 0) {
					newValue = 0.00;
				} else if (newValue > 100) {
					newValue = 100.00;
				}
				// Percent 37.5 gives slider value 3750 and ratio 0.375.
				seekBar.setProgress((int) (newValue * 100));
				reader.applyProgressPercent(newValue, false);
				reader.setProgressRatio(newValue / 100);
			}
		}
		// Returning false leaves the action unconsumed, so default handling still runs.
		return false;
	}
}
