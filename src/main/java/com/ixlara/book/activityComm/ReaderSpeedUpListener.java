/*
 * Raises the reader's auto-read speed by one step, the counterpart of ReaderSpeedDownListener, and
 * shows upper-limit tips.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.config.GlobalConfig;

class ReaderSpeedUpListener implements View.OnClickListener {

	final TextReader reader;

	ReaderSpeedUpListener(final TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(final View v) {
		if (this.reader.pageView.isAutoReading() && !this.reader.pageView.isAutoReadPaused()) {
			this.reader.pageView.pauseAutoRead();
		}
		// On success the shown number is refreshed from getAutoReadSpeed. On false, the tip
		// reports the maximum, worded as a flip delay when autoReadType is 2.
		if (this.reader.pageView.changeAutoReadSpeed(true)) {
			this.reader.speedView.setText(this.reader.pageView
					.getAutoReadSpeed()+"");
		} else {
			if (GlobalConfig.autoReadType == 2) {
				this.reader.tipView.setMessage("已达到最大翻页延时");
			} else {
				this.reader.tipView.setMessage("已达到最大速度");
			}
			this.reader.tipView.show();
		}
	}

}
