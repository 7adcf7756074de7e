/*
 * Bookstore screen that sizes its tab text to the display, wires the title bar buttons and five
 * tabs, applies theme drawables and then asks BookstoreApi for data with itself as the callback.
 * The answer arrives in onResult: a non-zero code puts the empty view into state 2, while success
 * configures the scroll layout once and fills the list through showComments. Clicks either open
 * other activities or reload after a retry. Two of the tabs first expand the scroll layout and
 * only open their activity on a later tap.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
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
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.NaviListAdapter;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.ScrollableLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书店
 */
public class BookStore extends BaseActivity implements View.OnClickListener, ResultCallback {
    
    /**
     * Configured lazily by initScrollLayout on the first successful result, not in onCreate.
     */
    ScrollableLinearLayout scrollLayout;
    ListView listView;
    private ImageView backButton;
    private ImageView searchButton;
    
    private View titleBar;
    private NetRequestEmptyView emptyView;
    
    /**
     * Raw map from full category names to two-character short forms, filled once by the static
     * initializer below.
     */
    public static Map categoryAliases;
        
    // 页面布局相关
    private int textSize;
    
    static {
        categoryAliases = new HashMap();
        categoryAliases.put("现代言情", "现言");
        categoryAliases.put("古装言情", "古言");
        categoryAliases.put("幻想言情", "幻言");
        categoryAliases.put("言情小说", "言情");
        categoryAliases.put("穿越幻想", "穿越");
        categoryAliases.put("浪漫青春", "青春");
        categoryAliases.put("现代都市", "都市");
        categoryAliases.put("玄幻奇幻", "玄幻");
        categoryAliases.put("武侠仙侠", "武侠");
        categoryAliases.put("游戏竞技", "游戏");
        categoryAliases.put("官场职场", "官场");
        categoryAliases.put("历史军事", "军事");
        categoryAliases.put("灵异悬疑", "悬疑");
        categoryAliases.put("名著传记", "传记");
        categoryAliases.put("科幻小说", "科幻");
        categoryAliases.put("影视剧本", "影视");
        categoryAliases.put("时尚生活", "生活");
        categoryAliases.put("经管励志", "经管");
        categoryAliases.put("社科科普", "社科");
        categoryAliases.put("短篇小品", "短篇");
        categoryAliases.put("教育教辅", "教辅");
    }
    
    /**
     * Default only; onCreate overwrites it with 16 or 18 before applyTheme reads it.
     */
    public BookStore() {
        textSize = 16;
    }

    /**
     * Null or empty input does nothing, so the list keeps what it showed before. The first call
     * builds a DataAdapter in the comment view type, wraps it in a NaviListAdapter and sets it on
     * the list. Later calls clear and refill that adapter's own item list in place and then notify
     * it. The cast is sound because this method is the only code shown that sets the list adapter.
     */
    private void showComments(List items) {
        if (items != null && items.size() > 0) {
            NaviListAdapter adapter;
            adapter = (NaviListAdapter) listView.getAdapter();
            if (adapter == null) {
                DataAdapter da = new DataAdapter(this, items);
                da.payload = " 书友点评 ";
                da.viewType = MNaviFragmentAbstract.VIEW_TYPE_COMMENT;
                adapter = new NaviListAdapter(da);
                listView.setAdapter(adapter);
            } else {
                List source = adapter.source.items;
                source.clear();
                source.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fixed-argument request whose answer comes back through onResult; it is called from onCreate
     * and again when the empty view is tapped to retry.
     */
    private void loadBookList() {
        BookstoreApi.getInstance().requestSynthesize(-1, 1, true, 10, false,
                this);
    }
    
    private void initScrollLayout() {
    	// A null scroll target marks the layout as not yet configured. The check stops later
    	// successful reloads from setting the listener and animation values again. The first child
    	// becomes the scrollable content.
    	if (scrollLayout.getScrollTarget() == null) {
    		scrollLayout.setListener(new StoreViewProvider(this));
    		scrollLayout.setPanelOrientation(10);
    		scrollLayout.setScrollEnabled(true);
    		scrollLayout.setContent(scrollLayout.getChildAt(0), true);
    		
    		scrollLayout.setPeekRatio(0.5);
    		scrollLayout.setRatios(0.1, 0.2);
    		scrollLayout.setAnimationDuration(400);
    	}
    }

    private LinearLayout tabs;

    /**
     * Must run before applyTheme, which reads the tabs field.
     */
    private void initTabs() {
        tabs = (LinearLayout) findViewById(R.id.tabs);
        tabs.findViewById(R.id.reading_list).setOnClickListener(this);
        
        tabs.findViewById(R.id.book_corner).setOnClickListener(this);
        tabs.findViewById(R.id.reader_sale).setOnClickListener(this);
        
        tabs.findViewById(R.id.cmcc_store).setOnClickListener(this);
        tabs.findViewById(R.id.publish_store).setOnClickListener(this);
    }
    
    @Override
    public void applyTheme() {
        // Each view takes a drawable chosen by index from ThemeResources. The tab loop expects
        // views tagged "1" to "5", each a RelativeLayout whose second child is a TextView; for
        // example, i = 0 looks up tag "1".
        getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));
        titleBar.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
        backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
        backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));
        searchButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(34, false));
        searchButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(40, false));
        
        // 文字大小
        for (int i = 0; i < 5; i++) {
            RelativeLayout item = (RelativeLayout) tabs.findViewWithTag(String.valueOf(i + 1));
            TextView text = (TextView) item.getChildAt(1);
            text.setTextSize(textSize);
        }
        // The adapter is null until the first successful load, so the list is only redrawn once it
        // has rows.
        NaviListAdapter adapter = (NaviListAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onResult(int id, int code, Object result, Object... arg) {
        // Only results with id 412 are handled. Any other id is ignored, yet true is still
        // returned. On code 0 the result is cast to List.
        if (id == 412) {
            if (code != 0) {
                emptyView.setState(2);
            } else {
                initScrollLayout();
                showComments((List)result);
            }
        }
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Below 320 dpi the size stays 16. Otherwise the longer screen side decides: 720x1280
        // gives 1280, so 18, while 480x800 gives 800, so 16.
        if (DeviceEnvironment.getDisplayMetrics2().densityDpi < 320) {
            textSize = 16;
        } else {        
            int width = (int) DeviceEnvironment.getDisplayMetrics2().widthPixels;
            int length = Math.max(DeviceEnvironment.getDisplayMetrics2().heightPixels, width);
            if (length < 1000) {
                textSize = 16;
            } else {
                textSize = 18;
            }
        }
        
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.bookstore);
        
        titleBar = findViewById(R.id.titlebar);
        
        backButton = (ImageView) titleBar.findViewById(R.id.btn_bubble);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        
        searchButton = (ImageView) titleBar.findViewById(R.id.btn_return);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
       
        //        滚动控件布局
        scrollLayout = (ScrollableLinearLayout) findViewById(R.id.scroll_base);
   
        //        后面的所有内容view
        listView = (ListView) findViewById(R.id.booklist_list);
        // The empty view reports retries to this activity; onClick recognises it by identity and
        // reloads. As the list's empty view, it shows while the list has no items.
        emptyView = (NetRequestEmptyView) findViewById(R.id.empty);
        emptyView.setOnRetryListener(this);
        listView.setEmptyView(emptyView);
    
        TextView titleStore = (TextView) titleBar.findViewById(R.id.title_text);
        titleStore.setText("书友互助　兴趣阅读");
        titleStore.setTextColor(ThemeResources.getInstance().palette[0]);
        
        // Tabs must exist before applyTheme walks them; the load starts last, once every view it
        // touches is in place.
        initTabs();
        applyTheme();
        loadBookList();
    }

    @Override
    public void onClick(View v) {
        
        // Tab views are matched by id first, then the title buttons and empty view are matched by
        // object identity.
        int id = v.getId();
        
        if (id == R.id.reading_list) {
            startActivity(new Intent(this, BookVane.class));
        } else if (id == R.id.book_corner) {
            ActivityStack.getInstance().startNewOnTop(Cmcc_BsReadingList.class);
        } else if (id == R.id.reader_sale) {
            ActivityStack.getInstance().startNewOnTop(Cmcc_BsDiscount.class);
        } else if (id == R.id.cmcc_store) {
            // When the layout is collapsed, the first tap expands it and scrolls the list to the
            // top; a tap while it is expanded opens the store.
            if (scrollLayout.isExpanded()) {
                ActivityStack.getInstance().startNewOnTop(BottomTabCmccStore.class);
            } else {
                scrollLayout.setExpanded(true);
                listView.setSelection(0);
            }
        } else if (id == R.id.publish_store) {
            // Same two-step behaviour as the previous tab, opening the other store.
            if (scrollLayout.isExpanded()) {
                ActivityStack.getInstance().startNewOnTop(BottomTabPublishStore.class);
            } else {
                scrollLayout.setExpanded(true);
                listView.setSelection(0);
            }
        } else if (v == backButton) {
            finish();
        } else if (v == searchButton) { //跳搜索界面
            ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
        } else if (v == emptyView) {
            loadBookList();
        }
    }
}
