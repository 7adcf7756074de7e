package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.views.MyAdapterView;
import com.ixlara.book.views.OnAdapterItemClickListener;

class ContentsItemListener implements OnAdapterItemClickListener {
    final Online_BookContentsManager manager;

    ContentsItemListener(Online_BookContentsManager contentsManager) {
        manager = contentsManager;
    }

    @Override
    public void onItemClick(MyAdapterView adapterView, View view, int index, long id) {
        // Choosing the entry that is already the sort order does not reload the page.
        if (index != GlobalConfig.sortOrderType) {
            manager.loadPage(index);
        }
    }
}
