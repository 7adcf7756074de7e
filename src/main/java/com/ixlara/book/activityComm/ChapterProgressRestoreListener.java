/*
 * On click, compares a saved DownloadRecord with the reader's current one. When either pageCount
 * or retryCount differs, it sets the slider to the saved progress and sends the reader back to the
 * saved location.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.SeekBar;

import com.ixlara.book.layout.DownloadRecord;

import java.math.BigDecimal;

class ChapterProgressRestoreListener implements View.OnClickListener {
	private final DownloadRecord location;
	final TextReader reader;
	private final SeekBar seekBar;

	ChapterProgressRestoreListener(TextReader reader, DownloadRecord location,
			SeekBar seekBar) {
		this.reader = reader;
		this.location = location;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(View v) {
		DownloadRecord record = reader.getCurrentRecord(true);
		// 是否位置发生变化？
		if (location.retryCount != record.retryCount
				|| location.pageCount != record.pageCount) {
			// selectedIndex is reset to -1 before the jump.
			reader.selectedIndex = -1;
			// 当前章节跳转
			BigDecimal bigDecimal = new BigDecimal(location.progress);
			BigDecimal newDecimal = bigDecimal.setScale(2,
					BigDecimal.ROUND_HALF_UP);
			
			// Progress is rounded half-up to two decimals and then scaled by 100; 12.3 becomes
			// 12.30 and then 1230.
			seekBar.setProgress((int) (newDecimal.doubleValue() * 100));
			// When both counts match, the click does nothing.
			reader.goToPosition(location.pageCount, location.retryCount);
		}
	}
}
