/*
 * When a dialog is dismissed, clears the reader's currentDialog and resets selectedIndex to -1.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final TextReader reader;

	DialogDismissListener(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		reader.currentDialog = null;
		reader.selectedIndex = -1;
	}
}
