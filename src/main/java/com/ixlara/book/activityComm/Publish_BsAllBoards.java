/*
 * Shows published-book boards: a side panel lists board names, and a pull-to-refresh grid shows
 * the selected board's books. onCreate sends the first request, and every answer arrives in
 * onResult. Result 412 delivers the board list and result 413 a page of books. Each board caches
 * its loaded books in BookListInfo.items, so switching back to a board shows cached books without
 * a new request. Scrolling to the end asks for the next page at the current item count, and the
 * retry view reloads whatever failed.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.adapter.UnderlineTextHolder;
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

public class Publish_BsAllBoards extends BookstoreCmccBase implements
		IndexChangeListener {
	ListView boardList;
	PullToRefreshListView refreshList;
	private NetRequestEmptyView emptyView;

	private List boards;
	/**
	 * Index into boards of the board whose books are shown. showBoards resets it to 0 when a new
	 * list is shorter.
	 */
	int selectedBoard = 0;

	private void showBoards(List source) {
		// An empty or null board list leaves the board panel hidden and changes nothing.
		if (null != source && source.size() > 0) {
			((View) boardList.getParent()).setVisibility(View.VISIBLE);
			setupBoardSwitch();
			boards = source;
			int size = boards.size();
			List nameList = new ArrayList();
			for (int i = 0; i < size; i++) {
				BookListInfo listInfo = (BookListInfo) boards.get(i);
				// Each name row keeps the board's sort type as its id, with -1 as the third field.
				nameList.add(new ItemInfo(listInfo.sortType, listInfo.title,
						-1));
			}

			if (selectedBoard >= size) {
				selectedBoard = 0;
			}

			UnderlineTextHolder adapter = new UnderlineTextHolder(this,
					nameList);
			MultiTypeAdapter itemAdapter = new MultiTypeAdapter(adapter, R.layout.boardlist_item);
			itemAdapter.setSelectedPosition(selectedBoard);
			boardList.setAdapter(itemAdapter);
			loadBoard(selectedBoard);
		}
	}

	/**
	 * flag true means replace, false means append a further page. A missing adapter, or one whose
	 * items loadBoard cleared, also forces a replace so stale books are not appended to. The
	 * board's raw list is regrouped into grid rows each time, and the grid scrolls to the top only
	 * after a replace.
	 */
	private void showBoardBooks(List items, boolean flag) {
		if (null != items && items.size() > 0) {
			BookListInfo board = (BookListInfo) boards.get(selectedBoard);
			boolean fla2 = false;
			BookGridAdapter gridAdapter = (BookGridAdapter) refreshList
					.getWrappedAdapter();
			if (null == gridAdapter || null == gridAdapter.controller.items
					|| flag) {
				fla2 = true;
			}

			if (fla2)
				board.items = items;
			else
				board.items.addAll(items);

			List result = BookGridAdapter.groupIntoRows(board.items);
			if (gridAdapter != null) {
				gridAdapter.controller.items = result;
				gridAdapter.notifyDataSetChanged();
			} else {
				DataAdapter adapter = new DataAdapter(this, result);
				gridAdapter = new BookGridAdapter(adapter);
				refreshList.setAdapter(gridAdapter);
			}

			if (fla2) {
				refreshList.setSelection(0);
			}
		}
	}

	/**
	 * 获取图书列表
	 */
	private void loadBooks(boolean fla) {
		BookListInfo item = (BookListInfo) boards.get(selectedBoard);
		// A refresh starts at offset 0. Otherwise the offset is the number of books already
		// cached, e.g. 20 loaded books asks for the page starting at 20.
		int offset = fla ? 0 : item.items.size();
		BookstoreApi.getInstance().requestRecommendById(item.sortType, true,
				offset, 0, this);
	}

	void loadBoard(int index) {
		BookListInfo item = (BookListInfo) boards.get(index);
		// A board with no cached books clears the grid at once, so the previous board's books are
		// not shown while its first page loads.
		if (item.items == null) {
			BookGridAdapter adapter = (BookGridAdapter) refreshList.getWrappedAdapter();
			if (null != adapter) {
				adapter.controller.items = null;
				adapter.notifyDataSetChanged();
			}
			BookstoreApi.getInstance().requestRecommendById(item.sortType,
					true, 0, 0, this);
		} else {
			showBoardBooks(item.items, true);
		}
	}

	private void setupBoardSwitch() {
		ScrollableLinearLayout layout = (ScrollableLinearLayout) findViewById(R.id.switch_wrapper);
		layout.setListener(new BoardsParentProvider(this));
		// Panel settings for the sliding board list: it peeks 4dp when closed and animates over
		// 400 ms.
		layout.setPanelOrientation(13);
		layout.setPeekOffset(UiUtils.dpToPxWithContext(this, 4));
		layout.setContent((View) boardList.getParent(), true);
		layout.setRatios(0.3, 0.2);
		layout.setAnimationDuration(400);
		layout.setScrollEnabled(true);
	}

	private void bindItemClick() {
		boardList.setOnItemClickListener(new BoardsItemClickListener(this));
	}

	@Override
	public boolean onResult(int index, int value, Object source, Object... params) {
		// The pull-to-refresh indicator is stopped on every result, including errors and unknown
		// codes.
		refreshList.onRefreshComplete();
		switch (index) {
		case 412:
			if (value != 0) {
				emptyView.setState(2,
						new String[] {});
			} else {
				showBoards((List) source);
			}
			break;

		case 413:
			if (value == 0) {
				showBoardBooks((List) source, false);

			} else if (value == Integer.MIN_VALUE) {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(0,
							new String[] {});
				}
			} else {
				// Any other failure shows a toast if books are already visible; if the empty view
				// is showing, it switches to state 2 instead.
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试",
							Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(2,
							new String[] {});
				}
			}
		}
		return true;
	}

	/**
	 * Handles clicks on the search button and the retry view
	 */
	@Override
	public boolean handleBackClick(View target) {
		// The base class handles its own targets first; only clicks it does not consume reach the
		// search button and the retry view.
		if (!super.handleBackClick(target)) {
			if (target == rightButton) {
				ActivityStack.getInstance()
						.startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (target == emptyView) {
				// Retry repeats whichever step failed: the board list request when no boards have
				// arrived, otherwise the current board from offset 0.
				if (null == boards) {
					BookstoreApi.getInstance().requestChoiceNavigation(
							2, true, this);
				} else {
					loadBooks(true);
				}

			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		loadBooks(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardlist);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("图书出版");

		boardList = (ListView) findViewById(R.id.wireless_list);

		((View) boardList.getParent()).setVisibility(View.GONE);
		refreshList = (PullToRefreshListView) findViewById(R.id.booklist_listView);
		refreshList.setDivider(ThemeResources.getInstance().getDrawable2(
				17));
		refreshList.setIndexChangeListener(this);
		emptyView = (NetRequestEmptyView) findViewById(R.id.firstlayout_emptyview);
		emptyView.setOnRetryListener(this);
		refreshList.setEmptyView(emptyView);

		this.initViews();
		bindItemClick();
		// Start-up request; its reply comes back through onResult with this activity as the
		// callback.
		BookstoreApi.getInstance().requestSynthesize(
				210, 6, false, 20, true, this);
	}
}
