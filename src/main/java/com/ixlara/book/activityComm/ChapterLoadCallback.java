/*
 * Dialog callback that tells the reader the dialog closed and, for button 0, sets
 * GlobalConfig.idleExitMode to 30.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class ChapterLoadCallback extends SimpleDialogCallback {
	final TextReader reader;

	ChapterLoadCallback(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object parent, Object tag,
			int which) {
		// This runs for every button, before the index is checked.
		reader.onDialogClosed();
		if (which == 0) {
			GlobalConfig.idleExitMode = 30;
		}
	}
}
