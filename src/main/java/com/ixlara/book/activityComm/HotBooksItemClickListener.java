/*
 * Opens the book detail screen for a row tapped on the hot-books pager's current page. The book
 * comes from that page's adapter, and Ydx_BsBookDetail_v2 is launched with it and a source marker
 * of 1.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.views.PullToRefreshListView;

class HotBooksItemClickListener implements AdapterView.OnItemClickListener {
	final Cmcc_BsHotbooks hotbooks;

	HotBooksItemClickListener(Cmcc_BsHotbooks hotbooks) {
		this.hotbooks = hotbooks;
	}

	@Override
	public void onItemClick(AdapterView view, View child, int position,
			long id) {
		MultiTypeAdapter adapter = (MultiTypeAdapter) ((PullToRefreshListView) hotbooks.pageViews.get(hotbooks.currentPage))
				.getWrappedAdapter();
		// A page that has not been loaded yet has no adapter, so taps on it do nothing.
		if (adapter != null) {
			BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo) adapter.source.items.get(position);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", bookInfo);
			bundle.putInt("from_activityname", 1);
			ActivityStack.getInstance().launchClassOnTop(Ydx_BsBookDetail_v2.class, bundle);
		}
	}
}
