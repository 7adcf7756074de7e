/*
 * A book-search screen: a text box with a search-type radio group above a three-page pager of
 * tappable labels (hot tags, hot books, hot authors). requestCurrentPage asks BookstoreApi for the
 * selected page's data. onResult turns the reply into KeyValueItem lists, and fillPageWithItems
 * lays them out as wrapping rows inside that page's frame. Each frame calls back onFrameReady,
 * which re-runs the same row layout through arrangeChildren using the frame's measured height.
 * Clicks on the search button, the refresh bar or a label reach handleBackClick, which opens a
 * search result screen or a book detail screen.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.KeyValueItem;
import com.ixlara.book.bookstore.PairCounter;
import com.ixlara.book.cache.ReadLogUploader;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.FrameLayoutCallback;
import com.ixlara.book.views.MyFrameLayout;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.TextIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as tab listener for the indicator and as frame callback for the three pager pages, so both
 * kinds of event return to this activity.
 */
public class Cmcc_BsGoSearch extends BookstoreCmccBase implements
		OnTabSelectListener, FrameLayoutCallback {

	private static int  smallTextSize;
	private static int  largeTextSize;

	/**
	 * 0 when launched with a "transfersearchkey" extra, otherwise 1; it selects the starting tab
	 * and pager page.
	 */
	private int initialTab = 0;
	private final String[] tabNames = { "热门标签", "热门书籍", "热门作者" };

	private ViewPager viewPager;

	/**
	 * One frame per tab, in tab order, so a tab index is also a page index. requestCurrentPage
	 * treats a frame with no children as not yet loaded.
	 */
	private MyFrameLayout[] pageLayouts;

	EditText searchInput;

	private ProgressBar progressBar;
	private ImageView loadingIcon;
	private TextView titleView;

	private RadioGroup searchTypeGroup;
	private View searchBar;
	private ImageView searchButton;
	private LinearLayout refreshLayout;

	/**
	 * Theme changes recolour the search input and title and reapply the search bar background.
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();
		searchInput.setTextColor(this.getResources().getColor(R.color.custom_edit_text_color));
		searchInput.setHintTextColor(this.getResources().getColor(R.color.custom_edit_text_hint_color));
		searchBar.setBackgroundResource(R.drawable.edit_bg);
		// Setting a background resource can replace a view's padding with the drawable's, so the
		// padding is zeroed again afterwards.
		searchBar.setPadding(0, 0, 0, 0);

		titleView.setTextColor(ThemeResources.getInstance().palette[3]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置视图
		setContentView(R.layout.cmcc_bsgosearch);
		// The keyboard stays hidden on entry and the window pans rather than resizes when it
		// opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Each label fades in while sliding down from one of its own heights above, over 100 ms.
		// With a delay of 0.2, each child starts 0.2 × 100 = 20 ms after the previous one.
		AnimationSet  set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		layoutAnimation = new LayoutAnimationController(set, 0.2f);
		smallTextSize = 14;
		largeTextSize = 24;
		// 查看如字符串内容，并判断是从哪一个入口进来的
		String transferKey = this.getIntent().getStringExtra(
				"transfersearchkey");

		// A transferred key means the screen was opened to search at once, so it starts on the
		// first tab rather than the second.
		if (transferKey != null) {
			initialTab = 0;
		} else {
			initialTab = 1;
		}

		((TextView) this.findViewById(R.id.logo)).setText("我要找书");

		random = new Random();

		searchBar = (View) this.findViewById(R.id.search_bar);
		searchInput = (EditText) this.findViewById(R.id.search_input);
		searchInput.setSelectAllOnFocus(true);
		searchButton = (ImageView) this.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		if (transferKey != null) {
			searchInput.setText(transferKey);
		}

		searchTypeGroup = (RadioGroup) this.findViewById(R.id.search_type);

		searchTypeGroup
				.setOnCheckedChangeListener(new SearchTypeListener(this));
		// All radio buttons take the theme colour, then the third one is checked as the default
		// search type.
		int childCount = searchTypeGroup.getChildCount();
		for (int i = 0; i < childCount; i++)
			((RadioButton) searchTypeGroup.getChildAt(i))
					.setTextColor(ThemeResources.getInstance().palette[2]);

		((RadioButton) searchTypeGroup.getChildAt(2))
				.setChecked(true);

		progressBar = (ProgressBar) this.findViewById(R.id.page_progress);
		titleView = (TextView) this.findViewById(R.id.page_refresh_title_text);
		loadingIcon = (ImageView) this.findViewById(R.id.page_refresh_title_icon);

		refreshLayout = (LinearLayout) this.findViewById(R.id.page_refresh_title);
		refreshLayout.setOnClickListener(this);

		tabIndicator = (TextIndicator) this.findViewById(R.id.tab_indicator);
		tabIndicator.setData(tabNames, null, initialTab);
		tabIndicator.setOnTabSelectListener(this);

		viewPager = (ViewPager) this.findViewById(R.id.container);
		List<View> pageViews = new ArrayList<View>(tabNames.length);

		// All three pages come from the same panel layout and differ only in the labels filled in
		// later.
		pageLayouts = new MyFrameLayout[3];

		View page = this.getLayoutInflater().inflate(R.layout.search_hotkeys_panel, null);
		pageLayouts[0] = (MyFrameLayout) page;
		pageLayouts[0].setCallback(this);
		pageViews.add(page);

		page = this.getLayoutInflater().inflate(R.layout.search_hotkeys_panel, null);
		pageLayouts[1] = (MyFrameLayout) page;
		pageLayouts[1].setCallback(this);
		pageViews.add(page);

		page = this.getLayoutInflater().inflate(R.layout.search_hotkeys_panel, null);
		pageLayouts[2] = (MyFrameLayout) page;
		pageLayouts[2].setCallback(this);
		pageViews.add(page);

		BookPagerAdapter adapter = new BookPagerAdapter(pageViews);

		viewPager = (ViewPager) this.findViewById(R.id.container);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GoSearchPageChangeListener(this));
		viewPager.setCurrentItem(initialTab);
		initViews();
		rightButton.setVisibility(View.INVISIBLE);
		// With a transferred key, an all-type search result screen is opened right away, on top of
		// this one.
		if (transferKey != null) {
			openSearchResult(transferKey, 3);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The counter is reset only when the activity is going away, not on an ordinary pause.
		if (this.isFinishing()) {
			PairCounter.reset();
		}
	}

	// type: 1 by book name, 2 by author, 3 all
	private void openSearchResult(String key, int type) {
		// The chosen key is echoed into the input box, so label and voice searches also show the
		// key there.
		searchInput.setText(key);

		// The log type swaps the first two search types. For example, type 2 (author) logs 1, type
		// 1 (name) logs 2, and type 3 logs 0.
		int statType = 0;

		if (type == 2) {
			statType = 1;
		} else if (type == 1) {
			statType = 2;
		}

		ReadLogUploader.queryBooksByKeyword(statType, key);
		// /// 位置信息
		int[] location = new int[2];
		// The screen y of the search button's top, plus its height and 10 dp, is sent on. For
		// example, top 200 px, height 48 px and 10 dp = 20 px give 268.
		searchButton.getLocationOnScreen(location);
		int popHeight = searchButton.getHeight()
				+ UiUtils.dpToPxWithContext(this, 10);

		Intent intent = new Intent(this, Cmcc_BsSearchResult.class);
		intent.putExtra("default_intent_key", type);
		intent.putExtra("default_intent_key2", key);
		intent.putExtra("default_intent_key3", location[1]
				+ popHeight);
		startActivity(intent);
	}

	private Random random;

	private LayoutAnimationController layoutAnimation;

	/**
	 * Lays out labels left to right and wraps to a new row when the next one would pass maxWidth.
	 * An empty list returns before anything is cleared, so the page keeps its old labels.
	 */
	private void fillPageWithItems(List<KeyValueItem> items, int pageIdx) {
		int childCount, xPos;
		KeyValueItem item;

		childCount = items.size();
		if (childCount <= 0) {
			return;
		}
		FrameLayout currentLayout = pageLayouts[pageIdx];

		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Old labels are removed first, so each child index equals its item index. The row-justify
		// pass below relies on that.
		currentLayout.removeAllViews();

		int xPad = UiUtils.dpToPxWithContext(this, 9.333333f);
		int margin = UiUtils.dpToPxWithContext(this, 10);
		int vPos = UiUtils.dpToPxWithContext(this, 10);
		int xGap = UiUtils.dpToPxWithContext(this, 20);
		// The usable right edge is the screen width minus one margin, not the frame width.
		int maxWidth = this.getResources().getDisplayMetrics().widthPixels
				- margin;
		int pageHeight = currentLayout.getHeight();
		// Row height is 50 or 44 dp in portrait and 44 or 40 dp in landscape, the larger value on
		// large screens.
		int lineSpace = isPortrait ? (DeviceEnvironment.isLargeScreen() ? UiUtils
				.dpToPxWithContext(this, 50) : UiUtils
				.dpToPxWithContext(this, 44)) : (DeviceEnvironment
				.isLargeScreen() ? UiUtils.dpToPxWithContext(this, 44)
				: UiUtils.dpToPxWithContext(this, 40));
		TextView itemText;

		FrameLayout.LayoutParams params;
		int curLeft = margin;
		int lastLineIdx = 0;

		for (int i = 0; i < childCount; i++) {
			item = items.get(i);
			itemText = new TextView(this);
			itemText.setSingleLine(true);
			itemText.setClickable(true);

			itemText.setOnClickListener(this);

			// Only items with an extra get a tag. Book labels carry their book here, which
			// handleBackClick reads back.
			if (item.extra != null) {
				itemText.setTag(item.extra);
			}

			itemText.setGravity(Gravity.CENTER);
			// one of two label backgrounds at random
			itemText.setBackgroundResource(random.nextInt(10000) % 2 + R.drawable.tagtext_bg_press);

			// Horizontal padding is in dp, but the 8 top and bottom are raw pixels.
			itemText.setPadding(xPad, 8, xPad, 8);
			itemText.setText(item.key);
			itemText.setTextColor(Color.WHITE);
			itemText.setTextSize(16);

			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT | Gravity.TOP;

			// 哦，这里使用了paint来计算文字的宽度。
			xPos = xPad * 2 + (int) Math.ceil(itemText.getPaint().measureText(item.key));

			// A label fits the row if its right edge stays within maxWidth. For example, with
			// curLeft 900, width 200 and maxWidth 1060, 1100 is too wide and the label wraps.
			if (curLeft + xPos <= maxWidth) {

				params.leftMargin = curLeft;
				curLeft += xPos;
				curLeft += xGap;
				params.topMargin = vPos;
			} else {
				// spread the previous line's labels over the free width and pin its last label to the right
				if (i - 1 - lastLineIdx > 0) {
					// Free space is maxWidth plus two margins minus curLeft, divided by the
					// previous row's label count minus one. For example, labels 0–3 with curLeft
					// 940, maxWidth 1060 and margin 20 give (1100 − 940) / 3 = 53. Label 1 moves
					// 53 px, label 2 moves 106 px, label 0 stays put and label 3 is pinned right.
					int stepX = (maxWidth + (margin << 1) - curLeft)
							/ ((i - 1) - lastLineIdx);
					if (stepX > 0) {
						FrameLayout.LayoutParams ps;
						for (int c = lastLineIdx + 1, iLim = i - 1; c < iLim; ++c) {
							View tempV = currentLayout.getChildAt(c);
							ps = (FrameLayout.LayoutParams) tempV.getLayoutParams();
							ps.leftMargin += (c - lastLineIdx) * stepX;
							tempV.setLayoutParams(ps);
						}
						View tempV = currentLayout.getChildAt(i - 1);
						ps = (FrameLayout.LayoutParams) tempV.getLayoutParams();
						ps.gravity = Gravity.TOP | Gravity.RIGHT;
						ps.rightMargin = margin;
						tempV.setLayoutParams(ps);
					}
				}
				// The label that did not fit starts the new row, at the left margin one row height
				// lower.
				lastLineIdx = i;

				vPos += lineSpace;
				params.leftMargin = margin;
				params.topMargin = vPos;
				// / 意思是离到下一个标签的距离，
				curLeft = margin + xPos + xGap;
			}
			// 限制高度：
			if (vPos + lineSpace > pageHeight) {
				// Rows that would pass the page bottom are hidden but still added, keeping indices
				// aligned. If the frame has no height yet, every label is hidden here, and
				// arrangeChildren can show them again.
				itemText.setVisibility(View.GONE);
			}
			currentLayout.addView(itemText, params);
		}
		// The controller is assigned here and plays when the frame next lays out its children.
		currentLayout.setLayoutAnimation(this.layoutAnimation);
	}

	/**
	 * Repeats fillPageWithItems' row layout on the children already in the frame, using its
	 * measured height. It stops at the first label whose row does not fit.
	 */
	private void arrangeChildren(boolean isPortrait, FrameLayout frame) {
		int xPad = UiUtils.dpToPxWithContext(this, 9.333333f);
		int curLeft = UiUtils.dpToPxWithContext(this, 10);
		int gap = UiUtils.dpToPxWithContext(this, 20);
		int maxWidth = this.getResources().getDisplayMetrics().widthPixels
				- curLeft;
		int pageHeight = frame.getHeight();

		int yPos;
		int pageHeight2 = frame.getMeasuredHeight();

		int lineSpace = isPortrait ? (DeviceEnvironment.isLargeScreen() ? UiUtils
				.dpToPxWithContext(this, 50) : UiUtils
				.dpToPxWithContext(this, 44)) : (DeviceEnvironment
				.isLargeScreen() ? UiUtils.dpToPxWithContext(this, 44)
				: UiUtils.dpToPxWithContext(this, 40));
		TextView child;
		FrameLayout.LayoutParams params;
		int padding = curLeft;
		int xPos;
		int childCnt = frame.getChildCount();
		if (childCnt > 0) {
			yPos = UiUtils.dpToPxWithContext(this, 10);
			int lastLineIdx = 0;
			for (int i = 0; i < childCnt; i++) {
				child = (TextView) frame.getChildAt(i);
				params = (FrameLayout.LayoutParams) child.getLayoutParams();

				params.gravity = Gravity.LEFT | Gravity.TOP;

				xPos = xPad * 2 + (int) Math.ceil(child.getPaint().measureText(
						child.getText().toString()));
				if (curLeft + xPos <= maxWidth) {

					params.leftMargin = curLeft;
					curLeft += xPos;
					curLeft += gap;
					params.topMargin = yPos;
				} else {
					if (i - 1 - lastLineIdx > 0) {
						int stepX = (maxWidth + (padding << 1) - curLeft)
								/ ((i - 1) - lastLineIdx);
						if (stepX > 0) {
							FrameLayout.LayoutParams ps;
							for (int c = lastLineIdx + 1, iLim = i - 1; c < iLim; ++c) {
								View tempV = frame.getChildAt(c);
								ps = (FrameLayout.LayoutParams) tempV.getLayoutParams();
								ps.leftMargin += (c - lastLineIdx) * stepX;
								tempV.setLayoutParams(ps);
							}
							View tempV = frame.getChildAt(i - 1);
							ps = (FrameLayout.LayoutParams) tempV.getLayoutParams();
							ps.gravity = Gravity.TOP | Gravity.RIGHT;
							ps.rightMargin = padding;
							tempV.setLayoutParams(ps);
						}
					}
					lastLineIdx = i;
					yPos += lineSpace;

					// The wrapped label sits at the left padding, and curLeft moves past it plus
					// the gap.
					params.leftMargin = curLeft = padding;
					params.topMargin = yPos;
					curLeft += xPos + gap;
				}
				// The first label that overflows is hidden and the loop ends. Labels after it keep
				// whatever visibility they had before.
				if (yPos + lineSpace > pageHeight2) {
					child.setVisibility(View.GONE);
					break;
				} else {
					child.setVisibility(View.VISIBLE);
					child.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Loads the selected page only when a refresh is asked for or the page is still empty, so
	 * switching back to a filled tab sends no request.
	 */
	void requestCurrentPage(boolean refresh) {
		int currentIdx = tabIndicator.getSelectedIndex();
		if (refresh||pageLayouts[currentIdx].getChildCount() <= 0) {
			// The progress bar replaces the refresh icon until onResult or reload swaps them back.
			loadingIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if (currentIdx == 0) {
				BookstoreApi.getInstance().requestByCode(
						405, Cmcc_BsGoSearch.this);
			} else if (currentIdx == 2) {
				BookstoreApi.getInstance().requestByCode(
						406,
						Cmcc_BsGoSearch.this);
			} else if (currentIdx == 1) {
				// 首次从头取, "换一批" 取下一批 (偏移由 BookstoreApi 记住, 再次进入本页也从头开始)
				BookstoreApi.getInstance().requestRecByType(
						17, refresh,
						Cmcc_BsGoSearch.this);
			}
		}
	}

	@Override
	public void onFrameReady(FrameLayout frame) {
		this.arrangeChildren(
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
				frame);
	}

	/**
	 * Every reply ends the loading state. Only replies the base class does not handle are routed
	 * to a page by result code, and the method returns true in every case.
	 */
	@Override
	public boolean onResult(int code, int op, Object data, Object... args) {
		progressBar.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);

		if (!super.onResult(code, op, data)) {
			if (code == 405) {

				this.fillPageWithItems((List<KeyValueItem>)data,
						0);
			} else if (code == 406) {
				this.fillPageWithItems((List<KeyValueItem>) data,
						2);
			} else if (code == 28) {
				// Book results become labels that show the book name and keep the book as extra,
				// then fill page 1.
				List<MBookSimpleInfo> bookList = (List<MBookSimpleInfo>) data;
				int len = bookList.size();
				List<KeyValueItem> items=new ArrayList<KeyValueItem>(len);
				KeyValueItem item;
				MBookSimpleInfo book;
				for (int i = 0; i < len; i++) {
					book = bookList.get(i);
					item = new KeyValueItem();
					item.key = book.name;
					item.extra = book;
					items.add(item);
				}
				this.fillPageWithItems(items,1);
			}
		}
		return true;
	}

	/**
	 * Handles every click this activity listens to. The base class gets the first chance, and the
	 * method returns true in every case.
	 */
	@Override
	public boolean handleBackClick(View v) {
		if (!super.handleBackClick(v)) {
			String key;

			if (v == searchButton) {
				key = searchInput.getText().toString();

				// An empty key opens nothing. The checked radio id picks search type 1, 2 or 3.
				if (key.length() > 0) {

					switch (searchTypeGroup.getCheckedRadioButtonId()) {
					case R.id.search_by_name:
						openSearchResult(key, 1);
						break;
					case R.id.search_by_author:
						openSearchResult(key, 2);
						break;
					case R.id.search_by_all:
						openSearchResult(key, 3);
						break;
					}
				}
			} else if (v == refreshLayout) {
				// The refresh bar reloads the current page even when it already has labels.
				requestCurrentPage(true);
			} else if (v instanceof TextView) {
				key = ((TextView) v).getText().toString();
				// What a label does depends on the selected tab: tab 0 searches all types, tab 2
				// searches by author, and tab 1 opens the book detail.
				int currentIdx = tabIndicator.getSelectedIndex();
				if (currentIdx == 0) {
					openSearchResult(key, 3);
				} else if (currentIdx == 2) {
					openSearchResult(key, 2);
				} else if (currentIdx == 1) {
					
					// The tag is null unless the label was built from an item with an extra, so
					// such labels do nothing.
					Object data = v.getTag();
					if (data != null) {
						MBookSimpleInfo simpleInfo = (MBookSimpleInfo) data;
						Bundle extras = new Bundle();
						extras.putParcelable("bookinfo",
								simpleInfo);
						extras.putInt("from_activityname",
								3);
						ActivityStack.getInstance().launchClassOnTop(
								Ydx_BsBookDetail_v2.class, extras);

					}
					
				}
			}
		}
		return true;
	}

	/**
	 * A retry re-sends the failed request by its code and shows the progress bar again.
	 */
	@Override
	protected void reload(int retryApi) {
		super.reload(retryApi);
		loadingIcon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		BookstoreApi.getInstance().requestByCode(retryApi, this);
	}

	/**
	 * The tab indicator's selected index is the single source for which page is current in
	 * requests and clicks.
	 */
	TextIndicator tabIndicator;

	@Override
	public void onTabSelected(int newIndex, int oldIndex) {
		// Reselecting the current tab does not move the pager.
		if (newIndex != oldIndex) {
			viewPager.setCurrentItem(newIndex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with request code 1 are read, as speech-recognition text. The
		// first non-empty match is searched across all types.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			List<String> texts = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (texts != null && texts.size() > 0) {
				String key = texts.get(0);
				if (key.length() > 0) {
					openSearchResult(key, 3);
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
