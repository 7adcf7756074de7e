/*
 * Button handler tied to a fixed position. It dismisses the activity's open dialog, then calls
 * reload with that position.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class BookstoreItemActionListener implements View.OnClickListener {
	final BookstoreCmccBase activity;
	private final int position;

	BookstoreItemActionListener(final BookstoreCmccBase activity, int position) {
		super();
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		((BookstoreCmccBase) this.activity).dialog.dismiss();
		this.activity.reload(this.position);
	}
}
