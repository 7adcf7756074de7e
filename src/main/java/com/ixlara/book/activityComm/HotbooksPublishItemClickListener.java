package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.views.PullToRefreshListView;

/**
 * Opens the detail screen for the book tapped on the current hot-books page.
 */
class HotbooksPublishItemClickListener implements AdapterView.OnItemClickListener {
    final Publish_BsHotbooks hotbooks;

    HotbooksPublishItemClickListener(Publish_BsHotbooks hotbooksActivity) {
        hotbooks = hotbooksActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int index, long id) {
        // hotbooks.pages must hold a PullToRefreshListView at currentPage. The page change
        // listener keeps currentPage up to date.
        PullToRefreshListView view = (PullToRefreshListView)hotbooks.pages.get(hotbooks.currentPage);
        MultiTypeAdapter adapter = (MultiTypeAdapter)view.getWrappedAdapter();
        // A page with no adapter has not loaded yet, so the click is ignored.
        if (adapter != null) {
            // index is used directly as the item position, assuming the list has no header rows
            // before the items.
            BookMeta.MBookSimpleInfo simpleInfo = (BookMeta.MBookSimpleInfo)adapter.source.items.get(index);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bookinfo", simpleInfo);
            // Tells the detail screen it was opened from the hot-books list; 1 is its source code.
            bundle.putInt("from_activityname", 1);
            ActivityStack.getInstance().launchClassOnTop(Ydx_BsBookDetail_v2.class, bundle);
        }
    }
}
