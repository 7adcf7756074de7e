/*
 * Confirm-dialog callback for deleting a book chosen from the shelf item menu. Button 0 removes
 * the stored record, and also the source file if the checkbox is ticked. It then drops the row at
 * the saved position and refreshes the shelf.
 */
package com.ixlara.book.activityComm;

import android.widget.CheckBox;

import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class BookshelfDeleteConfirmListener extends SimpleDialogCallback {
	final BookshelfItemMenuListener menu;
	private final int position;
	private final long uniqueId;
	private final String filePath;
	private final int fileType;
	private final CheckBox deleteSourceBox;

	BookshelfDeleteConfirmListener(final BookshelfItemMenuListener menu, long bookId, String bookSource, int fileType, CheckBox removeCheck, int itemPosition) {
		super();
		this.menu = menu;
		this.uniqueId = bookId;
		this.filePath = bookSource;
		this.fileType = fileType;
		this.deleteSourceBox = removeCheck;
		this.position = itemPosition;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object grid, Object group, int which) {
		switch (which) {
		case 0:
			// The checkbox is read when the button is pressed, so the user's last choice in the
			// dialog counts.
			if (LocalBookData.deleteBook(this.uniqueId, this.filePath, this.fileType, this.deleteSourceBox.isChecked())) {
				// The position saved when the menu opened must still point at this item. The row
				// is removed only after a successful delete.
				this.menu.shelf.bookItems.remove(this.position);
				this.menu.shelf.updateShelf(new int[0]);
				break;
			}
			break;
		case 1:
			break;
		}
	}
}
