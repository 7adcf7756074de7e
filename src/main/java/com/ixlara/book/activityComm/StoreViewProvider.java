/*
 * Slide callback that returns the book store's list view as its content view.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.SimpleSlideCallback;

class StoreViewProvider extends SimpleSlideCallback {
	final BookStore bookStore;

	StoreViewProvider(BookStore bookStore) {
		this.bookStore = bookStore;
	}

	@Override
	public View getContentView() {
		return bookStore.listView;
	}
}
