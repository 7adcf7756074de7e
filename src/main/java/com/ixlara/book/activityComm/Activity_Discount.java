/*
 * Shows a paged grid of discounted books for the category id passed in the launch intent. Requests
 * go to BookstoreApi with this activity as the callback, and onResult only acts on replies of type
 * 415. Those replies update the text header and append rows grouped by
 * BookGridAdapter.groupIntoRows. The first page is requested from onCreate; later pages come from
 * onIndexChanged, and retries from the empty view come through handleBackClick.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;

import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.List;

/**
 * 促销活动详情
 * 
 */
public class Activity_Discount extends BookstoreCmccBase implements IndexChangeListener {

	private int categoryId = 0;

	private AlignedTextView headerView;

	private NetRequestEmptyView emptyView;

	private PullToRefreshListView listView;

	/**
	 * On the first page this builds the adapter chain; later pages append grouped rows to the
	 * existing controller's items. A null or empty list changes nothing.
	 */
	private void showDiscounts(List discountList) {
		if (discountList != null && discountList.size() > 0) {

			BookGridAdapter mta = (BookGridAdapter) listView.getWrappedAdapter();
			if (mta != null) {
				mta.controller.items.addAll(BookGridAdapter.groupIntoRows(discountList));
				mta.notifyDataSetChanged();
			} else {
				DataAdapter source = new DataAdapter(this, BookGridAdapter.groupIntoRows(discountList));
				BookGridAdapter bookAdapter = new BookGridAdapter(source);
				listView.setAdapter(bookAdapter);
			}
		}
	}

	private void loadDiscounts(boolean refresh) {

		// A refresh starts at offset 0; paging uses the list's current count as the offset. The
		// fourth argument is true exactly when the offset is 0.
		int offsetId = refresh ? 0 : listView.getCount();

		BookstoreApi.getInstance().requestDiscountList(1, categoryId, offsetId, offsetId == 0, this);

		emptyView.setState(1);

	}

	private View createHeaderView() {
		headerView = new AlignedTextView(this);
		headerView.setLineSpacing(UiUtils.dpToPxWithContext(this, 6.0F));
		headerView.setMaxLines(3);
		headerView.setBackgroundResource(R.drawable.shape_section_header);
		// AbsListView.LayoutParams is used because this view is added to the list as a header row.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(lp);
		headerView.setTextColor(ThemeResources.getInstance().palette[3]);
		headerView.setTextSizeDp(16.0F);
		headerView.setHighlightTextColor(0xffffffff);
		headerView.setHighlightBackgroundColor(0x99CB0808);
		headerView.setClickable(true);
		int leftPadding = UiUtils.dpToPxWithContext(this, 8.0F);
		int topPadding = UiUtils.dpToPxWithContext(this, 12.0F);
		headerView.setPadding(leftPadding, topPadding, leftPadding, topPadding);
		headerView.setSpacedChars(6);
		return headerView;
	}

	@Override
	public boolean onResult(int type, int statusCode, Object content, Object... more) {
		listView.onRefreshComplete();
		if (type == 415) {
			if (statusCode == 0) { // 成功
				// The extra reply argument is only used when it is a String. It is shown after a
				// fixed label in the header.
				if (more.length > 0 && more[0] instanceof String) {
					headerView.setText(" 促销详情 " + (String) more[0]);
				}
				showDiscounts((List) content);

			} else if (statusCode == Integer.MIN_VALUE) { // 没有更多数据
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "~没有更多数据~", 0).show();
				} else
					emptyView.setState(0);

			} else { // 普通错误
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试", 0).show();
				} else
					emptyView.setState(2);
			}
		}

		return true;
	}

	@Override
	public boolean handleBackClick(View view) {
		// The reload only happens when the base class does not consume the click and the click
		// came from the empty view. The method returns true in every case.
		if (!super.handleBackClick(view) && view == emptyView)
			loadDiscounts(true);
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		loadDiscounts(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_list);

		categoryId = getIntent().getIntExtra("default_intent_key", 0);
		String title = getIntent().getStringExtra("default_intent_key2");

		((TextView) findViewById(R.id.textviewTitle)).setText(title);

		listView = (PullToRefreshListView) findViewById(R.id.detail_lv);

		// The header is added before any adapter is set, because showDiscounts only creates the
		// adapter once the first reply arrives.
		listView.addHeaderView(createHeaderView());

		listView.setDivider(ThemeResources.getInstance().getDrawable2(17));

		listView.setIndexChangeListener(this);

		emptyView = (NetRequestEmptyView) findViewById(R.id.emptyView);
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);
		initViews();
		rightButton.setVisibility(View.INVISIBLE);

		// This is the same request as loadDiscounts(true), but the empty view's state is not set
		// to 1 here.
		BookstoreApi.getInstance().requestDiscountList(1, categoryId, 0, true, this);
		
	}
}
