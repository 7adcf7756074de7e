/*
 * Shows search results in a window anchored to the bottom of the screen, merging two sources: the
 * open search, whose replies have type 100106, and the paged ordinary search, whose replies have
 * type 11. totalLimit is -1 until the first open-search reply fixes how many open results to
 * expect, and 0 when the open search is off or failed. Until loadedBooks reaches that limit,
 * ordinary results wait in pendingBooks, so open-search books are listed first. totalCount adds up
 * both sources for the header, and reaching zero results on both sides closes the window.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表(浮窗式)
 */
public class Cmcc_BsSearchResult extends BookstoreCmccBase implements IndexChangeListener {
	int searchType;
	TextView countView;
	String keyword;
	private NetRequestEmptyView emptyView;

	PullToRefreshListView listView;

	/**
	 * page is the last ordinary page shown; it advances only after a successful load-more reply.
	 */
	int page = 1;
	int totalCount = 0;
	boolean loadingMore;

	List loadedBooks = new ArrayList();;

	int totalLimit = -1;
	List pendingBooks = new ArrayList();// 还没有显示的
	boolean ordinaryEmpty;

	/**
	 * Records open-search results and adds them to the grid. Once loadedBooks reaches totalLimit,
	 * the held ordinary results are appended after them in the same pass. Example: with a limit of
	 * 3, a first reply of 3 books flushes 10 pending books right behind them.
	 */
	private void appendResults(List results) {
		if (results != null && results.size() > 0) {
			loadedBooks.addAll(results);
			countView.setText(String.format("共搜索到【%d】本相关书籍", totalCount));

			BookGridAdapter ga = (BookGridAdapter) listView.getWrappedAdapter();
			if (ga != null) {
				List all = ga.controller.items;
				all.addAll(results);
				if (loadedBooks.size() >= totalLimit) {
					all.addAll(pendingBooks);
					pendingBooks.clear();
				}
				ga.notifyDataSetChanged();
			} else {
				if (loadedBooks.size() >= totalLimit) {
					results.addAll(pendingBooks);
					pendingBooks.clear();
				}
				DataAdapter da = new DataAdapter(this, results);
				ga = new BookGridAdapter(da);
				listView.setAdapter(ga);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void showResults(List books) {
		if (books != null && books.size() > 0) {
			countView.setText(String.format("共搜索到【%d】本相关书籍", totalCount));

			if (totalLimit == -1 || loadedBooks.size() < totalLimit) {
				pendingBooks.addAll(books);
			} else {
				BookGridAdapter ga = (BookGridAdapter) listView.getWrappedAdapter();
				if (ga != null) {
					ga.controller.items.addAll(books);
					ga.notifyDataSetChanged();
				} else {
					DataAdapter da = new DataAdapter(this, books);
					ga = new BookGridAdapter(da);
					listView.setAdapter(ga);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadPage(boolean reload) {
		// While open results are still owed, the open search is queried. Only the first query,
		// while the limit is unknown, also sends the ordinary request; later calls return early,
		// so ordinary paging waits until the open search is exhausted.
		if (RemoteConfig.enableOpenSearch) {
			if (totalLimit == -1 || loadedBooks.size() < totalLimit) {
				BookstoreClient.getInstance().searchPublishBooks(keyword, searchType, totalLimit == -1, this);
				if (totalLimit != -1) {
					return;
				}
			}
		} else {
			totalLimit = 0;
		}
		// Records whether this is a load-more request, so that a successful reply advances page
		// instead of adding to totalCount.
		loadingMore = reload;
		int pageNum = reload ? page + 1 : page;
		BookstoreApi.getInstance().requestSearch(keyword, searchType, pageNum, this);
	}

	@Override
	public void applyTheme() {
		getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onResult(int type, int result, Object obj, Object... rest) {
		listView.onRefreshComplete();
		if (type == 100106) {
			if (result == 0) {
				if (totalLimit == -1) {
					// The first open-search reply fixes the limit and adds to totalCount; a failure
					// sets the limit to 0 so pages are no longer held back.
					totalLimit = (Integer) rest[0];
					totalCount += totalLimit;
				}
				appendResults((List) obj);
			} else {
				if (totalLimit == -1) {
					totalLimit = 0;
					totalCount += totalLimit;
				}
			}
			// Covers the case where appendResults did not flush, such as a failure or an empty
			// open-search reply with the limit now 0. showResults then sends the held books
			// straight to the grid.
			if (pendingBooks.size() > 0 && loadedBooks.size() >= totalLimit) {
				List held = new ArrayList(pendingBooks);
				pendingBooks.clear();
				showResults(held);
			}
			// Only closes when the ordinary search has already reported no results and the open
			// search found none either.
			if (ordinaryEmpty && totalCount <= 0) { // 一本都没有的情况
				Toast.makeText(this, "找不到相关书籍", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (type == 11) {
			if (result == Integer.MIN_VALUE) {
				// If the open search hasn't answered yet, closing is deferred, and the flag is
				// checked again when its reply arrives.
				if (totalCount <= 0 && totalLimit == -1) {
					ordinaryEmpty = true; // 等开放搜索结果
				} else if (totalCount <= 0) { // 一本都没有的情况
					Toast.makeText(this, "找不到相关书籍", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// "No more" is shown only after the open results have all been delivered too.
					if (totalLimit != -1 && loadedBooks.size() >= totalLimit) {
						Toast.makeText(this, "没有更多书籍", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (result != 0) {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(2);
				}
			} else {
				if (loadingMore) {
					page++;
				} else {
					// Only the first page's reply adds its count; load-more pages just advance the
					// page number.
					totalCount += (Integer) rest[0];
				}
				showResults((List) obj);
			}
		}

		return true;
	}

	@Override
	public boolean handleBackClick(View clickedView) {
		if (!super.handleBackClick(clickedView)) {
			if (clickedView == emptyView) {
				// 还没有结果时重试: 开放搜索失败时 totalLimit 已置 0, 重新从两边搜索
				totalLimit = -1;
				loadPage(false);
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int newIndex) {
		// Loading more continues the open search while it is owed, otherwise the next ordinary
		// page.
		loadPage(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchType = getIntent().getIntExtra("default_intent_key", 1);
		keyword = getIntent().getStringExtra("default_intent_key2");

		// The window height is the screen height minus the top margin from the intent, anchored to
		// the bottom with a light dim. The attributes are set before setContentView.
		int topMargin = getIntent().getIntExtra("default_intent_key3", 0);
		Window w = getWindow();
		WindowManager.LayoutParams attr = w.getAttributes();
		attr.dimAmount = 0.1f;
		int height = getResources().getDisplayMetrics().heightPixels;
		attr.height = height - topMargin;
		attr.gravity = Gravity.BOTTOM;
		w.setAttributes(attr);
		setContentView(R.layout.phone_store_search_result);

		countView = (TextView) findViewById(R.id.title);
		countView.setTextColor(ThemeResources.getInstance().palette[4]);
		listView = (PullToRefreshListView) findViewById(R.id.mylinearlayout);
		listView.setDivider(ThemeResources.getInstance().getDrawable2(17));
		listView.setIndexChangeListener(this);

		emptyView = (NetRequestEmptyView) findViewById(R.id.empty_view);
		emptyView.setMessage("正在搜索书籍");
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);

		applyTheme();
		loadPage(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean r;
		// A touch-down that isInsideWindow reports as outside the window closes the screen, like
		// tapping outside a dialog.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isInsideWindow(event)) {
			finish();
			r = false;
		} else {
			r = super.onTouchEvent(event);
		}
		return r;
	}
}
