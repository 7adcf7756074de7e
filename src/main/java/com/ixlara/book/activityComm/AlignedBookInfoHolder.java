/*
 * Shows one book name per list row in an aligned text view. applyStyle finds and styles the name
 * view, and bindData then sets the text, so applyStyle must run before bindData or nameView is
 * still null.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BaseItemState;
import com.ixlara.book.adapter.ViewHolderBase;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.views.AlignedTextView;

public class AlignedBookInfoHolder extends ViewHolderBase {
	private AlignedTextView nameView;

	@Override
	protected int getLayoutId() {
		return R.layout.arr_actbrowser_item2;
	}

	@Override
	public void applyStyle(int offset) {
		nameView = (AlignedTextView) itemView.findViewById(R.id.room_name);
		nameView.setSpacedChars(1, 8);
		nameView.setTextColor(com.ixlara.book.utils.ThemeResources.getInstance().palette[2]);
	}

	@Override
	public void bindData(BaseItemState data, int index) {
		// The item must be a BookMeta.MBookSimpleInfo; any other BaseItemState subtype throws
		// ClassCastException here.
		BookMeta.MBookSimpleInfo msi = (BookMeta.MBookSimpleInfo) data;
		nameView.setText(msi.name);
	}

}
