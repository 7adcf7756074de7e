/*
 * Opens the screen for a tapped recommendation. The list of the current tab is found in pageViews,
 * and the tapped item is read from its wrapped adapter. Tab 2 holds book sets and opens
 * Activity_BookSet; every other tab holds single books and opens the book detail screen.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookDetailInfo;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.views.PullToRefreshListView;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {

	final RecommendForMe recommend;

	RecommendItemClickListener(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		PullToRefreshListView listView = (PullToRefreshListView) this.recommend.pageViews
				.get(this.recommend.currentTab);
		MultiTypeAdapter adapter = (MultiTypeAdapter) listView.getWrappedAdapter();
		// A page whose list has no adapter yet ignores the tap.
		if (adapter != null) {
			if(this.recommend.currentTab == 2){
				// position indexes adapter.source.items directly, so it must match the row index
				// of that list.
				BookDetailInfo book = (BookDetailInfo) adapter.source.items.get(position);
				Bundle bundle = new Bundle();
				// The four extras carry type, name, summary and pageNo under fixed keys, which
				// Activity_BookSet has to read back under the same keys.
				bundle.putInt("default_intent_key", book.type);
				bundle.putString("default_intent_key2",book.name);
				bundle.putString("default_intent_key3",book.summary);
				bundle.putInt("default_intent_key4", book.pageNo);
				ActivityStack.getInstance().launchClassOnTop(Activity_BookSet.class, bundle);
			}else{
				final MBookSimpleInfo book = (MBookSimpleInfo) adapter.source.items.get(position);
				Bundle bundle = new Bundle();
				// The whole book is passed as a Parcelable under "bookinfo".
				bundle.putParcelable("bookinfo", book);
				ActivityStack.getInstance().launchClassOnTop(Ydx_BsBookDetail_v2.class, bundle);
			}
		}
	}

}
