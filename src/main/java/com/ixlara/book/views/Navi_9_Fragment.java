/*
 * Shows a home section as a titled, non-scrolling list of books. onDataLoaded sets the title from
 * the group's unique key. It then either builds a MultiTypeAdapter on first use or swaps the items
 * into the existing adapter's source. onItemClick reads the tapped book back from that same source
 * to open its detail screen.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_9_Fragment extends MNaviFragmentAbstract implements AdapterView.OnItemClickListener {

	private AlignedTextView titleView;
	private InnerNotScrollListView listView;

	public Navi_9_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_9_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reusing the adapter keeps the list's views; only the first load creates a BookCoverHolder
	 * over the list with the item layout.
	 */
	private void bindListAdapter(List books) {
		MultiTypeAdapter adapter = (MultiTypeAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.source.items = books;
			adapter.notifyDataSetChanged();
		} else {
			BookCoverHolder holder = new BookCoverHolder(this, getContext(), books);
			adapter = new MultiTypeAdapter(holder, R.layout.layout_book_item2);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleView = (AlignedTextView) findViewById(R.id.home_navi_item_title2);
		titleView.setTextSizeUnit(TypedValue.COMPLEX_UNIT_DIP, 12);
		listView = (InnerNotScrollListView) findViewById(R.id.home_navi_item_list);
		listView.setOnItemClickListener(this);
		applyTheme();
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		super.onPageSelected(selectedIndex);
	}

	@Override
	public void onDataLoaded(String groupName, int groupKey, List books, String groupUniqueKey) {
		// Null or empty data leaves the last bound list in place.
		if (books != null && books.size() > 0) {
			// A theme change restyles the section before that load's data is bound.
			if (ThemeResources.currentTheme != themeVersion) {
				themeVersion = ThemeResources.currentTheme;
				applyTheme();
			}
			titleView.setText(groupUniqueKey);
			bindListAdapter(books);
		}
	}
	
	@Override
	public void applyTheme() {
		// Does not call super.applyTheme. It styles and pads the first child of this layout and
		// colours the title.
		getChildAt(0).setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		int padding = UiUtils.dpToPx(8.0f);
		getChildAt(0).setPadding(padding, padding, padding, padding);
		titleView.setTextColor(ThemeResources.getInstance().palette[3]);
		titleView.setHighlightTextColor(ThemeResources.getInstance().palette[2]);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes straight into the adapter's current items, so it reflects the latest
		// list passed to bindListAdapter.
		BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo) ((MultiTypeAdapter)listView.getAdapter()).source.items.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bookinfo", bookInfo);
		ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
	}

}
