/*
 * Opens Activity_BookSet for a tapped reading list. The list's type, name, summary, page number
 * and total count are passed in a bundle under the default_intent_key names.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookDetailInfo;

class ReadingListItemClickListener implements AdapterView.OnItemClickListener {
	final Cmcc_BsReadingList list;

	ReadingListItemClickListener(Cmcc_BsReadingList list) {
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView view, View child, int position, long id) {
		MultiTypeAdapter adapter = (MultiTypeAdapter) list.listView.getWrappedAdapter();
		// The "related lists" header row, when present, comes before the items.
		int index = position - list.listView.getHeaderViewsCount();
		// Subtracting the header count turns the row into an item index, e.g. with one header,
		// position 3 reads item 2. A tap on the header gives a negative index and is ignored.
		if (adapter != null && index >= 0) {
			BookDetailInfo info = (BookDetailInfo) adapter.source.items.get(index);
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", info.type);
			bundle.putString("default_intent_key2", info.name);
			bundle.putString("default_intent_key3", info.summary);
			bundle.putInt("default_intent_key4", info.pageNo);
			bundle.putInt("default_intent_key5",
					info.totalCount);
			ActivityStack.getInstance().launchClassOnTop(Activity_BookSet.class, bundle);
		}
	}
}
