/*
 * Shows one list of recommended books loaded by a single requestSynthesize call. onCreate makes
 * emptyView the list's empty view and sends the request. onResult handles only response code 412:
 * on success it passes the list to showBooks, and on failure it sets the empty view to state 2.
 * Clicking the empty view repeats the request, and the right button opens search.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.NaviListAdapter;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;

public class Publish_BsRecBooks extends BookstoreCmccBase {
	private ListView listView;
	private NetRequestEmptyView emptyView;

	/**
	 * The first non-empty result builds a DataAdapter, labelled with payload and the editor-notes
	 * view type, and wraps it in a NaviListAdapter. Later results replace the items instead of
	 * adding to them, and null or empty data leaves the list unchanged.
	 */
	private void showBooks(List data) {
		if (data == null || data.size() <= 0)
			return;
		NaviListAdapter adapter = (NaviListAdapter) listView.getAdapter();
		if (adapter == null) {
			DataAdapter themeAdapter = new DataAdapter(this, data);
			themeAdapter.payload = " 小编手札 ";
			themeAdapter.viewType = MNaviFragmentAbstract.TYPE_EDITOR_NOTES;
			NaviListAdapter adap = new NaviListAdapter(themeAdapter);
			listView.setAdapter(adap);
		} else {
			List sourceItems = adapter.source.items;
			sourceItems.clear();
			sourceItems.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}

	private void requestBooks() {
		// The arguments never change, so each retry repeats the identical request.
		BookstoreApi.getInstance().requestSynthesize(29,
				3,
				true, 10, false, this);
	}

	@Override
	public boolean onResult(int responseCode, int status, Object content,
			Object... arg) {
		if (responseCode == 412) {
			if (status != 0) {
				emptyView.setState(2, new String[0]);
			} else {
				showBooks((List) content);
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bs_book_category_list);
		TextView tv = (TextView) findViewById(R.id.bs_text);
		tv.setText("图书出版");

		listView = (ListView) findViewById(R.id.list_recbooks1);
		emptyView = (NetRequestEmptyView) findViewById(R.id.nrsv);
		emptyView.setOnRetryListener(this);
		// The empty view is shown while the list has no items.
		listView.setEmptyView(emptyView);
		initViews();
		requestBooks();
	}

	@Override
	public boolean handleBackClick(View view) {
		if (!super.handleBackClick(view)) {
			if (view == rightButton) {
				ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (view == emptyView) {
				requestBooks();
			}
		}
		return true;
	}
}
