/*
 * Slide callback for the bookshelf list. When the panel opens, the shelves exist and a refresh is
 * pending, it clears the pending flag and reloads the shelf.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.views.SimpleSlideCallback;

class BookshelfPullListener extends SimpleSlideCallback {
	final Bookshelf shelf;

	BookshelfPullListener(final Bookshelf shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public View getContentView() {
		return shelf.getListView();
	}

	@Override
	public void onOpenChanged(boolean isOpen) {
		if (isOpen && shelf.shelves != null && RemoteConfig.AppConfig.pendingRefresh) {
			// The flag is cleared before reloading, so a later open does not reload again.
			RemoteConfig.AppConfig.pendingRefresh = false;
			shelf.reloadShelf();
		}
	}
}
