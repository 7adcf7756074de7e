/*
 * Dialog callback that deletes a shelf book while keeping its source file. The item position
 * arrives boxed as the third argument.
 */
package com.ixlara.book.activityComm;

import java.util.Map;

import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class BookshelfDeleteListener extends SimpleDialogCallback {
	final Bookshelf shelf;

	BookshelfDeleteListener(final Bookshelf shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object d, Object position, int which) {
		switch (which) {
		case 0:
			// Each key must be present with the expected boxed type, or the cast or unboxing
			// throws.
			int pos = (Integer) position;
			Map m = (Map) shelf.bookItems.get(pos);
			long uniqueid = ((Long) m.get("uniqueid")).longValue();
			String bookid = (String) m.get("file_fullname");
			int onlineType = ((Integer) m.get("onlinetype")).intValue();
			if (LocalBookData.deleteBook(uniqueid, bookid, onlineType, false)) {
				// The row is removed and the shelf redrawn only when the stored delete succeeded.
				shelf.bookItems.remove(pos);
				shelf.updateShelf(new int[0]);
				break;
			}
			break;
		case 1:
			break;
		}
	}
}
