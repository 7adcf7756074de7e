/*
 * Dialog callback with two actions. Button 0 opens Cmcc_PrepareCharge from the reader and button 1
 * sends a logout request through the BookstoreApi singleton; other indices do nothing.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class ChargeCallback extends SimpleDialogCallback {
	final TextReader reader;

	ChargeCallback(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object parent, Object tag,
			int which) {
		if (which == 0) {
			Intent intent = new Intent(reader, Cmcc_PrepareCharge.class);
			reader.startActivity(intent);
		} else if (1 == which) {
			BookstoreApi.getInstance().logoutRequest();
		}
	}
}
