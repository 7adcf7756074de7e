/*
 * Shows recommendations for a book: an auto-scrolling banner gallery above a ViewPager of three
 * pull-to-refresh lists for guessed picks, books by the same author and related book lists.
 * onCreate reads the book id, page, name and author from the intent and builds the pages. It then
 * asks BookstoreClient for banners and the first list, with this activity as the ResultCallback.
 * onResult routes each reply by reason code: banners go to showBanners, the first list to
 * showBookList, and further pages to appendBookList or appendRecommends. Without a positive book
 * id, only the first tab is kept. Later requests come from requestBooks, which picks the request
 * by currentTab.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.BannerBook;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.NumberIndicator;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.TextIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 为我推荐
 */
public class RecommendForMe extends BaseActivity implements View.OnClickListener, ResultCallback, IndexChangeListener, OnTabSelectListener {
	protected ImageView backButton;
	protected ImageView rightButton;
	protected TextView titleView;
	/**
	 * Every author book received so far. Each new page is added here and the whole list is
	 * regrouped into grid rows.
	 */
	private List accumulatedItems;
	/**
	 * Zero or below, including the default of -1 when the intent carries no bid, means no book,
	 * and showBookList then keeps a single tab.
	 */
	private long bookId;
	/**
	 * 图片轮播
	 */
	private MyGallery gallery;
	NumberIndicator numberIndicator;
	/**
	 * The list last passed to showBanners; openBanner indexes into it with gallery positions.
	 */
	List bannerList;
	/**
	 * The seed is fixed, so each instance of this activity draws the same sequence of fallback
	 * banner start positions.
	 */
	private Random random = new Random(2013);
	/** 上面动画滚动的 */
	private ScrollableLinearLayout scrollLayout;
	/** 当前屏幕方向，-1 表示尚未设置 */
	private int currentOrientation = -1;
	/** 每一个Tab一个界面 */
	List pageViews = new ArrayList(3);
	/** 当前显示的界面：用于区分"猜你喜欢"和"同作者书籍"和"相关书单" */
	int currentTab = 0;
	ViewPager viewPager;

	TextIndicator tabIndicator;
	private final String[] tabTitles = new String[] { "猜你喜欢", "同作者书籍", "相关书单", };
	private final String[] singleTabTitles = new String[] { "猜你喜欢"};
	private String author;
	private String bookName;
	/**
	 * Comes back with the first list and is sent with the recommend and album requests.
	 */
	private int page;
	NetRequestEmptyView emptyView;

	/**
	 * Sizes gallery items for the orientation. Landscape uses 320 by 93.33dp; portrait uses the
	 * full width and a height of screen width times 140/480, so a 1080-pixel-wide screen gives 315
	 * pixels. The same height becomes the scroll layout's content extent, and scrolling of that
	 * layout is enabled in every orientation except portrait. refresh forces the gallery to redraw
	 * its existing items.
	 */
	private void setOrientationLayout(int orientation, boolean refresh) {
		currentOrientation = orientation;
		int width;
		int height;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			gallery.resetLayout();
			width = UiUtils.dpToPxWithContext(this, 320.0F);
			height = UiUtils.dpToPxWithContext(this, 93.33F);
		} else {
			gallery.resetLayout();
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = DeviceEnvironment.getDisplayMetrics2().widthPixels * 140 / 480;
		}
		gallery.setItemSize(width, height);
		if (refresh) {
			RecommendListAdapter listAdapter = (RecommendListAdapter) gallery.getAdapter();
			if (null != listAdapter) {
				gallery.setForceUpdate(true);
				listAdapter.notifyDataSetChanged();
			}
		}
		scrollLayout.setContentExtent(height);
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			scrollLayout.setScrollEnabled(false);
		} else {
			scrollLayout.setScrollEnabled(true);
		}
	}

	/**
	 * Null or empty lists are ignored and leave the previous banners in place. Otherwise the
	 * gallery gets a fresh adapter and listeners and starts auto-scrolling, passing 4000. It
	 * starts from RemoteConfig.bannerShowIndex when that is a valid index, else from a random one:
	 * with 6 banners and an index of 7, the start comes from random.nextInt(6).
	 */
	private void showBanners(List list) {
		if ((null != list) && (list.size() > 0)) {
			bannerList = list;
			int size = list.size();
			numberIndicator.setCount(size, -1);
			RecommendListAdapter listAdapter = new RecommendListAdapter(this);
			gallery.setAdapter(listAdapter);
			RecommendItemListener recommendItemListener = new RecommendItemListener(this);
			gallery.setOnItemClickListener(recommendItemListener);
			RecommendListListener listListener = new RecommendListListener(this);
			gallery.setOnItemSelectedListener(listListener);
			if (RemoteConfig.bannerShowIndex >= 0 && (RemoteConfig.bannerShowIndex < list.size())) {
				gallery.startAutoScroll(RemoteConfig.bannerShowIndex, 4000);
			} else {
				int position = random.nextInt(list.size());
				gallery.startAutoScroll(position, 4000);

			}

		}

	}

	/**
	 * A positive bid installs the recommend adapter even for an empty list. With no bid and no
	 * items, the empty view gets state 0. The bid, page and author that came back with the reply
	 * are stored only when bid is positive.
	 */
	private void showBookList(List booklist, long bid, int page, String author) {
		if ((bid > 0) || (null != booklist && booklist.size() > 0)) {
			PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(0);

			RecommendBookInfoAdapter mListAdapter = new RecommendBookInfoAdapter(this, this, booklist);
			listView.setAdapter(new MultiTypeAdapter(mListAdapter, R.layout.recommend_book_dir_list_item));
		} else {
			emptyView.setState(0, new String[0]);
		}
		// Without a book id, only the first tab remains. Index 2 is removed before index 1 so the
		// second removal still hits the intended page. The removal runs only while pageViews still
		// holds all three pages.
		if (bid <= 0) {
			// 没有书籍ID时只有猜你喜欢一个标签
			tabIndicator.setData(singleTabTitles, null, currentTab);
			tabIndicator.setOnTabSelectListener(this);
			if (pageViews.size() > 2) {
				pageViews.remove(2);
				pageViews.remove(1);
			}
			viewPager.getAdapter().notifyDataSetChanged();
		} else {
			tabIndicator.setData(tabTitles, null, currentTab);
			tabIndicator.setOnTabSelectListener(this);
			this.author = author;

			this.bookId = bid;

			this.page = page;
		}

	}

	private void requestBanners() {
		// Asks for 6 banners; the reply arrives in onResult with reason 100050.
		BookstoreClient.getInstance().loadBanners(6, this);
	}

	/**
	 * Shared by all three lists. It is created when the activity is constructed, so it exists
	 * before onCreate attaches it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new RecommendItemClickListener(this);

	/**
	 * Back finishes the activity. A book type name opens the general list with org type 3 and that
	 * name. The empty view's retry, wired to this listener, reloads the current tab from the top.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v.getId() == R.id.bookTypeName) {
			TextView textView = (TextView) v;
			String typename = textView.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 3);
			bundle.putString("booktypename", typename);
			ActivityStack.getInstance().launchClassOnTop(Ydx_BsGeneralBooksList.class, bundle);
		} else if (v == emptyView) {
			requestBooks(true);
		}
	}

	/**
	 * Only an actual orientation change relays out the gallery, with refresh so existing items
	 * pick up the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (currentOrientation != newConfig.orientation) {
			setOrientationLayout(newConfig.orientation, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// 按类名启动时 (书架公告 msgType 5) 没有附加参数, 只有猜你喜欢
		if (bundle == null) {
			bundle = new Bundle();
		}
		bookId = bundle.getLong("bid", -1);
		page = bundle.getInt("bookstore", 0);
		bookName = bundle.getString("bookname");
		author = bundle.getString("author", "");
		setContentView(R.layout.activity_recommend_for_me);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.right);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("为我推荐");

		gallery = (MyGallery) findViewById(R.id.recommend_list);
		numberIndicator = (NumberIndicator) findViewById(R.id.synch_banner);
		tabIndicator = (TextIndicator) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.recommend_list_content);
		emptyView = (NetRequestEmptyView) findViewById(R.id.empty);
		emptyView.setOnRetryListener(this);
		// Builds one list page per tab title. Page 1 uses a themed divider, while pages 0 and 2
		// use a blank 12dp gap. Only pages 1 and 2 get the index change listener, so only they ask
		// for more through onIndexChanged.
		for (int i = 0; i < tabTitles.length; i++) {
			PullToRefreshListView listView = (PullToRefreshListView) getLayoutInflater().inflate(R.layout.pull_to_refresh_book_list, null);
			listView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
			listView.setPadding(UiUtils.dpToPxWithContext(this, 8.0F), 0, UiUtils.dpToPxWithContext(this, 8.0F), 0);
			listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			listView.setOnItemClickListener(itemClickListener);
			if (i == 1) {
				listView.setDivider(ThemeResources.getInstance().getDrawable2(17, false));
			} else {
				listView.setDivider(null);
				listView.setDividerHeight(UiUtils.dpToPxWithContext(this, 12.0F));
			}
			if (i != 0) {
				listView.setIndexChangeListener(this);
			}
			pageViews.add(listView);
		}
		currentTab = 0;
		((PullToRefreshListView) pageViews.get(currentTab)).setEmptyView(emptyView);
		BookPagerAdapter bookPagerAdapter = new BookPagerAdapter(pageViews);
		viewPager = (ViewPager) findViewById(R.id.recommend_list_content);
		viewPager.setAdapter(bookPagerAdapter);
		viewPager.setCurrentItem(currentTab);
		viewPager.setOnPageChangeListener(new RecommendPageChangeListener(this));
		tabIndicator = (TextIndicator) findViewById(R.id.tabs);
		// Runs after backButton is found, since applyTheme styles it.
		applyTheme();
		setupScrollLayout();

		/** 设置横屏竖屏的标题位置 */
		Configuration configuration = getResources().getConfiguration();
		// Runs after setupScrollLayout because setOrientationLayout writes to scrollLayout.
		// refresh is false since the gallery has no adapter yet.
		setOrientationLayout(configuration.orientation, false);
		// 获取图片轮播
		requestBanners();
		// 为我喜欢首次请求书籍
		requestBooks(true);

	}

	/**
	 * Hands the scroll content to the scrollable layout with ratios 0.1 and 0.2 and an animation
	 * duration of 400. RecommendPageView receives its callbacks.
	 */
	private void setupScrollLayout() {
		scrollLayout = (ScrollableLinearLayout) findViewById(R.id.recommendForMeView);

		View content = findViewById(R.id.scroll_content);

		scrollLayout.setContent(content, true);
		scrollLayout.setListener(new RecommendPageView(this));
		scrollLayout.setRatios(0.1, 0.2);
		scrollLayout.setAnimationDuration(400);

	};

	/**
	 * All colours and drawables come from ThemeResources indices: the container and window
	 * backgrounds, the title colour from palette[0], and the back button's background and icon.
	 */
	@Override
	public void applyTheme() {
		View container = findViewById(R.id.info_container);
		container.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0, new boolean[0]));
		TextView keywords = (TextView) container.findViewById(R.id.title);
		keywords.setTextColor(ThemeResources.getInstance().palette[0]);
		View main = getWindow().getDecorView();
		main.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1, new boolean[0]));
		backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
		backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));

	}

	/**
	 * Acts on the banner at position in bannerList by its type. Type 1 opens the book detail page
	 * with a simple book info. Type 2 downloads the url through DownloadService into the apks
	 * folder under the hidden read path. Type 3 downloads when subType is 1 and otherwise opens
	 * the url with ACTION_VIEW. Type 4 opens the book set with the id narrowed to int. Any other
	 * type does nothing.
	 */
	void openBanner(int position) {
		BannerBook banner = (BannerBook) bannerList.get(position);
		if (banner.type == 1) {
			BookMeta.MBookSimpleInfo bookInfo = new BookMeta.MBookSimpleInfo();
			bookInfo.bookId = banner.id;
			bookInfo.name = banner.name;
			bookInfo.onlineType = banner.source;
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", bookInfo);
			bundle.putInt("default_intent_key", Integer.MAX_VALUE);
			Intent intent = new Intent(this, Ydx_BsBookDetail_v2.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (banner.type == 2) {
			Intent it = new Intent(this, DownloadService.class);
			it.putExtra("title", banner.title);
			it.putExtra("downurl", banner.url);
			it.putExtra("path", DeviceEnvironment.externalStoragePath + PluginManager.getInstance().hiddenReadPath + "/apks/");
			startService(it);
		} else if (banner.type == 3) {
			if (banner.subType == 1) {
				Intent it = new Intent(this, DownloadService.class);
				it.putExtra("title", banner.title);
				it.putExtra("downurl", banner.url);
				it.putExtra("path", DeviceEnvironment.externalStoragePath + PluginManager.getInstance().hiddenReadPath + "/apks/");
				startService(it);
			} else {
				Uri uri = Uri.parse(banner.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if(banner.type == 4){
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", (int) banner.id);
			bundle.putString("default_intent_key2", banner.title);
			ActivityStack.getInstance().launchClassOnTop(Activity_BookSet.class, bundle);
		}
	}

	@Override
	public boolean onResult(int reasonCode, int statusCode, Object seq, Object... cookies) {
		if (reasonCode == 100050) {
			if (statusCode == 0) {
				List list = (List) seq;
				showBanners(list);
			}
		} else {
			PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(currentTab);
			listView.onRefreshComplete();
			if (reasonCode == 100103) {
				if (statusCode == 0) {
					List booklist = (List) seq;
					long bid = (Long) cookies[0];
					int page = (Integer) cookies[1];
					String author = (String) cookies[2];
					showBookList(booklist, bid, page, author);
				} else {
					emptyView.setState(2, new String[0]);
				}
			} else if (reasonCode == 100104) {
				if (statusCode == 0) {
					appendBookList((List) seq);
				} else if (statusCode == Integer.MIN_VALUE) {// 没有更多数据
					if (emptyView.getVisibility() != View.VISIBLE) {
						Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					} else {
						emptyView.setState(0, new String[0]);
					}
				} else {
					if (emptyView.getVisibility() != View.VISIBLE) {
						Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					} else {
						emptyView.setState(2, new String[0]);
					}
				}
			} else if (reasonCode == 100105) {
				if (statusCode == 0) {
					List list = (List) seq;
					appendRecommends(list);
				} else if (statusCode == Integer.MIN_VALUE) {// 没有更多数据
					if (emptyView.getVisibility() != View.VISIBLE) {
						Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
					} else {
						emptyView.setState(0, new String[0]);
					}
				} else {
					if (emptyView.getVisibility() != View.VISIBLE) {
						Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
					} else {
						emptyView.setState(2, new String[0]);
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		requestBooks(false);
	}

	@Override
	public void onTabSelected(int newIndex, int oldIndex) {
		if (newIndex != oldIndex) {
			viewPager.setCurrentItem(newIndex);
		}
	}

	/**
	 * Null or empty pages are ignored. The first non-empty page creates the grid adapter on page
	 * 1. Later pages swap the regrouped rows into its controller and notify it, so the list shows
	 * every page received so far.
	 */
	private void appendBookList(List booklist) {
		if ((null != booklist) && (booklist.size() > 0)) {
			if (null == accumulatedItems) {
				accumulatedItems = new ArrayList();
			}

			accumulatedItems.addAll(booklist);

			PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(1);
			List items = BookGridAdapter.groupIntoRows(accumulatedItems);

			BookGridAdapter listAdapter = (BookGridAdapter) listView.getWrappedAdapter();
			if (null != listAdapter) {
				listAdapter.controller.items = items;
				listAdapter.notifyDataSetChanged();
			} else {
				DataAdapter dataAdapter = new DataAdapter(this, items);
				listAdapter = new BookGridAdapter(dataAdapter);
				listView.setAdapter(listAdapter);
			}
		}

	}

	/** 在不同的tab页，不同的书籍列表请求条件 */
	void requestBooks(boolean top) {
		// Tab 0 asks for recommendations by book id, page and author, and does not pass top. Tab 1
		// asks for the author's books and tab 2 for albums, each passing top. A currentTab outside
		// 0 to 2 sends nothing.
		if (currentTab == 0) {
			BookstoreClient.getInstance().getBookRecommends(bookId, page, author, this);
		} else if (currentTab == 1) {
			BookstoreClient.getInstance().getBooksByAuthor(author, top, this);
		} else if (currentTab == 2) {
			BookstoreClient.getInstance().getAlbums(bookId, page, top, this);
		}
	}

	/**
	 * Appends each further album page to the source of page 2's adapter, or creates that adapter
	 * for the first page. An empty page changes nothing.
	 */
	private void appendRecommends(List booklist) {
		if (booklist.size() > 0) {
			PullToRefreshListView listView = (PullToRefreshListView) pageViews.get(2);
			MultiTypeAdapter listAdapter = (MultiTypeAdapter) listView.getWrappedAdapter();
			if (null != listAdapter) {
				listAdapter.source.items.addAll(booklist);
				listAdapter.notifyDataSetChanged();

			} else {
				RecommendBookAdapter bookAdapter = new RecommendBookAdapter(this, this, booklist);
				listAdapter = new MultiTypeAdapter(bookAdapter, R.layout.book_recommend_list_item);
				listView.setAdapter(listAdapter);
			}
		}

	}

}
