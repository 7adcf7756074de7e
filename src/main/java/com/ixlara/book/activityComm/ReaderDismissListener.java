/*
 * Click handler that closes the reader's dialog and then, when built with applyChange set, passes
 * changeValue to the reader's applyValue.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class ReaderDismissListener implements View.OnClickListener {

	final TextReader reader;

	private final boolean applyChange;
	private final boolean changeValue;

	ReaderDismissListener(final TextReader reader,
			final boolean applyChange, final boolean changeValue) {
		this.reader = reader;
		this.applyChange = applyChange;
		this.changeValue = changeValue;
	}

	@Override
	public void onClick(final View v) {
		// Dismissing comes first, so the dialog closes even when no value is applied.
		this.reader.dialog.dismiss();
		if (this.applyChange) {
			this.reader.applyValue(this.changeValue);
		}
	}

}
