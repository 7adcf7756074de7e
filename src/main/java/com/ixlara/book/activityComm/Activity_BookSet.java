/*
 * Shows one book list: the launch extras fill the header at once, then a detail request runs
 * through BookstoreApi with this activity as the callback. onResult feeds each successful reply to
 * showBookInfo, which creates the list adapter the first time and appends to it afterwards. Paging
 * (onIndexChanged) and the refresh, retry and back clicks all go through loadBookDetail or finish.
 * applyTheme colours the views that onCreate has already looked up.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;

import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookDetailInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;

/**
 * 书单列表
 * 
 */
public class Activity_BookSet extends BaseActivity implements View.OnClickListener, ResultCallback, IndexChangeListener {

	/**
	 * sourceType comes from the launch extras; only the value 0 makes loadBookDetail send any
	 * request.
	 */
	private int bookId, sourceType;

	private String bookName;

	TextView titleView;

	private NetRequestEmptyView emptyView;

	PullToRefreshListView listView;

	private ImageView rightButton, backButton;

	private AlignedTextView bookNameView, countView;

	private TextView favoriteView;

	/**
	 * Replies with a null or empty book list are ignored completely, so the header text keeps its
	 * earlier values too.
	 */
	private void showBookInfo(BookDetailInfo info) {
		if (info != null && info.books != null && info.books.size() > 0) {

			bookNameView.setText(info.name);
			if (info.summary != null) {
				// The count is taken from info.pageNo and the favourite number from info.pageSize.
				// Both are only set when a summary is present.
				String bookSign = String.format(" 共%d本 ", info.pageNo);
				countView.setText(bookSign + info.summary);
				// For 12 books the prefix " 共12本 " is 6 characters long. That length and 3dp
				// converted to pixels are passed to setSpacedChars.
				countView.setSpacedChars(bookSign.length(), UiUtils.dpToPx(3.0F));
				favoriteView.setText(String.format("收藏: %d", info.pageSize));
			}

			// A null wrapped adapter means this is the first page, so the adapter is built here.
			// On later pages the books are appended to the existing source items and the list is
			// told to redraw.
			MultiTypeAdapter mta = (MultiTypeAdapter) listView.getWrappedAdapter();

			if (mta != null) {
				mta.source.items.addAll(info.books);
				mta.notifyDataSetChanged();
			} else {
				BookSetAdapter source = new BookSetAdapter(this, this, info.books);
				MultiTypeAdapter adapter = new MultiTypeAdapter(source, R.layout.discount_item);
				listView.setAdapter(adapter);
			}
		}
	}

	private void setupScrollLayout() {
		ScrollableLinearLayout linearLayout = (ScrollableLinearLayout) findViewById(R.id.mainView);
		if (linearLayout.getScrollTarget() == null) {
			// This is only scheduled while the layout has no scroll target. The task runs 500 ms
			// later, after the list has had time to lay out the new rows.
			linearLayout.postDelayed(new ScrollSetupTask(this, linearLayout), 500);
		}

	}

	private void loadBookDetail(boolean refresh) {
		// The request uses this activity as its ResultCallback, so the reply comes back through
		// onResult.
		if (sourceType == 0)
			BookstoreApi.getInstance().requestAlbumDetail(bookId, refresh, this);
	}

	@Override
	public void applyTheme() {
		View top = findViewById(R.id.topHolder);
		top.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
		TextView tv = (TextView) top.findViewById(R.id.textviewTitle);
		tv.setTextColor(ThemeResources.getInstance().palette[0]);

		getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));

		// The info block's background is set on the parent of the book name view, not on the view
		// itself.
		View holder = (View) bookNameView.getParent();
		holder.setBackgroundResource(R.drawable.shape_bookset_info);

		favoriteView.setTextColor(0xffffffff);

		titleView.setTextColor(0xffffffff);

		bookNameView.setTextColor(ThemeResources.getInstance().palette[2]);
		countView.setTextColor(ThemeResources.getInstance().palette[2]);
	}

	@Override
	public boolean onResult(int type, int statusCode, Object content, Object... more) {
		// The pull-to-refresh indicator is stopped before the status is checked, so it ends on
		// success and on failure alike.
		listView.onRefreshComplete();
		if (statusCode == 0) { // 成功
			if (content != null) {
				BookDetailInfo info = (BookDetailInfo) content;
				showBookInfo(info);
				setupScrollLayout();
			}
		} else if (statusCode == Integer.MIN_VALUE) { // 没有更多数据
			// A visible empty view means the list has no rows yet. In that case the empty view
			// shows the state and no toast appears; a duration of 0 is Toast.LENGTH_SHORT.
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

		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		loadBookDetail(false);
	}

	@Override
	public void onClick(View view) {
		// Every other click also reloads from the first page. This includes the empty view's
		// retry, because it is registered with this activity.
		if (view == backButton)
			finish();
		else
			loadBookDetail(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Bundle extra = getIntent().getExtras();
		// getExtras() is used directly, so the activity must be started with an extras bundle
		// holding these keys.
		bookId = extra.getInt("default_intent_key");
		bookName = extra.getString("default_intent_key2");
		String albumName = extra.getString("default_intent_key3");
		int bookCount = extra.getInt("default_intent_key4");
		sourceType = extra.getInt("default_intent_key5");

		((TextView) findViewById(R.id.textviewTitle)).setText("书单详情");

		backButton = (ImageView) findViewById(R.id.imageview_back);

		backButton.setOnClickListener(this);
		backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
		backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));

		rightButton = (ImageView) findViewById(R.id.imageview_set);
		rightButton.setVisibility(View.INVISIBLE);

		titleView = (TextView) findViewById(R.id.textView);
		titleView.setVisibility(View.INVISIBLE);
		titleView.setText(bookName);

		favoriteView = (TextView) findViewById(R.id.textViewSub);

		bookNameView = (AlignedTextView) findViewById(R.id.textViewInfo);
		bookNameView.setText(bookName);

		countView = (AlignedTextView) findViewById(R.id.textViewInfoSub);
		countView.setHighlightTextColor(0xffffffff);
		countView.setHighlightBackgroundColor(0x99748538);
		// The count line is only prefilled when the caller passes a positive count; otherwise it
		// waits for the reply.
		if (bookCount > 0) {
			String bookSign = String.format(" 共%d本 ", bookCount);
			countView.setText(bookSign + albumName);
			countView.setSpacedChars(bookSign.length(), UiUtils.dpToPx(3.0F));
		}

		listView = (PullToRefreshListView) findViewById(R.id.list);

		listView.setIndexChangeListener(this);

		emptyView = (NetRequestEmptyView) findViewById(R.id.emptyView);
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);

		// Must run after every view field above is assigned, since applyTheme dereferences
		// bookNameView, favoriteView and titleView.
		applyTheme();

		loadBookDetail(true);
	}

}
