/*
 * Handles taps on the Cmcc_BsAllBoards list by making the tapped position the selection,
 * highlighting it through the adapter and loading that board.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.adapter.MultiTypeAdapter;

class AllBoardsItemClickListener implements AdapterView.OnItemClickListener {
	final Cmcc_BsAllBoards boards;

	AllBoardsItemClickListener(final Cmcc_BsAllBoards boards) {
		super();
		this.boards = boards;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.boards.selectedIndex = position;
		final MultiTypeAdapter adapter = (MultiTypeAdapter) this.boards.listView.getAdapter();
		adapter.setSelectedPosition(this.boards.selectedIndex);
		// The redraw moves the highlight. Every tap reloads, even on the row that is already
		// selected.
		adapter.notifyDataSetChanged();
		this.boards.loadSelectedBoard(this.boards.selectedIndex);
	}
}
