/*
 * Click handler that parses the value field the same way as ValueEditorActionListener. An empty
 * field is refilled from the slider. A number is clamped to 0 to 100, set on the slider, and
 * passed to the reader as a percentage and as a ratio.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

import com.ixlara.book.views.MyEditText;

import java.math.BigDecimal;

class ValueInputClickListener implements View.OnClickListener {
	private final MyEditText editText;
	final TextReader reader;
	private final SeekBar seekBar;

	ValueInputClickListener(TextReader reader, MyEditText editText,
			SeekBar seekBar) {
		this.reader = reader;
		this.editText = editText;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(View v) {
		String value = editText.getText().toString();
		// With nothing typed, slider value 1200 is written back as 12.00.
		if (value == null || value.length() <= 0) {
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
				return;
			}
			// Clamping keeps the percentage in range, so 250 becomes 100.
			if (newValue < 0) {
				newValue = 0.00;
			} else if (newValue > 100) {
				newValue = 100.00;
			}
			// Percent 42.1 sets the slider near 4210 and the ratio to 0.421.
			seekBar.setProgress((int) (newValue * 100));
			reader.applyProgressPercent(newValue, false);
			reader.setProgressRatio(newValue / 100);
		}
	}
}
