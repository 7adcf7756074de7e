/*
 * Reacts to the auto-brightness switch. It records the choice in GlobalConfig and locks or unlocks
 * the manual brightness slider and its two icons. It then gives the reader window either the
 * system brightness or the stored manual percentage for the current day or night mode.
 */
package com.ixlara.book.activityComm;

import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixlara.book.config.GlobalConfig;

class AutoBrightnessCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final SeekBar seekBar;
	final TextReader reader;
	private final ImageView minIcon;
	private final ImageView maxIcon;

	AutoBrightnessCheckListener(TextReader reader, SeekBar seekBar,
			ImageView minIcon, ImageView maxIcon) {
		this.reader = reader;
		this.seekBar = seekBar;
		this.minIcon = minIcon;
		this.maxIcon = maxIcon;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		GlobalConfig.autoBrightness = isChecked;
		// The slider and icons are enabled only while auto brightness is off.
		seekBar.setEnabled(!isChecked);
		minIcon.setEnabled(!isChecked);
		maxIcon.setEnabled(!isChecked);

		if (isChecked) {
			// 系统亮度
			WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
			// A negative screenBrightness makes Android fall back to the system brightness
			// setting.
			lp.screenBrightness = -1.0f;
			reader.getWindow().setAttributes(lp);
		} else {
			// 当前保存的亮度
			WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
			// Stored values are percentages, so 60 becomes 0.6 on the window's 0 to 1 scale.
			if (GlobalConfig.nightMode) {
				lp.screenBrightness = GlobalConfig.nightBrightness / 100.0f;
			} else {
				lp.screenBrightness = GlobalConfig.brightness / 100.0f;
			}
			reader.getWindow().setAttributes(lp);
		}
	}
}
