/*
 * Runs a bookstore screen made of a banner gallery, three tabs, a list of sub-categories and a
 * list of books, all filled from asynchronous store requests. onCreate finds and styles the views
 * and sizes the gallery for the current orientation. It then starts a request for the tab list and
 * loads the banners, showing cached banners first. Replies come back through onResult, keyed by
 * request id: banners go to showBooks, category lists to showCategories, and a book page is
 * attached to the selected sub-item before selectCategory redraws it. The selected tab indexes the
 * shared categories list, and each tab's ChapterInfo remembers its chosen sub-item in depth, so
 * switching back to a tab restores the earlier choice without a new request.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookListAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.ImageAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.adapter.UnderlineTextHolder;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.BannerBook;
import com.ixlara.book.config.ChapterInfo;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.model.TaskMessage;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.CustomTab;
import com.ixlara.book.views.MyGallery;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.NumberIndicator;
import com.ixlara.book.views.PageSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own click, result and tab-change listener, so every reply and click lands on this
 * one instance and changes the shared fields below.
 */
public class BookVane extends BaseActivity implements View.OnClickListener,
        ResultCallback, PageSelectListener {
    
    // 标题栏
    private ImageView backButton;
    private ImageView searchButton;
    
    // 标签控件
    private CustomTab tabBar;
    /**
     * Strip whose background color follows the selected tab in onItemChanged.
     */
    private View indicatorBar;
    
    // 轮播图部分
    private View galleryContainer;
    /**
     * Caption over the banners, set to the current banner's tag by updateIndicator.
     */
    private TextView titleText;
    private MyGallery gallery;
    private NumberIndicator indicator;
    
    //    次级目录 和 books列表
    private ListView categoryList;
    private ListView bookList;
    
    /**
     * The book list shows this whenever it has no rows. selectCategory puts it in state 1 while a
     * page loads, and onResult puts it in state 2 after a failed request. Clicking it retries
     * through onClick.
     */
    private NetRequestEmptyView emptyView;
    
    //    目录
    private List categories;
    
    //    标题栏
    private View titleBar;
    private List itemViews = new ArrayList();
    /**
     * Built by selectCategory as the tab name, a dash and the sub-item title; reset to null first
     * so an early return leaves no stale title.
     */
    private String currentTitle;
    
    // 页面布局相关
    private int selectedIndex;
    /**
     * Starts at -1 so the first real orientation always differs; onConfigurationChanged compares
     * against it to skip a relayout when nothing changed.
     */
    private int orientation;
    
    private Random random;
    
    public BookVane() {
        selectedIndex = 0;
        orientation = -1;
        
        // The fixed seed makes the sequence of random banner picks in onResume the same for every
        // new instance.
        random = new Random(2013);
    }
    
    /**
     * Records the orientation and sizes the banner gallery for it. In landscape the banner area is
     * hidden, auto-scroll stops and items are 320 by 93.33 dp. In portrait it shows and scrolls,
     * the width stays -1, and the height is the screen width minus 74 dp, times 140/480. For
     * example, a 1080 px screen where 74 dp comes to 222 px gives (1080-222)*140/480 = 250 px. The
     * multiply runs before the integer divide so the fraction is not lost early.
     */
    private void applyLayout(int newOrientation, boolean updateImages) {
        this.orientation = newOrientation;
        int iw = -1;
        int ih = -1;
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            galleryContainer.setVisibility(View.GONE);
            gallery.stopAutoScroll();
            iw = UiUtils.dpToPxWithContext(this, 320f);
            ih = UiUtils.dpToPxWithContext(this, 93.33f);
        } else {
            galleryContainer.setVisibility(View.VISIBLE);
            gallery.startAutoScroll();
            
            ih = (DeviceEnvironment.getDisplayMetrics2().widthPixels
                    - UiUtils.dpToPx(74))
                    * 140 / 480;
        }
        
        //        设置轮播图高度
        RelativeLayout v = (RelativeLayout) findViewById(R.id.launch_banner_image_list_container);
        // The new height is written into the container's existing params object rather than passed
        // back through setLayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.height = ih;
        
        //        布局
        gallery.setItemSize(iw, ih);
        
        // Only a rotation passes true, because onCreate runs this before any banner adapter
        // exists. The gallery is flagged with setForceUpdate before the adapter notifies.
        if (updateImages) {
            ImageAdapter ga = (ImageAdapter) gallery.getAdapter();
            if (ga != null) {
                gallery.setForceUpdate(true);
                ga.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Turns banner records into TaskMessage items for the gallery and indicator. A null or empty
     * list leaves the current banners untouched, so an empty reply never blanks cached ones. The
     * fourth constructor argument depends on type: type 1 passes id as it is, type 4 casts id to
     * int, and every other type passes url instead.
     */
    private void showBooks(List books) {        
        if (books != null){
            int size = books.size();
            if (size > 0) {
                indicator.setCount(size, -1);
                
                List source = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    BannerBook banner = (BannerBook) books.get(i);
                    TaskMessage task;
                    if (banner.type == 1) {
                    	task = new TaskMessage(
                                banner.type,
                                banner.name,
                                banner.imageUrl,
                                banner.id);
                    } else if (banner.type == 4) {
	                    task = new TaskMessage(
	                            banner.type,
	                            banner.name,
	                            banner.imageUrl,
	                            (int) banner.id);
                    } else {
                        task = new TaskMessage(
                                banner.type,
                                banner.name,
                                banner.imageUrl,
                                banner.url);
                    }
                    // Copies the fields the constructor does not take; tag becomes the caption
                    // that updateIndicator shows.
                    task.timestamp = banner.timestamp;
                    task.tag = banner.title;
                    task.flags = banner.subType;
                    task.priority = banner.priority;
                    source.add(task);
                }
                
                // The first call creates the adapter. Later calls, such as a network reply after
                // cached banners, replace its items in place so the gallery keeps one adapter.
                ImageAdapter adapter = (ImageAdapter) gallery.getAdapter();
                if (adapter == null) {
                    ImageAdapter ga = new ImageAdapter(this, source);
                    gallery.setAdapter(ga);
                } else {
                    adapter.items.clear();
                    adapter.items.addAll(source);
                    adapter.notifyDataSetChanged();
                }
                
                // Opens on index 2 when there are at least three banners, otherwise on the first:
                // 5 banners select 2, 2 banners select 0.
                gallery.setSelection(size > 2 ? 2 : 0);
            }
        }
    }
    
    /**
     * Handles a category reply, where categories holds the sub-items of the currently selected
     * tab. When params is given, it supplies one ChapterInfo per tab holding a name and an id.
     * showCategories then builds the left list from the sub-item titles, restores the tab's
     * remembered depth and opens that entry. loadBooks calls it with null params to redraw from
     * data it already has.
     */
    private void showCategories(List categories, List params) {
        if (categories != null && categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
                    
            if (this.categories == null) {
                this.categories = new ArrayList();
            }                
            
            // 写入或更新目录
            if (params != null) {
                for (int i = 0, si = params.size(); i < si; i++) {
                    Map item = (Map) params.get(i);
                    ChapterInfo chapter = new ChapterInfo();
                    chapter.name = (String) item.get("name");
                    // The id is kept in count and later passed to loadBooks as that tab's request
                    // flag.
                    chapter.count = (Integer) item.get("id");
                    this.categories.add(chapter);
                }
            }
            
            ChapterInfo selected = getSelectedCategory();
            // Attaching the sub-items to the tab lets a later switch back redraw without a
            // request.
            selected.items = categories;
            selectedIndex = selected.depth;            
            int size = selected.items.size();
            List items = new ArrayList();
            for (int i = 0; i < size; i++) {
                BookListInfo meta = (BookListInfo) selected.items.get(i);
                items.add(new ItemInfo(meta.sortType, meta.title, -1));
            }
            UnderlineTextHolder holder = new UnderlineTextHolder(this, items);
            MultiTypeAdapter adapter = new MultiTypeAdapter(
                    holder,
                    R.layout.category_item);
            adapter.setSelectedPosition(selectedIndex);
            categoryList.setAdapter(adapter);
            categoryList.setSelection(selectedIndex);
            
            selectCategory(selectedIndex);
        }
    }
    
    /**
     * Fills the current tab, preferring sub-items already attached to its ChapterInfo, and only
     * requests from the store when there are none. The flag -1 is used before any tabs are known
     * and skips clearing. Any other flag hides the category list and empties the book rows so old
     * content does not stay on screen until the reply arrives.
     */
    private void loadBooks(int chargermentFlag) {
        if (this.categories != null) {
            ChapterInfo selected = getSelectedCategory();
            if (selected.items != null) {
                showCategories(selected.items, null);
                return;
            }
        }
        
        if (chargermentFlag != -1){
            categoryList.setVisibility(View.GONE);
            BookListAdapter adapter = (BookListAdapter) bookList.getAdapter();
            if (adapter != null) {
                adapter.source.items = null;
                adapter.notifyDataSetChanged();
            }
        }
        BookstoreApi.getInstance().requestSynthesize(chargermentFlag, 0, false,
                20, false, this);
    }
    
    /**
     * Requests up to 30 books for one sub-item, keyed by its sortType. The id 413 branch of
     * onResult is the one that stores a book page on the selected sub-item.
     */
    private void loadBookPage(int guide_mark) {
        //        请求电子书列表
    	BookstoreApi.getInstance().requestRecommendById(guide_mark, false, 0, 30, this);
    }
    
    /**
     * Tab positions double as indexes into categories, so these three labels must stay in the same
     * order as the tab entries received in showCategories.
     */
    private void initTabs() {
        String[] labels = { "综合", "分类", "品牌" };
        int[] images = { R.drawable.t_strategy, R.drawable.t_category,
                R.drawable.t_brand };
        tabBar.populate(labels, images, 0, 0, true);
    }
    
    /**
     * Moves the indicator to a banner and shows that banner's tag as the caption. It reads the
     * gallery adapter directly, so it may only run once banners are loaded, which onResume checks
     * with the gallery count.
     */
    final void updateIndicator(int index) {
        indicator.setSelectedIndex(index);
        ImageAdapter adapter = (ImageAdapter) gallery.getAdapter();
        TaskMessage banner = (TaskMessage) adapter.getItem(index);
        titleText.setText(banner.tag);
    }
    
    /**
     * Shows cached banners right away, then asks for fresh ones. The id 100050 branch of onResult
     * saves and shows the banner reply.
     */
    private void loadData() {
        List books = LocalBookData.loadBanners();
        if (books != null) {
            showBooks(books);
        }
        
        BookstoreClient.getInstance().loadBanners(9, this);
    }
    
    /**
     * Switches the current tab to sub-item index. It returns early with currentTitle left null
     * when there is no tab, no sub-items, or the index is out of range. Otherwise it records the
     * index, highlights the row, and then either shows the cached books or clears the list, shows
     * the loading state and fetches a page.
     */
    final void selectCategory(int index) {
        currentTitle = null;
        
        ChapterInfo selected = getSelectedCategory();
        if (selected == null){
            return;
        }
        List items = selected.items;
        
        if (items == null || index >= items.size()) {
            return;
        }
        

        currentTitle = selected.name;
        currentTitle += "-";
        // depth is what onResult and showCategories read back, so it is set here before the page
        // request goes out.
        selected.depth = index;
        selectedIndex = index;
        MultiTypeAdapter adapter = (MultiTypeAdapter) categoryList.getAdapter();
        adapter.setSelectedPosition(selectedIndex);
        adapter.notifyDataSetChanged();
        
        BookListInfo meta = (BookListInfo) items.get(index);
        currentTitle += meta.title;
        
        // A sub-item without books has not been fetched yet; after the fetch, onResult calls back
        // into this method and takes the other branch.
        if (meta.items == null || meta.items.size() <= 0) {
            emptyView.setState(1);
            
            BookListAdapter bookAdapter = (BookListAdapter) bookList.getAdapter();
            if (bookAdapter != null) {
                bookAdapter.source.items = null;
                bookAdapter.notifyDataSetChanged();
            }
            
            loadBookPage(meta.sortType);
        } else {
            // Groups the books using the current tab index; the result seeds a new adapter or
            // replaces the rows of the existing one.
            List bookListData = BookListAdapter.groupLeadingItems(meta.items, tabBar.getSelected());
            
            BookListAdapter adapter1 = (BookListAdapter) bookList.getAdapter();
            if (adapter1 == null) {
                DataAdapter da = new DataAdapter(this, bookListData);
                da.payload = " 风向标注 ";
                adapter1 = new BookListAdapter(da);
                bookList.setAdapter(adapter1);
            } else {
                adapter1.source.items = bookListData;
                adapter1.notifyDataSetChanged();
            }
            // Returns to the top so a newly chosen sub-item does not open at the previous list's
            // scroll offset.
            bookList.setSelection(0);
        }
    }

    private void bindListeners() {
        categoryList.setOnItemClickListener(new BookVaneItemClickListener(this));
        gallery.setOnItemClickListener(new BookVaneItemClickListener2(this));
        gallery.setOnItemSelectedListener(new BookVaneSelectListener(this));
    }

    /**
     * Returns the current tab's ChapterInfo, or null before any categories arrive; the tab index
     * is used directly as the list index.
     */
    private ChapterInfo getSelectedCategory() {
        ChapterInfo c = null;
        if (categories == null){
            c = null;
        } else {
            int index = tabBar.getSelected();
            c = (ChapterInfo) categories.get(index);
        }
        return c;
    }
    
    @Override
    public void applyTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));
        titleBar.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
        titleText.setTextColor(0xffffffff);
        indicator.setColors(0xffffffff, 0xffe67168);
        
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            final View item = (View) itemViews.get(i);
            item.setVisibility(View.GONE);
        }
        
        backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
        backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));
        
        //        tab 分类
        size = tabBar.getCount();
        for (int i = 0; i < size; i++) {
            LinearLayout item = (LinearLayout) tabBar.getChildAt(i);
            item.setBackgroundResource(R.drawable.tab_color_1 + i);
            ((TextView) item.findViewById(R.id.custom_tab_item_text)).setTextColor(0xffffffff);
        }
        
        bookList.invalidateViews();
        categoryList.invalidateViews();
    }
    
    @Override
    public void onItemChanged(int selected, int previous) {
        if (selected != previous) {
            if (selected == 0) {
                indicatorBar.setBackgroundColor(-8160299);
            } else if (selected == 1) {
                indicatorBar.setBackgroundColor(-10447658);
            } else if (selected == 2) {
                indicatorBar.setBackgroundColor(-10703443);
            }
            
            if (categories != null) {
                ChapterInfo c = (ChapterInfo) categories.get(selected);
                loadBooks(c.count);
            }
        }
    }
    
    @Override
    public boolean onResult(int id, int code, Object result, Object... args) {
        if (code != 0) {
            if (id != 100050) {
                emptyView.setState(2);
            }
        } else {
            if (id == 100050) {
                LocalBookData.saveBanners((List) result);
                showBooks((List) result);
            } else if (id == 412) {
                showCategories((List) result, (List) args[0]);
            } else if (id == 413) {
                ChapterInfo selected = getSelectedCategory();
                if (selected != null && selected.items != null) {
                    // selected.depth was set by selectCategory just before it asked for this page.
                    BookListInfo info = (BookListInfo) selected.items.get(selected.depth);
                    info.items = (List) result;
                    selectCategory(selected.depth);
                }
            }
        }
        return true;
    }
    
    @Override
    public void onRefresh() {

    }
    
    @Override
    public void onClick(View v) {
        
        if (v == backButton) {
            finish();
        } else if (v == searchButton) {
            ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
        } else if (v instanceof TextView || v instanceof ImageView) {
            BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) v.getTag(R.id.iv_item_logo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bookinfo", info);

            Intent i = new Intent(this, Ydx_BsBookDetail_v2.class);
            i.putExtras(bundle);
            startActivity(i);
        } else if (v == emptyView) {
            if (this.categories != null) {
                int index = tabBar.getSelected();
                ChapterInfo c = (ChapterInfo) categories.get(index);
                
                loadBooks(c.count);
            } else {
                loadBooks(-1);
            }
        } else if (R.id.launch_banner_image_list_container == v.getId()){
            Intent i = new Intent(this, Cmcc_BsRankingBooks.class);
        	i.putExtra("default_intent_key", true);
        	this.startActivity(i); 
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        int precede = newConfig.orientation;
        if (orientation != precede) {
            applyLayout(precede, true);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.book_vane);
        
        titleBar = findViewById(R.id.titlebar);
        
        backButton = (ImageView) titleBar.findViewById(R.id.btn_bubble);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        searchButton = (ImageView) titleBar.findViewById(R.id.btn_return);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.INVISIBLE);

//        分类目录
        categoryList = (ListView) findViewById(R.id.booklist_list);
        categoryList.setVisibility(View.GONE);
        
//        具体书籍
        bookList = (ListView) findViewById(R.id.details);
        emptyView = (NetRequestEmptyView) findViewById(R.id.empty);
        emptyView.setOnRetryListener(this);
        bookList.setEmptyView(emptyView);
                        
//        轮播图
        galleryContainer = findViewById(R.id.title);
        RelativeLayout git = (RelativeLayout) findViewById(R.id.launch_banner_image_list_container);
        git.setOnClickListener(this);
        
        tabBar = (CustomTab) findViewById(R.id.tab_bar);
        tabBar.setListener(this);

        indicatorBar = findViewById(R.id.indicatorBar);
        titleText = (TextView) findViewById(R.id.launch_banner_title_text);
        gallery = (MyGallery) findViewById(R.id.launch_banner_image_list);
        indicator = (NumberIndicator) findViewById(R.id.launch_banner_indicator);
        
        TextView titleStore = (TextView) titleBar.findViewById(R.id.title_text);
        titleStore.setText("阅读风向　把握流行");
        titleStore.setTextColor(ThemeResources.getInstance().palette[0]);
        
        initTabs();
        
        // 风格设定
        applyTheme();
        
        bindListeners();
        
        // false because no banner adapter exists yet.
        applyLayout(getResources().getConfiguration().orientation, false);
        //        加载数据
        loadBooks(-1);
        loadData();
    }
    
    @Override
    public void onPause() {
        super.onPause();        
        // Auto-scroll stops while the screen is hidden; applyLayout is where it starts, in
        // portrait.
        gallery.stopAutoScroll();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        int count = gallery.getCount();
        if (count > 0) {
            // Picks a random banner on each resume, e.g. with 5 banners nextInt(5) gives 0 to 4.
            // The caption is updated before the gallery moves to that banner.
            int index = random.nextInt(count);
            updateIndicator(index);
            gallery.setSelection(index);
        }
    }
}
