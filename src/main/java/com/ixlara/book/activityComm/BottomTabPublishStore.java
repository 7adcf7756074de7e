/*
 * Tab-group activity that hosts four publishing-store list screens (recommended, hot, boards,
 * category) in a TabHost. onCreate sets the plugin-enabled flag from the traffic-saving preference
 * and network type, then adds the tabs with themed indicators. It always starts on TAB_RECOMMEND,
 * themes the tabs through onInit, and routes indicator clicks to onClick. onClick switches by the
 * integer tag on each indicator. Destroying the activity releases BookstoreApi.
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

public class BottomTabPublishStore extends BaseActivityGroup implements
        View.OnClickListener {

	public TabHost tabHost;
	private int currentTab = 0;
	private static BottomTabPublishStore instance;
	/**
	 * Tab indices that double as the indicator tags.
	 */
	public static int TAB_RECOMMEND = 0;
	public static int TAB_HOT = 1;
	public static int TAB_ALL_BOARDS = 2;
	public static int TAB_CATEGORY = 3;
	public static int TAB_EXTRA = 4;

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set to the current activity in onCreate.
		instance = this;
		setContentView(R.layout.activity_tabgroup);

		// With traffic saving on (the default), plugins are enabled only for network type 3 or 1;
		// with it off, they are always enabled.
		if (LocalBookData.getPrefBoolean("savetraffic", true)) {
			int vNetType = UiUtils.getNetworkType();
			PluginManager.getInstance().enabled = (vNetType == 3 || vNetType == 1);
			DebugLog.debug("BottomTabPublishStore vIsWifi = " + PluginManager.getInstance().enabled);
		} else {
			PluginManager.getInstance().enabled = true;
		}

		// Unlike the other tab group, the starting tab does not come from the intent.
		currentTab = TAB_RECOMMEND;

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		tabHost.getTabWidget().setDividerDrawable(null); // divider line
		Field field;
		// Setting mCurrentTab to -2 keeps addTab from auto-selecting and launching the first tab,
		// which it does only while the value is -1. Failure is only logged.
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
		v0.setTag(TAB_RECOMMEND); // bind tab id
		((TextView) v0.findViewById(R.id.tab_lable)).setText("推荐");
		spec0.setIndicator(v0);
		spec0.setContent(new Intent(this, Publish_BsRecBooks.class));
		tabHost.addTab(spec0);

		// Tab 1 reuses the same string resources as the other tab group; only tab 0's label is a
		// literal.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("1");
		View v1 = getLayoutInflater()
				.inflate(R.layout.tab_indicator_theme, null);
		v1.setTag(TAB_HOT); // bind tab id
		((TextView) v1.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_top);
		spec1.setIndicator(v1);
		spec1.setContent(new Intent(this, Publish_BsHotbooks.class));
		tabHost.addTab(spec1);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("2");
		View v2 = getLayoutInflater()
				.inflate(R.layout.tab_indicator_theme, null);
		v2.setTag(TAB_ALL_BOARDS); // bind tab id
		((TextView) v2.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_board);
		spec2.setIndicator(v2);
		spec2.setContent(new Intent(this, Publish_BsAllBoards.class));
		tabHost.addTab(spec2);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("3");
		View v3 = getLayoutInflater()
				.inflate(R.layout.tab_indicator_theme, null);
		v3.setTag(TAB_CATEGORY); // bind tab id
		((TextView) v3.findViewById(R.id.tab_lable)).setText(R.string.cmcc_tab_classification);
		spec3.setIndicator(v3);
		spec3.setContent(new Intent(this, Publish_BsBookCategory.class));
		tabHost.addTab(spec3);

		// Because currentTab is always 0 here, mCurrentTab becomes 1. That way setCurrentTab(0) is
		// not skipped as a no-op for an already-current index.
		try {
			field = tabHost.getClass().getDeclaredField("mCurrentTab");
			field.setAccessible(true);
			if (currentTab == 0)
				field.setInt(tabHost, 1);
			else
				field.setInt(tabHost, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 以上代码是为了初始化设置中当前tab的标记;

		tabHost.setCurrentTab(currentTab);
		// Themes the tab bar and each indicator.
		onInit();
		int num = tabHost.getTabWidget().getChildCount();

		// Takes over indicator clicks so they go through onClick.
		for (int i = 0; i < num; i++) {
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onInit() {
		findViewById(android.R.id.tabs).setBackgroundDrawable(
				ThemeResources.getInstance().getDrawable2(2));
		TabWidget w = (TabWidget) tabHost.getTabWidget();
		// Themes the indicators only when at least four exist; they share a background and
		// palette[5] colour and differ in icon.
		if (w.getChildCount() >= 4) {
			View v = w.getChildAt(0);
			v.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(
					8, false));
			((TextView) v.findViewById(R.id.tab_lable))
					.setTextColor(ThemeResources.getInstance().palette[5]);
			((ImageView) v.findViewById(R.id.tab_icon))
					.setImageResource(R.drawable.biz_tshop_btn_freshprice_normal);
			View v1 = w.getChildAt(1);
			v1.setBackgroundDrawable(ThemeResources.getInstance()
					.getDrawable2(8, false));
			((TextView) v1.findViewById(R.id.tab_lable))
					.setTextColor(ThemeResources.getInstance().palette[5]);
			((ImageView) v1.findViewById(R.id.tab_icon))
					.setImageResource(R.drawable.biz_tshop_btn_hotbook_normal);
			View v2 = w.getChildAt(2);
			v2.setBackgroundDrawable(ThemeResources.getInstance()
					.getDrawable2(8, false));
			((TextView) v2.findViewById(R.id.tab_lable))
					.setTextColor(ThemeResources.getInstance().palette[5]);
			((ImageView) v2.findViewById(R.id.tab_icon))
					.setImageResource(R.drawable.biz_tshop_btn_list_normal);
			View v3 = w.getChildAt(3);
			v3.setBackgroundDrawable(ThemeResources.getInstance()
					.getDrawable2(8, false));
			((TextView) v3.findViewById(R.id.tab_lable))
					.setTextColor(ThemeResources.getInstance().palette[5]);
			((ImageView) v3.findViewById(R.id.tab_icon))
					.setImageResource(R.drawable.biz_tshop_btn_category_normal);
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the tab index bound to the indicator in onCreate.
		int tabId = ((Integer) v.getTag()).intValue();
		if (tabId == tabHost.getCurrentTab()) {
			// Do nothing when the current tab is clicked.
		} else {
			// Keeps currentTab in step before switching.
			currentTab = tabId;
			tabHost.setCurrentTab(tabId);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the bookstore API along with the tab container.
		BookstoreApi.release();
		super.onDestroy();
	}

}
