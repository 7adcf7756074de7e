/*
 * Dialog callback for clearing bookmarks. Button 0 deletes every stored bookmark of the book with
 * manager.uniqueId, and button 1 does nothing.
 */
package com.ixlara.book.activityComm;

import android.widget.BaseAdapter;

import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class BookmarkClearListener extends SimpleDialogCallback {
	final BookmarkManager manager;

	BookmarkClearListener(final BookmarkManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object params, Object selections, int which) {
		switch (which) {
		case 0:
			// The in-memory list is emptied and redrawn only after the stored delete succeeds, so
			// a failed delete leaves the screen matching storage.
			if (LocalBookData.deleteBookmarks(manager.uniqueId, -1L)) {
				manager.bookmarks.clear();
				((BaseAdapter) manager.listView.getAdapter()).notifyDataSetChanged();
				break;
			}
			break;
		case 1:
			break;
		}
	}
}
