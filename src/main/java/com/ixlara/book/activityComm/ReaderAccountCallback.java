/*
 * Dialog callback for two buttons. Button 0 submits an order through the ChapterDownloader
 * singleton and then reloads the reader; button 1 sends a logout request through BookstoreApi;
 * other indices are ignored.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;
import com.ixlara.book.layout.ChapterDownloader;

class ReaderAccountCallback extends SimpleDialogCallback {
	final TextReader reader;

	ReaderAccountCallback(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object parent, Object tag,
			int which) {
		if (which == 0) {
			ChapterDownloader.getInstance().submitOrder();
			reader.reload();
		} else if (1 == which) {
			BookstoreApi.getInstance().logoutRequest();
		}
	}
}
