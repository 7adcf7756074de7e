/*
 * Applies the brightness slider live. Each change updates the percentage label and the stored
 * brightness for the current day or night mode, then sets the reader window's brightness.
 */
package com.ixlara.book.activityComm;

import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlara.book.config.GlobalConfig;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TextReader reader;
	private final StringBuilder text;
	private final TextView label;

	BrightnessSeekListener(TextReader reader, StringBuilder text,
			TextView label) {
		this.reader = reader;
		this.text = text;
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is kept at 1 or more, so neither the window nor the stored value gets 0.
		if (progress <= 0) {
			progress = 1;
		}
		// The first six characters of the shared text are a fixed prefix; at progress 45 the rest
		// becomes 45%.
		text.replace(6, text.length(), String.valueOf(progress) + "%");
		label.setText(text);

		// 调节亮度
		WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
		// 暂时借用一下这两个配置项来保存亮度调节的数值
		if (GlobalConfig.nightMode) {
			GlobalConfig.nightBrightness = progress;
		} else {
			GlobalConfig.brightness = progress;
		}

		// Progress 45 becomes 0.45 on the window's 0 to 1 scale.
		lp.screenBrightness = progress / 100.0f;
		reader.getWindow().setAttributes(lp);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
