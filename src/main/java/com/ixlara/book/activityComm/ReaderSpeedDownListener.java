/*
 * Lowers the reader's auto-read speed by one step. It pauses auto reading first and shows a tip
 * when the lower limit is reached.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.config.GlobalConfig;

class ReaderSpeedDownListener implements View.OnClickListener {

	final TextReader reader;

	ReaderSpeedDownListener(final TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(final View v) {
		// A running auto read is paused here, and this click does not resume it.
		if (this.reader.pageView.isAutoReading() && !this.reader.pageView.isAutoReadPaused()) {
			this.reader.pageView.pauseAutoRead();
		}
		// A false result means no lower step exists. The tip then names the page-flip delay limit
		// when autoReadType is 2, and the speed limit otherwise.
		if (this.reader.pageView.changeAutoReadSpeed(false)) {
			this.reader.speedView.setText(this.reader.pageView
					.getAutoReadSpeed()+"");
		} else {
			if (GlobalConfig.autoReadType == 2) {
				this.reader.tipView.setMessage("已达到最小翻页延时");
			} else {
				this.reader.tipView.setMessage("已达到最小速度");
			}
			this.reader.tipView.show();
		}
	}

}
