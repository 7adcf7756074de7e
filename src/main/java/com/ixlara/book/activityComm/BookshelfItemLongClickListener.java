/*
 * Opens the item menu on a long press at any position after 0. It returns true in every case, so
 * the long press is consumed even at position 0.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

class BookshelfItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final Bookshelf shelf;

	BookshelfItemLongClickListener(final Bookshelf shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		if (position > 0) {
			shelf.showItemMenu(position);
		}
		return true;
	}
}
