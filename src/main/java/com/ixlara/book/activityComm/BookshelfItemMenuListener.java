/*
 * Handles a choice from one shelf item's menu, using the item fields captured when the menu was
 * built. It first dismisses the menu dialog. Then -2 and -3 pin or unpin the item, 0 opens a
 * confirm dialog wired to BookshelfDeleteConfirmListener, and 1 opens the book detail. Option 2
 * asks BookstoreApi for the chapter count, with the shelf receiving the answer.
 */
package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import com.ixlara.book.R;
import com.ixlara.book.adapter.OptionClickListener;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;

class BookshelfItemMenuListener implements OptionClickListener {
	final Bookshelf shelf;
	private final Map itemData;
	private final int position;
	private final int fileType;
	private final String bookName;
	private final String filePath;
	private final long uniqueId;
	private final String bookSource;

	BookshelfItemMenuListener(final Bookshelf shelf, int position, Map itemData, int fileType, String bookName,
			String filePath, long bookId, String bookSource) {
		super();
		this.shelf = shelf;
		this.position = position;
		this.itemData = itemData;
		this.fileType = fileType;
		this.bookName = bookName;
		this.filePath = filePath;
		this.uniqueId = bookId;
		this.bookSource = bookSource;
	}

	@Override
	public void onOptionClick(int position, String idx) {
		// Runs before the switch, so even an unmatched option closes the menu.
		shelf.dialog.dismiss();
		switch (position) {
		case -2:
			shelf.pinToTop(this.position);
			break;
		case -3:
			shelf.unpinFromTop(this.position);
			break;
		case 0: {
			View layout = LayoutInflater.from(shelf.activity).inflate(R.layout.reader_menu_remove_history, null);
			TextView tview = (TextView) layout.findViewById(R.id.rm_history_cont);
			tview.setText("确定删除《" + this.bookName + "》的阅读记录？");
			CheckBox checkbox = (CheckBox) layout.findViewById(R.id.rm_checkbox);
			checkbox.setText("同时删除书籍源文件");
			// The checkbox itself is handed over, and the listener reads its state only when a
			// button is pressed.
			BookshelfDeleteConfirmListener deleteListener = new BookshelfDeleteConfirmListener(this,
					this.uniqueId, this.bookSource, this.fileType, checkbox, this.position);
			String[] itemTexts = { shelf.getString(R.string.hnxdialog_url_ok),
					shelf.getString(R.string.hnxdialog_url_cancel) };
			AppDialog dialog = DialogFactory.buildViewDialog(shelf.activity, 0, 0,
					shelf.getString(R.string.label_widget_tip), layout, itemTexts, deleteListener, null, false);
			dialog.setAutoDismiss(true);
			dialog.show();
			break;
		}
		case 1:
			String bookId = (String) this.itemData.get("bookid");
			// Uses uniform_id and bookid from the map, not the uniqueId field captured at
			// construction.
			long uniqueId = ((Long) this.itemData.get("uniform_id")).longValue();
			shelf.openBookDetail(uniqueId, bookId, filePath, this.fileType);
			break;
		case 2:
			// While the item has unread new content, only a short toast is shown and no request is
			// made.
			if (((Boolean) this.itemData.get("havenew")).booleanValue()) {
				Toast.makeText(this.shelf.activity, "~请先阅读上次更新章节~", Toast.LENGTH_SHORT).show();
				return;
			}
			// fileType 1 passes bookid as the second argument and fileType 3 as the first. Other
			// types make no request.
			if (this.fileType == 1) {
				BookstoreApi.getInstance().requestChapterCount(null, (String) this.itemData.get("bookid"), this.shelf);
			} else if (this.fileType == 3) {
				BookstoreApi.getInstance().requestChapterCount((String) this.itemData.get("bookid"), null, this.shelf);
			}
			break;
		}
	}
}
