/*
 * Shows a three-tab bookstore screen: each tab is a pull-to-refresh list in a ViewPager, above
 * which sits a row of overlapping banner covers. onCreate inflates the three lists and wires the
 * pager and tab indicator, then requests the first page of tab 0 and the banner list. Responses
 * arrive in onResult, which sends banner data to showBanner and list data to the matching page,
 * found from the category id in args[0] through categoryToIndex and showPageData. Paging state
 * lives in the adapters: loadCurrentPage uses the current item count as the next request offset,
 * and showPageData appends each batch.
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
import com.ixlara.book.adapter.BookInfoHolder;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.activityManager.ActivityStack;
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

public class Cmcc_BsHotbooks extends BookstoreCmccBase implements IndexChangeListener, OnTabSelectListener {

    private RelativeLayout imageContainer;
    private RelativeLayout rankLayout;
    private VerticalTextView verticalText;
    /**
     * Holds one PullToRefreshListView per tab title, in tab order; indexes from categoryToIndex
     * and currentPage are used directly into it.
     */
    List pageViews = new ArrayList<>(3);

    NetRequestEmptyView emptyView;

    /**
     * Index of the tab whose list loadCurrentPage requests; it starts at 0 here, and the pager is
     * given a page-change listener that holds this activity.
     */
    int currentPage = 0;
    TextIndicator indicator;
    ViewPager viewPager;

    private final String[] tabTitles = {"男生小说", "女生小说", "热门新书"};

    private AdapterView.OnItemClickListener itemClickListener = new HotBooksItemClickListener(this);

    /**
     * Appends a batch to the page at categoryIndex and creates the adapter on the first batch.
     * Null or empty batches are ignored, so the page keeps its previous rows and the indicator
     * stays hidden.
     */
    private void showPageData(int categoryIndex, List books) {
        if (books == null || books.size() <= 0) {
            return;
        }

        // 请求到数据才显示tab
        if (categoryIndex == 0) {
            indicator.setVisibility(View.VISIBLE);
            // setupScrollLayout guards itself, so calling it on every tab-0 batch configures the
            // header only once.
            setupScrollLayout();
        }

        PullToRefreshListView pageView = (PullToRefreshListView) pageViews.get(categoryIndex);
        MultiTypeAdapter typeAdapter = (MultiTypeAdapter) pageView.getWrappedAdapter();
        // An existing adapter means earlier batches were shown; adding to its items keeps the
        // offset computed in loadCurrentPage equal to the number of rows loaded so far.
        if (typeAdapter != null) {
            typeAdapter.source.items.addAll(books);
            typeAdapter.notifyDataSetChanged();
        } else {
            BookInfoHolder source = new BookInfoHolder(this, books);
            source.setClickListener(this);
            MultiTypeAdapter adapter = new MultiTypeAdapter(source, R.layout.book_store_one_book_multi_rows);
            pageView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the banner row from scratch. Only entries with type 1 become views, alternating
     * full-size items with smaller items pushed down. Each view is placed to the right of the
     * previous one with a negative left margin, so neighbours overlap.
     */
    private void showBanner(List ratios) {
        if (ratios == null) {
            return;
        }

        int count = ratios.size();
        if (count <= 0) {
            return;
        }
        // Clearing first lets a repeated banner response replace the row instead of adding to it.
        imageContainer.removeAllViews();
        int viewId = 0;
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.hotbook_recommend_width);
        int containerHeight = imageContainer.getHeight();
        int topOffset = UiUtils.dpToPxWithContext(this, 10.0F);
        // odd items are shifted down and scaled to keep the same aspect ratio
        int smallItemWidth = (containerHeight - topOffset) * itemWidth / containerHeight;
        int firstBaselineMargin = UiUtils.dpToPxWithContext(this, 16.0F) * -1;
        int secondBaselineMargin = UiUtils.dpToPxWithContext(this, 10.0F) * -1;

        RelativeLayout.LayoutParams params;
        for (int i = 0; i < count; ++i) {
            BannerBook bannerBook = (BannerBook) ratios.get(i);
            // 目前只处理类型为1的情况
            if (bannerBook.type != 1) {
                continue;
            }
            AutoNightImageView bookView = new AutoNightImageView(this);
            // Ids follow the list index from 10000, so each view gets a distinct positive id that
            // the next view can reference through RIGHT_OF.
            bookView.setId(i + 10000);
            bookView.setBackgroundResource(R.drawable.store_image_frame);
            bookView.setScaleType(ImageView.ScaleType.FIT_XY);
            bookView.setImageResource(R.drawable.bookstore_book_cover_default);
            bookView.setTag(R.id.tag_first, bannerBook.imageUrl);
            bookView.setTag(R.id.item_of_array, bannerBook);
            bookView.setOnClickListener(this);
            ImageLoader.getInstance().display(bookView, false);
            // Parity follows the list index, not the number of views added, so a skipped entry of
            // another type changes which later items are large or small.
            if (i % 2 == 0) {
                params = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                // viewId is still 0 for the first view added, which therefore stays at the
                // container's left edge with no margin.
                if (viewId > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, viewId);
                    params.leftMargin = firstBaselineMargin;
                }
            } else {
                params = new RelativeLayout.LayoutParams(smallItemWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.topMargin = topOffset;
                if (viewId > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, viewId);
                    params.leftMargin = secondBaselineMargin;
                }
            }
            viewId = bookView.getId();
            imageContainer.addView(bookView, params);
        }
        // Walking backwards and bringing each child to the front reverses the drawing order:
        // children A, B, C become C, B, A, so earlier covers are drawn over the later ones they
        // overlap.
        for (int i = imageContainer.getChildCount() - 1; i >= 0; --i) {
            imageContainer.getChildAt(i).bringToFront();
        }
    }

    /**
     * Maps a recommend category id back to its tab index; any id other than the two listed,
     * including the one requested for tab 0, gives 0.
     */
    private int categoryToIndex(int id) {
        int result = 0;
        switch (id) {
            case 2122: // 女生小说
                result = 1;
                break;
            case 2127: // 热门新书
                result = 2;
                break;
            default:
                break;
        }
        return result;
    }

    private void setupScrollLayout() {
        ScrollableLinearLayout headerPager = (ScrollableLinearLayout) findViewById(R.id.top_header);
        // A null scroll target means the header has not been configured yet, so this block runs
        // only once.
        if (headerPager.getScrollTarget() == null) {
            headerPager.setContent(rankLayout, true);
            headerPager.setListener(new HotBooksPageView(this));
            headerPager.setScrollEnabled(true);
            headerPager.setRatios(0.1, 0.2);
            headerPager.setAnimationDuration(400);
        }
    }

    /**
     * Requests the next batch for currentPage, using the row count of its adapter as the offset: a
     * tab with 20 loaded rows asks from position 20, and a tab with no adapter asks from 0. The id
     * sent for each tab is the one categoryToIndex maps back in onResult.
     */
    final void loadCurrentPage() {
        int position = 0;
        PullToRefreshListView view = (PullToRefreshListView) pageViews.get(currentPage);
        MultiTypeAdapter adapter = (MultiTypeAdapter) view.getWrappedAdapter();
        if (adapter != null) {
            position = adapter.source.items.size();
        }

        if (currentPage == 0) {
            BookstoreApi.getInstance().requestRecommendById(2121, true, position, 0, this);
        } else if (currentPage == 1) {
            BookstoreApi.getInstance().requestRecommendById(2122, true, position, 0, this);
        } else if (currentPage == 2) {
            BookstoreApi.getInstance().requestRecommendById(2127, true, position, 0, this);
        }
    }

    private void requestBannerData() {
        BookstoreClient.getInstance().loadBanners(2, this);
    }

    @Override
    public boolean onResult(int method, int result, Object data, Object... args) {
        // Banner failures are ignored, which leaves any banner row built earlier in place.
        if (method == 100050) {
            if (result == 0) {
                showBanner((List) data);
            }
        } else {
            // Without a category id in args the response cannot be matched to a page and is
            // dropped.
            if (args.length > 0) {
                int categoryId = (Integer) args[0];
                categoryId = categoryToIndex(categoryId);
                PullToRefreshListView pageView = (PullToRefreshListView) pageViews.get(categoryId);
                // The refresh indicator is stopped before the result is checked, so it also ends
                // on failure.
                pageView.onRefreshComplete();

                if (result != 0) {
                    // Integer.MIN_VALUE is treated as the end of the list and puts a visible empty
                    // view in state 0; other failures put it in state 2. When the empty view is
                    // not visible, a toast is shown instead.
                    if (result != Integer.MIN_VALUE) {
                        if (emptyView.getVisibility() != View.VISIBLE) {
                            Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                        } else {
                            emptyView.setState(2);
                        }
                    } else {
                        if (emptyView.getVisibility() != View.VISIBLE) {
                            Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                        } else {
                            emptyView.setState(0);
                        }
                    }
                } else {
                    if (data != null) {
                        showPageData(categoryId, (List) data);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean handleBackClick(final View view) {
        // Clicks are handled here only for views the base class did not consume, and the method
        // always reports the click as handled.
        if (!super.handleBackClick(view)) {
            if (view == rightButton) {
                ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
            } else if (view.getId() == R.id.author) {
                TextView tv = (TextView) view;
                String tag = tv.getText().toString();
                Bundle bd = new Bundle();
                bd.putInt("bookorgtype", 3);
                bd.putString("booktypename", tag);
                ActivityStack.getInstance().launchClassOnTop(Ydx_BsGeneralBooksList.class, bd);
            } else if (view instanceof AutoNightImageView) {
                // showBanner attached this entry as a tag; only type-1 entries are opened, the
                // same type showBanner creates views for.
                BannerBook book = (BannerBook) view.getTag(R.id.item_of_array);
                if (book.type == 1) {
                    BookMeta.MBookSimpleInfo bookSimpleInfo = new BookMeta.MBookSimpleInfo();
                    bookSimpleInfo.name = book.name;
                    bookSimpleInfo.author = book.author;
                    bookSimpleInfo.coverUrl = book.coverUrl;
                    bookSimpleInfo.bookId = book.id;
                    bookSimpleInfo.onlineType = book.source;
                    Bundle args = new Bundle();
                    args.putParcelable("bookinfo", bookSimpleInfo);
                    args.putInt("from_activityname", -1);
                    ActivityStack.getInstance().launchClassOnTop(Ydx_BsBookDetail_v2.class, args);
                }
            } else if (view == emptyView) {
                // A retry from the empty view reloads the current tab from its current offset.
                loadCurrentPage();
            }
        }
        return true;
    }

    @Override
    public void onIndexChanged(int index) {
        // Loads the next batch of the current tab each time the list reports an index change.
        loadCurrentPage();

    }

    @Override
    public void onTabSelected(int newIndex, int oldIndex) {
        if (newIndex != oldIndex) {
            // Moving the pager keeps it in step with the tapped tab; equal indexes are skipped.
            viewPager.setCurrentItem(newIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_book_store_pager_scroll);

        // Title bar
        ((TextView) findViewById(R.id.title_bar_text)).setText(getString(R.string.griditem_1));

        emptyView = (NetRequestEmptyView) findViewById(R.id.empty_layout);
        emptyView.setOnRetryListener(this);

        rankLayout = (RelativeLayout) findViewById(R.id.fragment_book_store_scroll_rank);

        imageContainer = (RelativeLayout) findViewById(R.id.fragment_book_store_scroll_recommend_ad);
        verticalText = (VerticalTextView) findViewById(R.id.fragment_book_store_scroll_recommend_text);
        verticalText.setCompact(false);
        verticalText.setTextColor(ThemeResources.getInstance().palette[3]);
        verticalText.setText("经典轮播");

        // One list is built per title, so the list count and the tab count stay equal.
        for (int i = 0; i < tabTitles.length; ++i) {
            PullToRefreshListView pullView = (PullToRefreshListView) getLayoutInflater().inflate(R.layout.lv, null);
            pullView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
            pullView.setDivider(null);
            pullView.setDividerHeight(UiUtils.dpToPxWithContext(this, 12.0F));
            pullView.setPadding(UiUtils.dpToPxWithContext(this, 8.0F), 0,
                    UiUtils.dpToPxWithContext(this, 8.0F), 0);
            pullView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            pullView.setIndexChangeListener(this);
            pullView.setOnItemClickListener(itemClickListener);
            pageViews.add(pullView);
        }

        // Only the first tab's list gets the empty view, so its visibility, which onResult checks,
        // follows tab 0 alone.
        this.currentPage = 0;

        // set empty view
        ((ListView) pageViews.get(this.currentPage)).setEmptyView(emptyView);

        // init ViewPager
        BookPagerAdapter pagerAdapter = new BookPagerAdapter(pageViews);
        viewPager = (ViewPager) findViewById(R.id.book_top_scrollable);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(this.currentPage);
        viewPager.setOnPageChangeListener(new HotBooksPageChangeListener(this));

        // init indicator
        indicator = (TextIndicator) findViewById(R.id.book_top_indicator);
        // The indicator stays hidden until showPageData receives the first non-empty batch for tab
        // 0.
        indicator.setVisibility(View.GONE);
        indicator.setData(tabTitles, null, this.currentPage);
        indicator.setOnTabSelectListener(this);

        initViews();
        // The first page request is sent after all views exist, because its response writes into
        // pageViews, the indicator and the header.
        loadCurrentPage();

        // The banner list is requested separately, and onResult tells its response apart by the
        // method code.
        requestBannerData();
    }
}
