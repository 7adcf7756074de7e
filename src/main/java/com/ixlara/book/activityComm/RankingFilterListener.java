/*
 * Applies a ranking filter only once the expandable filter list stops scrolling. The group and
 * child position it settles on is stored in Cmcc_BsRankingBooks, highlighted in the adapter, and
 * then the header is refreshed.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.adapter.GroupedExpandableAdapter;
import com.ixlara.book.views.ScrollStateListener;

class RankingFilterListener implements ScrollStateListener {
	final Cmcc_BsRankingBooks books;

	RankingFilterListener(Cmcc_BsRankingBooks books) {
		this.books = books;
	}

	@Override
	public void onScrollChanged(boolean scrolling, int groupPosition, int childPosition) {
		if (scrolling) {
			return;
		}

		// Settling on the position already chosen changes nothing, so the redraw is skipped.
		if (books.groupPosition == groupPosition && books.childPosition == childPosition) {
			return;
		}

		books.groupPosition = groupPosition;
		books.childPosition = childPosition;
		GroupedExpandableAdapter adapter = (GroupedExpandableAdapter) books.expandableList.getExpandableListAdapter();
		adapter.setSelection(books.groupPosition, books.childPosition);
		adapter.notifyDataSetChanged();
		books.refreshHeader();
	}
}
