/*
 * Shows a board list in a sliding side panel and, for the selected board, a paged grid of books in
 * a pull-to-refresh list. onCreate requests the board data. In onResult, requestId 412 passes a
 * board list to showBooks and 413 passes a page of books to updateBooks. Each BookListInfo caches
 * its loaded items, so reselecting a board redisplays them without a request. onIndexChanged asks
 * for the next page starting at the cached count. The empty view's retry reloads either the board
 * list or the current board's first page, depending on whether boards were loaded.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.UnderlineTextHolder;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsAllBoards extends BookstoreCmccBase implements
		IndexChangeListener {

	ListView listView;
	PullToRefreshListView pullListView;
	private NetRequestEmptyView emptyView;
	/**
	 * Board list from the last successful showBooks. It is null until then, and handleBackClick
	 * uses that to choose its retry request.
	 */
	private List books;
	/**
	 * Index into books of the board being shown.
	 */
	int selectedIndex = 0;

	/**
	 * A null or empty list returns early and leaves the board panel hidden.
	 */
	private void showBooks(List boards) {
		if ((boards == null) || (boards.size() <= 0)) {
			return;
		}
		View ll = (View) listView.getParent();
		ll.setVisibility(View.VISIBLE);
		setupScrollLayout();
		
		books = boards;
		int n = books.size();

		List itemInfos = new ArrayList();
		for (int i = 0; i < n; i++) {
			BookListInfo board = (BookListInfo) books.get(i);
			// One list row per board, built from its sortType and title.
			itemInfos.add(new ItemInfo(board.sortType, board.title,
					-1));
		}

		// Resets a stale selection. For example, a selection of 5 with only 3 boards becomes 0.
		if (selectedIndex >= n) {
			selectedIndex = 0;
		}

		UnderlineTextHolder adapter = new UnderlineTextHolder(this, itemInfos);
		MultiTypeAdapter wrapper = new MultiTypeAdapter(adapter, R.layout.layout_bs_forum_item);
		wrapper.setSelectedPosition(selectedIndex);
		listView.setAdapter(wrapper);

		loadSelectedBoard(selectedIndex);
	}

	/**
	 * Caches a result page on the selected board, replacing on the first page and appending
	 * otherwise. Null or empty results change nothing.
	 */
	private void updateBooks(List results, boolean isFirstPage) {
		if ((results == null) || (results.size() <= 0)) {
			return;
		}
		BookListInfo board = (BookListInfo) books.get(selectedIndex);
		BookGridAdapter adapter2 = (BookGridAdapter) pullListView
				.getWrappedAdapter();
		// The cache is also replaced when there is no adapter yet or its items were cleared by
		// loadSelectedBoard.
		boolean create = (adapter2 == null) || (adapter2.controller.items == null)
				|| isFirstPage;
		if (create) {
			board.items = results;
		} else {
			board.items.addAll(results);
		}

		// Rows are rebuilt from the whole cached list, so the grid always shows every loaded page.
		List rowItems = BookGridAdapter
				.groupIntoRows(board.items);

		if (adapter2 != null) {
			adapter2.controller.items = rowItems;
			adapter2.notifyDataSetChanged();
		} else {
			DataAdapter dataAdapter = new DataAdapter(this, rowItems);
			BookGridAdapter wrapAdapter = new BookGridAdapter(
					dataAdapter);
			pullListView.setAdapter(wrapAdapter);
		}
		// Scrolls to the top only when the content was replaced, not when a page was appended.
		if (create) {
			pullListView.setSelection(0);
		}
	}

	private void loadBooks(boolean isFirstPage) {
		BookListInfo board = (BookListInfo) books.get(selectedIndex);
		// Paging offset. A first page starts at 0; otherwise, with 20 items cached, the next
		// request starts at 20.
		int start = isFirstPage ? 0 : board.items.size();
		BookstoreApi.getInstance().requestRecommendById(board.sortType, true, start,
				0, this);
	}

	/**
	 * A board with no cached items clears the grid and requests its first page. A cached board is
	 * redisplayed through updateBooks without a request.
	 */
	void loadSelectedBoard(int pos) {
		BookListInfo board = (BookListInfo) books.get(pos);

		if (board.items == null) {
			BookGridAdapter adapter2 = (BookGridAdapter) pullListView
					.getWrappedAdapter();
			if (null != adapter2) {
				adapter2.controller.items = null;
				adapter2.notifyDataSetChanged();
			}
			BookstoreApi.getInstance().requestRecommendById(board.sortType, true, 0,
					0, this);
		} else {
			updateBooks(board.items, true);
		}
	}

	/**
	 * Runs on every showBooks call and wires the board list's parent view into the scrollable
	 * panel.
	 */
	private void setupScrollLayout() {
		ScrollableLinearLayout sll = (ScrollableLinearLayout) findViewById(R.id.curscroll);
		sll.setListener(new AllBoardsAnchorProvider(this));
		sll.setPanelOrientation(13);
		sll.setPeekOffset(UiUtils.dpToPxWithContext(this, 4.0F));
		View leftview = (View) listView.getParent();
		sll.setContent(leftview,true);
		sll.setRatios(0.3, 0.2);
		
		sll.setAnimationDuration(400);
		sll.setScrollEnabled(true);
	}

	private void setupItemClick() {

		listView.setOnItemClickListener(new AllBoardsItemClickListener(this));
	}

	/**
	 * Replaces the base handling. It neither closes the loading dialog nor opens the error dialog,
	 * and it always returns true.
	 */
	@Override
	public boolean onResult(int requestId, int statusCode, Object result,
			Object... params) {
		// Ends the refresh indicator for any result.
		pullListView.onRefreshComplete();
		if (requestId == 412) {
			if (statusCode != 0) {
				emptyView.setState(2);
			} else {
				showBooks((List) result);
			}
		} else if (requestId == 413) {
			if (statusCode == 0) {
				updateBooks((List) result, false);
			} else if (statusCode == Integer.MIN_VALUE) {
				// When grid content is showing, a toast is used. When the list is empty, the empty
				// view's state changes instead.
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
		}
		return true;
	}
	/**
	 * 响应点击事件
	 */
	@Override
	public boolean handleBackClick(View v) {
		// The back button is handled by the base class; other views are checked here.
		if (!super.handleBackClick(v)) {
			if (v == rightButton) {
				ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (v == emptyView) {
				// With no board list yet, retry calls requestChoiceNavigation. Otherwise it
				// reloads the selected board's first page.
				if (books == null) {
					BookstoreApi.getInstance().requestChoiceNavigation(3, true, this);
				} else {
					loadBooks(true);
				}
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		// Always loads a following page, with the offset taken from the cached items.
		loadBooks(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bs_all_boards);
		TextView tbar = (TextView) findViewById(R.id.title_text);
		tbar.setText(getString(R.string.title_all_boards));
		listView = (ListView) findViewById(R.id.board_list);
		View listParent = (View) listView.getParent();
		// Hidden until showBooks receives a non-empty board list.
		listParent.setVisibility(View.GONE);

		pullListView = (PullToRefreshListView) findViewById(R.id.net_book_list);
		pullListView.setDivider(ThemeResources.getInstance().getDrawable2(17));

		pullListView.setIndexChangeListener(this);
		emptyView = (NetRequestEmptyView) findViewById(R.id.net_empty_view);
		// Retry clicks reach this activity's onClick and from there handleBackClick.
		emptyView.setOnRetryListener(this);
		pullListView.setEmptyView(emptyView);

		// Must come after setContentView, because initViews looks up the title bar buttons.
		Cmcc_BsAllBoards.this.initViews();
		setupItemClick();
		// Initial board request; its result is expected back in onResult.
		BookstoreApi.getInstance().requestSynthesize(209,
				6, false,
				20, true, this);
	}

}
