/*
 * Shows three tabbed book lists, one per entry of tabTitles, under a header that holds a carousel
 * of banner covers. Each tab is a PullToRefreshListView kept in pages in tab order.
 * loadCurrentPage requests books for currentPage with one code per tab, and onResult maps the code
 * in arg[0] back to a page through indexForCode and appends the results. Banners are requested
 * separately through BookstoreClient and handled by showCarousel, which lays out overlapping cover
 * images. handleBackClick routes clicks on authors, banner covers, the search button and the empty
 * view.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookInfoHolder;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.config.BannerBook;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AutoNightImageView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.TextIndicator;
import com.ixlara.book.views.VerticalTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个“热门推荐”界面，包括“出版精品”、“出版新书”、“名家书库”
 */
public class Publish_BsHotbooks extends BookstoreCmccBase implements
		IndexChangeListener, OnTabSelectListener {
	private RelativeLayout headerLayout;
	private RelativeLayout imageContainer;
	private VerticalTextView carouselTitle;
	ViewPager viewPager;
	TextIndicator indicator;

	/**
	 * The three list pages, where the index equals the tab index. They are filled in onCreate
	 * before the pager adapter is built.
	 */
	List pages = new ArrayList(3);
	int currentPage = 0;
	/**
	 * This is the empty view of page 0 only, so its visibility reflects whether that page has
	 * items.
	 */
	NetRequestEmptyView emptyView;
	private final String[] tabTitles = {
	"出版精品", "出版新书", "名家书库", };

	/**
	 * Appends data to one page; null or empty data is ignored. The first batch creates the
	 * adapter, and later batches are added to adapter.source.items, which is reached through
	 * getWrappedAdapter.
	 */
	private void addItemsToPage(int pageIndex, List data) {
		if (data == null || data.size() <= 0)
			return;
		PullToRefreshListView page = (PullToRefreshListView) pages
				.get(pageIndex);
		MultiTypeAdapter adapter = (MultiTypeAdapter) page.getWrappedAdapter();
		if (adapter != null) {
			adapter.source.items.addAll(data);
			adapter.notifyDataSetChanged();
		} else {
			BookInfoHolder holder = new BookInfoHolder(this, data);
			holder.setClickListener(this);
			MultiTypeAdapter adapter1 = new MultiTypeAdapter(holder,
					R.layout.bs_general_list_book_item);
			page.setAdapter(adapter1);
		}
	}

	/**
	 * Adds one cover per banner of type 1 to imageContainer and skips all other banners. Null or
	 * empty data does nothing.
	 */
	private void showCarousel(List data) {
		if (data == null)
			return;
		int count = data.size();
		if (count <= 0)
			return;
		// Ids are id0 plus the banner's index in data, so skipped banners leave gaps. preId
		// carries the last placed id for the RIGHT_OF rule.
		final int id0 = 0x2710; // id of the first image view
		int preId = 0;
		int preferredWidth = getResources().getDimensionPixelSize(
				R.dimen.bs_image_preferredwidth);
		int preferredHeight = imageContainer.getHeight();

		// Odd-position covers are moved down by top and shrunk to the remaining height while
		// keeping the width ratio. For example, height 200, top 20 and preferredWidth 120 give
		// (200-20)*120/200 = 108. preferredHeight is the divisor, so the container must already
		// have a nonzero measured height.
		int top = UiUtils.dpToPxWithContext(this, 10);
		// 根据height来计算width,保持尺寸比例不变
		int smallWidth = (preferredHeight - top) * preferredWidth
				/ preferredHeight;

		// Negative left margins pull each cover over the one before it: 16dp at even positions and
		// 10dp at odd ones.
		int margin0 = UiUtils.dpToPxWithContext(this, 16) * -1;
		int margin1 = UiUtils.dpToPxWithContext(this, 10) * -1;

		for (int i = 0; i < count; ++i) {
			BannerBook book = (BannerBook) data.get(i);
			if (book.type != 1)
				continue;
			AutoNightImageView imageView = new AutoNightImageView(this);
			imageView.setId(id0 + i);
			imageView.setBackgroundResource(R.drawable.book_bg);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.default_book_cover);
			imageView.setTag(R.id.tag_first, book.coverUrl);
			imageView.setTag(R.id.bs_books_recommend_tag, book);
			imageView.setOnClickListener(this);
			// The cover URL is stored under tag_first and the default cover is set before the
			// loader is called.
			ImageLoader.getInstance().display(imageView,false);
			RelativeLayout.LayoutParams lp = null;

			// The parity of the data index decides the size: even positions get full width and
			// height, odd positions get smallWidth and start lower. The first cover placed has no
			// RIGHT_OF rule and sits at the left.
			if (i % 2 == 0) {
				lp = new RelativeLayout.LayoutParams(preferredWidth,
						RelativeLayout.LayoutParams.FILL_PARENT);
				if (preId > 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, preId);
					lp.leftMargin = margin0;
				}
			} else {
				lp = new RelativeLayout.LayoutParams(smallWidth
						, RelativeLayout.LayoutParams.FILL_PARENT);
				lp.topMargin = top;
				if (preId > 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, preId);
					lp.leftMargin = margin1;
				}
			}
			preId = imageView.getId();
			imageContainer.addView(imageView, lp);
		}
		// Reverses the drawing order. With children A, B and C, bringing C, then B, then A to the
		// front leaves A drawn last, so earlier covers lie on top of the ones to their right.
		for (int i = imageContainer.getChildCount() - 1; i >= 0; --i)
			imageContainer.getChildAt(i).bringToFront();
	}

	/**
	 * Maps a request code back to its page using the same three codes as loadCurrentPage; any
	 * other code falls to page 0.
	 */
	private int indexForCode(int dataType) {
		int index = 0;
		switch (dataType) {
		case 21509:
			index = 0;
			break;
		case 21510:
			index = 1;
			break;
		case 21511:
			index = 2;
			break;
		}
		return index;
	}

	/**
	 * One listener is shared by all three pages.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new HotbooksPublishItemClickListener(
			this);

	/**
	 * Hands headerLayout to the scrollable container with a HotbooksPublishPageView as its
	 * listener, so headerLayout must be looked up first.
	 */
	private void setupScrollLayout() {
		ScrollableLinearLayout container = (ScrollableLinearLayout) findViewById(R.id.bs_scontainer);
		container.setContent(headerLayout, true);
		HotbooksPublishPageView pageView = new HotbooksPublishPageView(this);
		container.setListener(pageView);
		container.setScrollEnabled(true);
		container.setRatios(0.1, 0.2);
		container.setAnimationDuration(400);
	}

	/**
	 * Requests the next batch for currentPage, passing the number of items its adapter already
	 * holds (0 before the first load); addItemsToPage appends the reply. A currentPage outside 0
	 * to 2 requests nothing.
	 */
	final void loadCurrentPage() {
		PullToRefreshListView page = (PullToRefreshListView) pages
				.get(currentPage);
		MultiTypeAdapter adapter = (MultiTypeAdapter) page.getWrappedAdapter();
		int count = adapter != null ? adapter.source.items.size() : 0;
		if (currentPage == 0) {
			BookstoreApi
					.getInstance()
					.requestRecommendById(21509, true, count, 0, this);
		} else if (currentPage == 1) {
			BookstoreApi
					.getInstance()
					.requestRecommendById(21510, true, count, 0, this);
		} else if (currentPage == 2) {
			BookstoreApi
					.getInstance()
					.requestRecommendById(21511, true, count, 0, this);
		}
	}

	private void registerObserver() {
		// The banner reply is expected under response code 100050, the only branch in onResult
		// that calls showCarousel.
		BookstoreClient.getInstance().loadBanners(5, this);
	}

	@Override
	public boolean onResult(int responseCode, int status, Object content,
			Object... arg) {
		if (responseCode == 100050) {
			if (status == 0)
				showCarousel((List) content);
		} else if (arg.length > 0) {
			// Every other reply must carry its request code in arg[0]; replies with no args are
			// ignored.
			int dataType = (Integer) arg[0];
			int index = indexForCode(dataType);
			PullToRefreshListView page = (PullToRefreshListView) pages
					.get(index);
			// The refresh spinner on the matching page is stopped on success and on failure alike.
			page.onRefreshComplete();
			// Status 0 appends content, Integer.MIN_VALUE means there is no more data, and any
			// other value is a failure. In both non-success cases a toast appears while the empty
			// view is hidden; otherwise the empty view is set to state 0 for no more data or state
			// 2 for failure.
			if (status == 0) {
				if (content != null) {
					addItemsToPage(index, (List) content);
				}
			} else if (status == Integer.MIN_VALUE) {
				// no more data
				if (emptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				else {
					emptyView.setState(0, new String[0]);
				}
			} else {
				if (emptyView.getVisibility() != View.VISIBLE)
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				else {
					emptyView.setState(2, new String[0]);
				}
			}
		}
		return true;
	}

	@Override
	public boolean handleBackClick(View view) {
		if (!super.handleBackClick(view)) {
			if (view == rightButton) {
				ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (view.getId() == R.id.author) {
				String title = ((TextView) view).getText().toString();
				Bundle args = new Bundle();
				args.putInt("bookorgtype", 3);
				args.putString("booktypename", title);
				ActivityStack.getInstance().launchClassOnTop(Cmcc_BsGeneralBooksList.class, args);
			} else if (view instanceof AutoNightImageView) {
				// handling recommended book event
				BannerBook banner = (BannerBook) view
						.getTag(R.id.bs_books_recommend_tag);
				// Only type 1 banners open the detail screen. They pass an MBookSimpleInfo built
				// from the banner fields and from_activityname -1.
				if (banner.type == 1) {
					BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
					info.bookId = banner.id;
					info.name = banner.name;
					info.author = banner.author;
					info.onlineType = banner.source;
					Bundle args = new Bundle();
					args.putParcelable("bookinfo", info);
					args.putInt("from_activityname", -1);
					ActivityStack.getInstance().launchClassOnTop(Ydx_BsBookDetail_v2.class, args);

				}
			} else if (view == emptyView) {
				// A retry from the empty view requests currentPage again.
				loadCurrentPage();
			}
		}
		return true;
	}

	@Override
	public void onIndexChanged(int currentIndex) {
		// A change reported by any page triggers a request for currentPage.
		loadCurrentPage();
	}

	@Override
	public void onTabSelected(int tabIndex, int currentIndex) {
		// A tab tap moves the pager only when it names a different page.
		if (tabIndex != currentIndex)
			viewPager.setCurrentItem(tabIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bs_hotbooks);
		TextView tv = (TextView) findViewById(R.id.bs_text);
		tv.setText("图书出版");

		emptyView = (NetRequestEmptyView) findViewById(R.id.nrsv);
		emptyView.setOnRetryListener(this);

		headerLayout = (RelativeLayout) findViewById(R.id.bs_bglimg);
		imageContainer = (RelativeLayout) findViewById(R.id.book_containor);
		carouselTitle = (VerticalTextView) findViewById(R.id.title_text);
		carouselTitle.setCompact(false);
		carouselTitle
				.setTextColor(ThemeResources.getInstance().palette[3]);
		carouselTitle.setText("经典轮播");
		// Builds one page per tab title. All pages share the same styling, use this as index
		// listener and share one item listener.
		for (int i = 0; i < tabTitles.length; ++i) {
			PullToRefreshListView page = (PullToRefreshListView) this
					.getLayoutInflater().inflate(
							R.layout.bs_pull_refresh_list_layout, null);
			page.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
			page.setDivider(null);
			int offset = UiUtils.dpToPxWithContext(this, 12);
			page.setDividerHeight(offset);
			offset = UiUtils.dpToPxWithContext(this, 8);
			page.setPadding(offset, 0, offset, 0);
			page.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			page.setIndexChangeListener(this);
			page.setOnItemClickListener(itemClickListener);
			pages.add(page);
		}

		currentPage = 0;
		// Only page 0 gets the empty view.
		ListView listView = (ListView) pages.get(currentPage);
		listView.setEmptyView(emptyView);
		// All pages must exist before the pager adapter is built from the list.
		BookPagerAdapter adapter = new BookPagerAdapter(pages);
		viewPager = (ViewPager) findViewById(R.id.bs_pager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new HotbooksPublishPageChangeListener(this));
		indicator = (TextIndicator) findViewById(R.id.bs_indicator_strip);
		indicator.setData(tabTitles, null, currentPage);
		indicator.setOnTabSelectListener(this);

		setupScrollLayout();
		initViews();
		// The first load for page 0 comes before the banner request.
		loadCurrentPage();
		registerObserver();
	}

}
