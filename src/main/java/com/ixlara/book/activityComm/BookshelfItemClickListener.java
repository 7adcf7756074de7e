/*
 * Opens the tapped shelf item through Bookshelf.openBook, passing the list position with null and
 * false.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

class BookshelfItemClickListener implements AdapterView.OnItemClickListener {
	final Bookshelf shelf;

	BookshelfItemClickListener(final Bookshelf shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		shelf.openBook(null, position, false);
	}
}
