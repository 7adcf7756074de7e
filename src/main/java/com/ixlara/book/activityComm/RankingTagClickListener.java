/*
 * Switches the ranking tab when an unselected tag in the dialog is tapped.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.view.View;

import com.ixlara.book.R;

class RankingTagClickListener implements View.OnClickListener {
	final Cmcc_BsRankingBooks books;
	private final Dialog dialog;

	RankingTagClickListener(Cmcc_BsRankingBooks books, Dialog dialog) {
		this.books = books;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (!view.isSelected()) {
			view.setSelected(true);
			// The previous tab's button id is btn1 plus twice its index, so tab 2 maps to btn1 +
			// 4.
			dialog.findViewById(R.id.btn1 + (books.selectedTab * 2)).setSelected(false);
			books.selectedTab = (Integer) view.getTag();
			books.clearChildBooks();
			books.refreshHeader();
		}
	}
}
