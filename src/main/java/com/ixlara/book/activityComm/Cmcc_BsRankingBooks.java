/*
 * Shows ranked books by category. loadRankingData asks BookstoreApi for the category tags, and an
 * onResult reply of type 14 turns them into an expandable list grouped by style. refreshHeader
 * then shows the chosen category and ranking tab and loads that category's books. Book replies of
 * type 402 or 10 go through updateBookList, which caches each category's books on its child
 * ItemInfo and feeds them, grouped into rows, to a single BookGridAdapter. groupPosition,
 * childPosition and selectedTab form the shared selection that every step reads, so they must be
 * set before the list is rebuilt or the books are requested.
 */
package com.ixlara.book.activityComm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.ChoiceHolder;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.GroupedExpandableAdapter;
import com.ixlara.book.bookstore.BookTagInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.StateCounter;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.CornerTriangleDrawable;
import com.ixlara.book.views.ExpandableListViewExt;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsRankingBooks extends BookstoreCmccBase implements IndexChangeListener {
	ExpandableListViewExt expandableList;
	PullToRefreshListView listView;

	private TextView headerTitle;
	private ScrollableLinearLayout scrollLayout;

	/**
	 * Ranking tabs as (code, label) pairs. selectedTab indexes this list, and showTabDialog tags
	 * button i with index i, so the insertion order fixes both the dialog order and the meaning of
	 * selectedTab.
	 */
	private static List rankingTabs = new ArrayList(5);
	static {
		// 添加榜单类型
		rankingTabs.add(new IntStringPair(5, "搜索榜"));
		rankingTabs.add(new IntStringPair(7, "人气榜"));
		rankingTabs.add(new IntStringPair(3, "畅销榜"));
		rankingTabs.add(new IntStringPair(6, "下载榜"));
		rankingTabs.add(new IntStringPair(2, "点击榜"));
	}

	private String preselectName;
	/**
	 * The default index 2 selects the third entry, whose code is 3 ("畅销榜").
	 */
	int selectedTab = 2;
	/**
	 * Group and child index of the selected category in the expandable list. loadRankingData and
	 * locatePosition reset them to 0, and refreshHeader and loadCurrentBooks read them.
	 */
	int groupPosition = 0;
	int childPosition = 0;

	/**
	 * Taken from the intent: true makes loadRankingData pass 0 to requestRankingTypes, false
	 * passes 1.
	 */
	private boolean preferCache = false;
	private NetRequestEmptyView emptyView;
	private TextView tabSelector;
	private TextView titleView;

	/**
	 * Checks run in order and the first match wins, so "古言穿越" becomes "穿越重生" and "都市言情" becomes
	 * "现代言情". Text matching no rule comes back unchanged, and a null argument throws
	 * NullPointerException at the first contains call.
	 */
	public static String mapCategory(String category) {
		if (category.contains("穿越")) {
			category = "穿越重生";
		} else if (category.contains("古言") || category.contains("古装言情")) {
			category = "古装言情";
		} else if (category.contains("幻想") || category.contains("幻想言情")) {
			category = "幻想言情";
		} else if (category.contains("现言") || category.contains("言情")) {
			category = "现代言情";
		} else if (category.contains("青春")) {
			category = "青春校园";
		} else if (category.contains("理财")) {
			category = "经管励志";
		} else if (category.contains("纪实")) {
			category = "名著传记";
		}
		return category;
	}

	/**
	 * The break leaves only the inner loop, so the scan goes on through later groups. The result
	 * is the first matching child of the last group that has a match, or (0, 0) when nothing
	 * matches.
	 */
	private void locatePosition(String category, GroupedExpandableAdapter xa) {
		groupPosition = 0;
		childPosition = 0;
		category = mapCategory(category);
		int groupCount = xa.source.childData.size();
		for (int i = 0; i < groupCount; ++i) {
			List games = (List) xa.source.childData.get(i);
			int gameCount = games.size();
			for (int j = 0; j < gameCount; ++j) {
				if (((ItemInfo) games.get(j)).text.contains(category)) {
					groupPosition = i;
					childPosition = j;
					break;
				}
			}
		}
	}

	/**
	 * A null or empty list leaves the current list and header untouched. Otherwise each
	 * BookTagInfo becomes an ItemInfo, the grouping is rebuilt and the header reloads books for
	 * the new selection.
	 */
	private void showBooks(List list) {
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				List games = new ArrayList();
				for (int i = 0; i < size; ++i) {
					BookTagInfo game = (BookTagInfo) list.get(i);
					games.add(new ItemInfo(game.tagType, game.tagName, game.sourceId, game.tagValue));
				}

				buildExpandableAdapter(games);
				refreshHeader();
			}
		}
	}

	/**
	 * With update false, as for a follow-up page, the books are appended to the category's cached
	 * list. With update true, or when nothing is cached yet, the list is replaced. The whole
	 * cached list is then regrouped into rows, so the grid always shows every cached book, not
	 * just the new ones. A null or empty reply changes nothing, so it never clears the grid.
	 */
	private void updateBookList(List books, boolean update) {
		if (books != null && books.size() > 0) {
			GroupedExpandableAdapter sb = (GroupedExpandableAdapter) expandableList.getExpandableListAdapter();
			ItemInfo item = (ItemInfo) sb.getChild(groupPosition, childPosition);
			if (item.children != null && !update) {
				item.children.addAll(books);
			} else {
				item.children = books; // 更新,全替换
			}
			books = BookGridAdapter.groupIntoRows(item.children);

			BookGridAdapter ga = (BookGridAdapter) listView.getWrappedAdapter();
			if (ga != null) {
				ga.controller.items = books;
				ga.notifyDataSetChanged();
			} else {
				// The grid adapter is created only once, on the first non-empty reply; later
				// replies reuse it and only swap its items.
				DataAdapter da = new DataAdapter(this, books);
				ga = new BookGridAdapter(da);
				listView.setAdapter(ga);
			}
			// Only a replacement scrolls back to the top; an appended page keeps the scroll
			// position.
			if (update) {
				listView.setSelection(0);
			}
		}
	}

	/**
	 * Groups the items by style in first-seen order. genreStyles, parentGames and childGames are
	 * parallel lists, so the index of a style in genreStyles is also its group index. Example:
	 * styles A, B, A give groups [A, B], with two children under A. Each group header takes its
	 * extra from the first item of that style.
	 */
	private void buildExpandableAdapter(List games) {
		if (games != null) {
			int size = games.size();
			if (size > 0) {
				List childGames = new ArrayList();
				List parentGames = new ArrayList();
				List genreStyles = new ArrayList();

				for (int i = 0; i < size; ++i) {
					ItemInfo game = (ItemInfo) games.get(i);
					if (!genreStyles.contains(game.style)) {
						parentGames.add(new ItemInfo(0, game.extra, game.style));
						childGames.add(new ArrayList());
						genreStyles.add(game.style);
					}
					List children = (List) childGames.get(genreStyles.indexOf(game.style));
					children.add(new ItemInfo(game.type, game.text, game.style));
				}

				ChoiceHolder datasource = new ChoiceHolder(this, parentGames, childGames);
				GroupedExpandableAdapter xa = new GroupedExpandableAdapter(datasource, R.layout.group_item, R.layout.child_item);
				expandableList.setAdapter(xa);
				expandableList.setGroupIndicator(null);

				// Without a preselected name the selection stays at (0, 0), because
				// loadRankingData reset it before the request.
				if (preselectName != null) {
					locatePosition(preselectName, xa);
				}
				xa.setSelection(groupPosition, childPosition);
				expandableList.setExpandedGroup(groupPosition);
			}
		}
	}

	private IntStringPair currentRankingTab() {
		return (IntStringPair) rankingTabs.get(selectedTab);
	}

	private void loadRankingData() {
		groupPosition = 0;
		childPosition = 0;
		BookstoreApi.getInstance().requestRankingTypes(this, preferCache ? 0 : 1);
	}

	private void initScrollLayout() {
		// Must run after expandableList is looked up, because the list's parent view becomes the
		// panel's content.
		scrollLayout = (ScrollableLinearLayout) findViewById(R.id.scroll_layout);
		scrollLayout.setListener(new RankingBooksPageView(this));
		scrollLayout.setPanelOrientation(13);
		scrollLayout.setPeekOffset(UiUtils.dpToPxWithContext(this, 4.0f));
		scrollLayout.setContent((View) expandableList.getParent(), false);
		scrollLayout.setRatios(0.3, 0.2);
		scrollLayout.setAnimationDuration(400);
		scrollLayout.setScrollEnabled(true);
	}

	private void initGroupListener() {
		expandableList.setCallback(new RankingFilterListener(this));
	}

	/**
	 * Drops the cached books of every category. The next refreshHeader for any category then finds
	 * children null and requests the books again instead of reusing the cache.
	 */
	final void clearChildBooks() {
		GroupedExpandableAdapter ea = (GroupedExpandableAdapter) expandableList.getExpandableListAdapter();
		if (ea != null) {
			int groupCount = ea.source.childData.size();
			for (int i = 0; i < groupCount; ++i) {
				List children = (List) ea.source.childData.get(i);
				int childCount = children.size();
				for (int j = 0; j < childCount; ++j) {
					ItemInfo item = (ItemInfo) children.get(j);
					item.children = null;
				}
			}
		}
	}

	/**
	 * Does nothing until the category adapter exists. With no cached books, it first empties the
	 * grid so the previous category's books don't stay visible while the request is pending.
	 * Cached books are shown at once as a replacement.
	 */
	final void refreshHeader() {
		GroupedExpandableAdapter adapter = (GroupedExpandableAdapter) expandableList.getExpandableListAdapter();
		if (adapter != null) {
			ItemInfo item = (ItemInfo) adapter.getChild(groupPosition, childPosition);
			IntStringPair period = currentRankingTab();

			titleView.setText(item.text);
			tabSelector.setText(period.message);

			if (item.children == null) {
				BookGridAdapter gridAdapter = (BookGridAdapter) listView.getWrappedAdapter();
				if (gridAdapter != null) {
					gridAdapter.controller.items = null;
					gridAdapter.notifyDataSetChanged();
				}
				BookstoreApi.getInstance().requestRankingBooks(item.type, period.code, true, this);
			} else {
				updateBookList(item.children, true);
			}
		}
	}

	/**
	 * Before the categories are loaded, it reloads them and returns false. Otherwise it asks for
	 * more books of the selected category with false as the third argument and returns true.
	 * onIndexChanged and handleBackClick both discard the result.
	 */
	private boolean loadCurrentBooks() {
		GroupedExpandableAdapter ea = (GroupedExpandableAdapter) expandableList.getExpandableListAdapter();
		boolean displayCache = false;
		if (ea == null) {
			loadRankingData();
		} else {
			IntStringPair timeframe = currentRankingTab();
			ItemInfo item = (ItemInfo) ea.getChild(groupPosition, childPosition);
			BookstoreApi.getInstance().requestRankingBooks(item.type, timeframe.code, false, this);
			displayCache = true;
		}
		return displayCache;
	}

	/**
	 * A dialog 100 dp wide, anchored top-right, that lists the ranking tabs and marks the current
	 * one as selected.
	 */
	private void showTabDialog() {
		Dialog selector = new Dialog(this, R.style.FullScreenDialog);
		Window selectorWindow = selector.getWindow();
		View contentView = selectorWindow.getDecorView();
		contentView.setBackgroundResource(R.drawable.bg_tag_cloud);

		selector.setCanceledOnTouchOutside(true);
		selector.setContentView(R.layout.ranking_tab_selector);

		// Looks up views as R.id.title1 + 2 * i and R.id.btn1 + 2 * i, which relies on the
		// generated ids being spaced two apart. Only four titles are styled, while the button loop
		// covers every entry in rankingTabs.
		for (int i = 0; i < 4; i++) {
			selector.findViewById(R.id.title1 + 2 * i).setBackgroundResource(R.drawable.dialog_title);
		}

		WindowManager.LayoutParams attr = selectorWindow.getAttributes();
		int w = UiUtils.dpToPx(100.0f);
		attr.width = w;
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attr.gravity = Gravity.TOP|Gravity.RIGHT;
		attr.x = 0;
		// The y offset is the header bar's height plus the title row's height, which places the
		// dialog just below both.
		int top = ((View) headerTitle.getParent()).getHeight();
		attr.y = top + ((View) titleView.getParent()).getHeight();
		selectorWindow.setAttributes(attr);
		selectorWindow.setWindowAnimations(R.style.PopupWindow);
		selector.show();

		TextView.OnClickListener menuListener = new RankingTagClickListener(this, selector);
		int tabCount = rankingTabs.size();
		for (int i = 0; i < tabCount; ++i) {
			TextView tab = (TextView) selector.findViewById(R.id.btn1 + 2 * i);
			// The tag carries the tab index for RankingTagClickListener.
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(menuListener);

			if (i == selectedTab) {
				tab.setSelected(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The counter is reset only when the activity is really closing, not when it just goes to
		// the background.
		if (isFinishing()) {
			StateCounter.reset();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onResult(int type, int result, Object obj, Object... rest) {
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
			if (type == 14) {
				showBooks((List) obj);
			} else if (type == 402 || type == 10) {
				// The first extra, when present, chooses replace (true) or append (false); without
				// it the reply is appended.
				boolean mode = (rest.length > 0) ? (Boolean) rest[0] : false;
				updateBookList((List) obj, mode);
			}
		}

		return true;
	}

	@Override
	public boolean handleBackClick(View clickedView) {
		// Runs only when the base class did not consume the click. The title toggles the category
		// panel, the tab label opens the tab dialog and the empty view retries the load.
		if (!super.handleBackClick(clickedView)) {
			if (clickedView == titleView) {
				if (scrollLayout.isExpanded()) {
					scrollLayout.setExpanded(false);
				} else {
					scrollLayout.setExpanded(true);
				}
			} else if (clickedView == tabSelector) {
				showTabDialog();
			} else if (clickedView == emptyView) {
				loadCurrentBooks();
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int newIndex) {
		// Loading another page appends to the current category, or reloads the categories if none
		// are loaded yet.
		loadCurrentBooks();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_store_ranking);

		headerTitle = (TextView) findViewById(R.id.centertext);
		headerTitle.setText("全网小说、图书排行榜");

		Intent intent = getIntent();
		// Read before loadRankingData runs, so the preselected category and the cache preference
		// apply to the first load.
		preselectName = intent.getStringExtra("default_intent_key2");
		preferCache = intent.getBooleanExtra("default_intent_key", false);
		titleView = (TextView) findViewById(R.id.booktitle);
		titleView.setOnClickListener(this);
		titleView.setTextColor(ThemeResources.getInstance().palette[4]);

		tabSelector = (TextView) findViewById(R.id.banner);
		tabSelector.setOnClickListener(this);
		tabSelector.setTextColor(ThemeResources.getInstance().palette[4]);
		// The triangle is 8 dp wide and as tall as the label's text size, so it lines up with the
		// text at the right of the tab label.
		int height = (int) tabSelector.getTextSize();
		CornerTriangleDrawable sign = new CornerTriangleDrawable();
		sign.setColor(ThemeResources.getInstance().palette[4]);
		int _8dip = UiUtils.dpToPxWithContext(this, 8.0f);
		sign.setCutSize(_8dip, _8dip);
		sign.setBounds(0, 0, _8dip, height);
		tabSelector.setCompoundDrawables(null, null, sign, null);

		expandableList = (ExpandableListViewExt) findViewById(R.id.expandableList);
		listView = (PullToRefreshListView) findViewById(R.id.mylistview);
		listView.setDivider(ThemeResources.getInstance().getDrawable2(17));
		listView.setIndexChangeListener(this);

		emptyView = (NetRequestEmptyView) findViewById(R.id.empty_view);
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);

		initScrollLayout();
		initViews();
		rightButton.setVisibility(View.INVISIBLE);
		initGroupListener();
		loadRankingData();
	}
}
