/*
 * Sets the activity's dialog field to null when that dialog is dismissed, so later code sees no
 * open dialog.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;

class BookstoreDismissListener implements DialogInterface.OnDismissListener {
	final BookstoreCmccBase activity;

	BookstoreDismissListener(final BookstoreCmccBase activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		((BookstoreCmccBase) this.activity).dialog = null;
	}
}
