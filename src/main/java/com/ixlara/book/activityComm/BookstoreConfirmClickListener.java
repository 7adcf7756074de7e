/*
 * Button handler that closes the activity's current dialog and then opens wireless settings
 * through showWirelessSettings.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class BookstoreConfirmClickListener implements View.OnClickListener {
	final BookstoreCmccBase activity;

	BookstoreConfirmClickListener(final BookstoreCmccBase activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((BookstoreCmccBase) activity).dialog.dismiss();
		this.activity.showWirelessSettings();
	}
}
