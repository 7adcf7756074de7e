/*
 * Shows up to three category tabs of curated books, each backed by a list in a ViewPager that
 * stays hidden until categories arrive. onCreate builds three lists and requests the default
 * selection with id -1. The first successful response carries the category list in args[0].
 * initCategories builds the tabs once from that list, and showBooks stores the books on the
 * current category and fills or replaces the visible list. The empty view's retry requests the
 * current tab again.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.NaviListAdapter;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.ChapterInfo;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.TextIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Cmcc_BsOriginalBooks extends BookstoreCmccBase implements OnTabSelectListener {
    private ViewPager viewPager;
    TextIndicator indicator;
    NetRequestEmptyView emptyView;

    /**
     * Filled once by initCategories and never rebuilt; each entry keeps its category id in count
     * and, once loaded, its books in items.
     */
    private List categories;
    List pageViews = new ArrayList<>(3);

    int currentPage = 0;

    /**
     * Builds tab titles from at most the first three maps, one per prepared list, and only on the
     * first call. Example: with five categories the tabs show the first three names; with none,
     * categories stays null and the pager stays hidden.
     */
    private void initCategories(List values) {
        if (categories != null) {
            return;
        }

        int count = 0;
        if (values != null) {
            count = values.size();
        }
        if (count <= 0) {
            return;
        }

        count = (count > 3) ? 3 : count;
        categories = new ArrayList<>();
        List<String> names = new ArrayList<>(count);
        Map c;
        ChapterInfo book;
        for (int i = 0; i < count; ++i) {
            c = (Map) values.get(i);
            book = new ChapterInfo();
            book.name = (String) c.get("name");
            // The category id is kept in count; the retry path later passes it to requestBooks.
            book.count = (Integer) c.get("id");
            categories.add(book);
            names.add(book.name);
        }
        String[] titles = new String[count];
        names.toArray(titles);
        indicator.setData(titles, null, this.currentPage);
        indicator.setOnTabSelectListener(this);

        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Each response replaces the current page's rows, because the adapter's items are cleared
     * before the new batch is added.
     */
    private void showBooks(List books) {
        if (books == null || books.size() <= 0) {
            return;
        }

        // 设置数据
        ChapterInfo chapter = currentCategory();
        // currentCategory is null until initCategories has run, so books that arrive before any
        // category list are dropped.
        if (chapter == null) {
            return;
        }
        chapter.items = books;

        // 查找视图
        ListView pageView = (ListView) pageViews.get(currentPage);
        NaviListAdapter adapter = (NaviListAdapter) pageView.getAdapter();
        if (adapter == null) {
            DataAdapter dataAdapter = new DataAdapter(this, books);
            dataAdapter.payload = " 小编手札 ";
            dataAdapter.viewType = MNaviFragmentAbstract.TYPE_EDITOR_NOTES;

            adapter = new NaviListAdapter(dataAdapter);
            pageView.setAdapter(adapter);
        } else {
            List data = adapter.source.items;
            data.clear();
            data.addAll(books);
            adapter.notifyDataSetChanged();
        }
    }

    void requestBooks(int id) {
        BookstoreApi.getInstance().requestSynthesize(id, 2, true, 10, false, this);
    }

    final ChapterInfo currentCategory() {
        // Indexes by currentPage, which must stay below the number of categories built.
        return categories == null ? null : (ChapterInfo) categories.get(currentPage);
    }

    @Override
    public boolean onResult(int method, int result, Object data, Object... args) {
        // Any failure, including one after a retry, puts the empty view in state 2.
        if (result != 0) {
            emptyView.setState(2);
        } else {
            if (args.length > 0 && data != null) {
                initCategories((List) args[0]);
                showBooks((List) data);
            }
        }
        return true;
    }

    @Override
    public boolean handleBackClick(View view) {
        if (!super.handleBackClick(view)) {
            if (view == rightButton) {
                ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
            } else if (view == emptyView) {
                // The first tab reloads the default selection with -1; other tabs send a request
                // only while their category has no books stored yet.
                if (currentPage == 0) {
                    requestBooks(-1);
                } else {
                    ChapterInfo chapter = currentCategory();
                    if (chapter != null && chapter.items == null) {
                        requestBooks(chapter.count);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void reload(int position) {
        super.reload(position);
    }

    @Override
    public void onTabSelected(int newIndex, int oldIndex) {
        if (newIndex != oldIndex) {
            viewPager.setCurrentItem(newIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_book_store_original_book);

        // Title bar
        ((TextView) findViewById(R.id.title_bar_text)).setText(getString(R.string.griditem_1));

        emptyView = (NetRequestEmptyView) findViewById(R.id.empty_layout);
        emptyView.setOnRetryListener(this);

        for (int i = 0; i < 3; ++i) {
            ListView listView = (ListView) getLayoutInflater().inflate(R.layout.editor_need, null);
            listView.setBackgroundResource(R.drawable.bookrec_generalbg);
            listView.setDividerHeight(UiUtils.dpToPxWithContext(this, 20.0F));
            pageViews.add(listView);
        }

        this.currentPage = 0;

        // set empty view
        ((ListView) pageViews.get(this.currentPage)).setEmptyView(emptyView);

        // init ViewPager
        BookPagerAdapter pagerAdapter = new BookPagerAdapter(pageViews);
        viewPager = (ViewPager) findViewById(R.id.book_top_scrollable);
        // Hidden until initCategories shows it, once tab titles exist.
        viewPager.setVisibility(View.GONE);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(this.currentPage);
        viewPager.setOnPageChangeListener(new OriginalBooksPageChangeListener(this));

        // init indicator
        indicator = (TextIndicator) findViewById(R.id.book_top_indicator);

        initViews();

        requestBooks(-1);
    }
}
