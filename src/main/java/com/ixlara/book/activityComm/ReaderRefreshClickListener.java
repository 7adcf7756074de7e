/*
 * Click handler that makes the reader reload.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class ReaderRefreshClickListener implements View.OnClickListener {
	final TextReader reader;

	ReaderRefreshClickListener(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(View v) {
		reader.reload();
	}
}
