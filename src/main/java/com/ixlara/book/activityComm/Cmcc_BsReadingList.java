/*
 * Lists book collections. With a collection id from the intent it pages through requestUserAlbums,
 * using the number of rows already shown as the offset; without one it calls requestAlbum. Every
 * successful reply goes through onResult into appendBooks, which adds to one MultiTypeAdapter. An
 * optional count extra adds a one-time header above the list. Pulling for more calls
 * loadBooks(false), while onCreate and the empty-view retry call loadBooks(true).
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.List;

public class Cmcc_BsReadingList extends BookstoreCmccBase implements IndexChangeListener {
	PullToRefreshListView listView;

	private long bookListId = 0;
	private String bookListName;
	private int sortType;
	private TextView headerView;
	private NetRequestEmptyView emptyView;

	/**
	 * Built at field initialisation with this activity, before onCreate attaches it to the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ReadingListItemClickListener(this);

	/**
	 * An empty list is ignored. Otherwise the rows are appended to the existing adapter, which is
	 * never cleared here, or a new adapter is built on the first reply. onResult filters out null
	 * before calling.
	 */
	private void appendBooks(List books) {
		if (books.size() > 0) {
			MultiTypeAdapter ba = (MultiTypeAdapter) listView.getWrappedAdapter();
			if (ba != null) {
				ba.source.items.addAll(books);
				ba.notifyDataSetChanged();
			} else {
				ReadingListAdapter la = new ReadingListAdapter(this, this, books);
				ba = new MultiTypeAdapter(la, R.layout.cmcc_phone_store_reading_list_item);
				listView.setAdapter(ba);
			}
		}
	}

	/**
	 * Splits on runs of whitespace, so "a  b c" gives ["a", "b", "c"]. A null or empty string
	 * returns null. A leading space yields an empty first element, as String.split does.
	 */
	public static String[] splitKeywords(String keywords) {
		if (keywords != null && !TextUtils.isEmpty(keywords)) {
			return keywords.split("\\s+");
		}
		return null;
	}

	/**
	 * An id of 0 means no collection was given, so the general collection list is fetched instead
	 * of a paged request.
	 */
	private void loadBooks(boolean forced) {
		if (bookListId != 0) {
			requestBooks(forced);
		} else {
			BookstoreApi.getInstance().requestAlbum(this, forced);
		}
	}

	/**
	 * The header is built only once, so its text keeps the first count and later counts are
	 * ignored. onResult calls this before appendBooks, so on the first reply the header is added
	 * before the list gets its adapter.
	 */
	private void showCountHeader(int count) {
		if (headerView == null) {
			headerView = new TextView(this);
			headerView.setText(String.format("共有（%d）个书单包含《%s》", count, bookListName));
			headerView.setTextSize(16);
			headerView.setSingleLine();
			headerView.setGravity(Gravity.CENTER);
			headerView.setTextColor(ThemeResources.getInstance().palette[4]);
			headerView.setBackgroundResource(R.drawable.header_lite_bg);
			int side = UiUtils.dpToPx(4.0f), inside = UiUtils.dpToPx(8.0f);
			headerView.setPadding(side, inside, side, inside);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			headerView.setLayoutParams(lp);
			listView.addHeaderView(headerView);
		}
	}

	private void requestBooks(boolean forced) {
		// A forced load starts at offset 0. Otherwise the offset is the number of items already
		// loaded; for example, after 20 rows the next request starts at 20.
		int offset = 0;
		if (!forced) {
			MultiTypeAdapter ta = (MultiTypeAdapter) listView.getWrappedAdapter();
			if (ta != null) {
				offset = ta.source.items.size();
			}
		}
		BookstoreApi.getInstance().requestUserAlbums(bookListId, sortType, offset, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onResult(int type, int result, Object data, Object... rest) {
		listView.onRefreshComplete();
		if (result != 0) {
			if (result == Integer.MIN_VALUE) {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(0);
				}
			} else {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(2);
				}
			}
		} else {
			if (data != null) {
				if (rest.length > 0) {
					int count = (Integer) rest[0];
					showCountHeader(count);
				}
				appendBooks((List) data);
			}
		}
		return true;
	}

	@Override
	public boolean handleBackClick(View clickedView) {
		if (!super.handleBackClick(clickedView)) {
			if (clickedView == rightButton) {
				ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (clickedView == emptyView) {
				loadBooks(true);
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int newIndex) {
		loadBooks(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_store_reading_list_detail);

		// With the traffic-saving preference on (the default), plugins are enabled only on the two
		// network types treated as Wi-Fi. With the preference off, they are always enabled.
		if (LocalBookData.getPrefBoolean("savetraffic", true)) {
			int networkType = UiUtils.getNetworkType();
			boolean vIsWifi = networkType == 1 || networkType == 3;
			PluginManager.getInstance().enabled = vIsWifi;
			DebugLog.debug("Cmcc_BsReadingList vIsWifi = " + PluginManager.getInstance().enabled);
		} else {
			PluginManager.getInstance().enabled = true;
		}

		Intent intent = getIntent();
		// Defaults: no collection id (0), sort type 1, no name. The page title depends only on
		// whether a name was given.
		bookListId = intent.getLongExtra("default_intent_key", 0L);
		sortType = intent.getIntExtra("default_intent_key2", 1);
		bookListName = intent.getStringExtra("default_intent_key3");
		TextView titleView = (TextView) findViewById(R.id.centertext);
		if (bookListName != null) {
			titleView.setText("关联书单");
		} else {
			titleView.setText("精选书单");
		}
		listView = (PullToRefreshListView) findViewById(R.id.mylinearlayout);
		listView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
		listView.setIndexChangeListener(this);
		listView.setOnItemClickListener(itemClickListener);

		emptyView = (NetRequestEmptyView) findViewById(R.id.empty_view);
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);

		initViews();
		rightButton.setVisibility(View.INVISIBLE);
		loadBooks(true);
	}
}
