/*
 * When the user swipes to another resource tab, it records the tab, moves the indicator, and
 * starts loading that tab's list the first time the tab is shown.
 */
package com.ixlara.book.activityComm;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.views.PullToRefreshListView;

class ExtraReaderPageListener implements ViewPager.OnPageChangeListener {
    final ExtraReader reader;

    ExtraReaderPageListener(ExtraReader extraReader) {
        reader = extraReader;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // currentTab is set first because the lookups below index listViews with it.
        reader.currentTab = index;
        reader.indicator.selectTab(reader.currentTab);
        PullToRefreshListView listView = (PullToRefreshListView)reader.listViews.get(reader.currentTab);
        MultiTypeAdapter adapter = (MultiTypeAdapter)listView.getWrappedAdapter();
        // A list with no wrapped adapter has never been loaded, so the empty view is shown in
        // state 1 and loading starts; a loaded tab just hides the empty view.
        if (adapter == null) {
            reader.emptyView.setState(1, new String[0]);
            listView.setEmptyView(reader.emptyView);
            reader.loadResources();
        }
        else {
            reader.emptyView.setVisibility(View.GONE);
        }
    }
}
