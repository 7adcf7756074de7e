/*
 * Tab-group activity that hosts four bookstore list screens as embedded activities in a TabHost.
 * onCreate sets the plugin-enabled flag from the traffic-saving preference and the network type,
 * then builds the tabs. It starts on the tab given by the intent extra "default_intent_key",
 * themes the indicators through onInit, and installs its own click listener on each indicator.
 * Each indicator carries its tab index as a tag, which onClick reads to switch tabs. Destroying
 * the activity releases BookstoreApi.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.lang.reflect.Field;

public class BottomTabCmccStore extends BaseActivityGroup implements
        View.OnClickListener {

    public TabHost tabHost;
    private int currentTab = 0;
    /**
     * The tab constants equal both the indicator tags and the order in which the tabs are added,
     * so a tag is also a valid TabHost index.
     */
    public static int TAB_ORIGINAL = 0;
    public static int TAB_HOT = 1;
    public static int TAB_ALL_BOARDS = 2;
    public static int TAB_CATEGORY = 3;
    /**
     * Set to the current activity in onCreate.
     */
    private static BottomTabCmccStore instance;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_tabgroup);

        // When traffic saving is on (the default), plugins are enabled only when getNetworkType
        // returns 3 or 1. When it is off, they are always enabled.
        if (LocalBookData.getPrefBoolean("savetraffic", true)) {
            int vNetType = UiUtils.getNetworkType();
            PluginManager.getInstance().enabled = (vNetType == 3)
                    || (vNetType == 1);
            DebugLog.debug("++++++++BottomTabCmccStore vIsWifi = "
                    + PluginManager.getInstance().enabled);
        } else {
            PluginManager.getInstance().enabled = true;
        }
        // Starting tab from the intent, falling back to TAB_ORIGINAL.
        currentTab = getIntent().getIntExtra("default_intent_key", TAB_ORIGINAL);

        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup(getLocalActivityManager());
        tabHost.getTabWidget().setDividerDrawable(null); // divider line
        // Sets TabHost's private mCurrentTab to -2 before adding tabs. addTab auto-selects the
        // first tab only while mCurrentTab is -1, so this stops tab 0's activity from launching
        // before the real starting tab is chosen. A failure is only logged.
        Field field;
        try {
            field = tabHost.getClass().getDeclaredField("mCurrentTab");
            field.setAccessible(true);
            field.setInt(tabHost, -2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TabHost.TabSpec spec0 = tabHost.newTabSpec("0");
        View v0 = getLayoutInflater()
                .inflate(R.layout.tab_indicator_theme, null);
        v0.setTag(TAB_ORIGINAL); // bind tab id
        ((TextView) v0.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_original);
        spec0.setIndicator(v0);
        spec0.setContent(new Intent(this, Cmcc_BsOriginalBooks.class));
        tabHost.addTab(spec0);

        TabHost.TabSpec spec1 = tabHost.newTabSpec("1");
        View v1 = getLayoutInflater()
                .inflate(R.layout.tab_indicator_theme, null);
        v1.setTag(TAB_HOT); // bind tab id
        ((TextView) v1.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_top);
        spec1.setIndicator(v1);
        spec1.setContent(new Intent(this, Cmcc_BsHotbooks.class));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("2");
        View v2 = getLayoutInflater()
                .inflate(R.layout.tab_indicator_theme, null);
        v2.setTag(TAB_ALL_BOARDS); // bind tab id
        ((TextView) v2.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_board);
        spec2.setIndicator(v2);
        spec2.setContent(new Intent(this, Cmcc_BsAllBoards.class));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("3");
        View v3 = getLayoutInflater()
                .inflate(R.layout.tab_indicator_theme, null);
        v3.setTag(TAB_CATEGORY); // bind tab id
        ((TextView) v3.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_classification);
        spec3.setIndicator(v3);
        spec3.setContent(new Intent(this, Cmcc_BsBookCategory.class));
        tabHost.addTab(spec3);

        // setCurrentTab returns early when the index equals mCurrentTab, so mCurrentTab is moved
        // to a different valid index first. For example, a currentTab of 0 stores 1, so
        // setCurrentTab(0) performs the switch.
        try {
            field = tabHost.getClass().getDeclaredField("mCurrentTab");
            field.setAccessible(true);
            if (currentTab == 0) {
                field.setInt(tabHost, 1);
            } else {
                field.setInt(tabHost, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabHost.setCurrentTab(currentTab);
        // Applies theme drawables and colours to the tab bar and indicators.
        onInit();
        int num = tabHost.getTabWidget().getChildCount();

        // Replaces TabHost's own indicator click handling, so every tab change goes through
        // onClick.
        for (int i = 0; i < num; i++) {
            tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onInit() {
        findViewById(android.R.id.tabs).setBackgroundDrawable(
                ThemeResources.getInstance().getDrawable2(2));
        TabWidget w = (TabWidget) tabHost.getTabWidget();
        // Runs only once all four indicators exist. Each one gets the same background and
        // palette[5] text colour and differs only in its icon.
        if (w.getChildCount() >= 4) {
            View v = w.getChildAt(0);
            v.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(
                    8, false));
            ((TextView) v.findViewById(R.id.tab_lable)).setTextColor(ThemeResources
                    .getInstance().palette[5]);
            ((ImageView) v.findViewById(R.id.tab_icon))
                    .setImageResource(R.drawable.biz_tshop_btn_freshprice_normal);
            View v1 = w.getChildAt(1);
            v1.setBackgroundDrawable(ThemeResources.getInstance()
                    .getDrawable2(8, false));
            ((TextView) v1.findViewById(R.id.tab_lable)).setTextColor(ThemeResources
                    .getInstance().palette[5]);
            ((ImageView) v1.findViewById(R.id.tab_icon))
                    .setImageResource(R.drawable.biz_tshop_btn_hotbook_normal);
            View v2 = w.getChildAt(2);
            v2.setBackgroundDrawable(ThemeResources.getInstance()
                    .getDrawable2(8, false));
            ((TextView) v2.findViewById(R.id.tab_lable)).setTextColor(ThemeResources
                    .getInstance().palette[5]);
            ((ImageView) v2.findViewById(R.id.tab_icon))
                    .setImageResource(R.drawable.biz_tshop_btn_list_normal);
            View v3 = w.getChildAt(3);
            v3.setBackgroundDrawable(ThemeResources.getInstance()
                    .getDrawable2(8, false));
            ((TextView) v3.findViewById(R.id.tab_lable)).setTextColor(ThemeResources
                    .getInstance().palette[5]);
            ((ImageView) v3.findViewById(R.id.tab_icon))
                    .setImageResource(R.drawable.biz_tshop_btn_category_normal);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreate; casting assumes every indicator was tagged with an Integer.
        int tabId = ((Integer) v.getTag()).intValue();
        if (tabId == tabHost.getCurrentTab()) {
            // Do nothing when the current tab is clicked.
        } else {
            // Keeps currentTab in step with the selection.
            currentTab = tabId;
            tabHost.setCurrentTab(tabId);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the bookstore API when the tab container closes.
        BookstoreApi.release();
        super.onDestroy();
    }

}
