package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.AdapterItemSelectedListener;
import com.ixlara.book.views.MyAdapterView;

class ContentsItemListener implements AdapterItemSelectedListener {
    final Online_BookContentsManager manager;

    ContentsItemListener(Online_BookContentsManager contentsManager) {
        manager = contentsManager;
    }

    @Override
    public void onItemSelected(MyAdapterView adapterView, View view, int index, long id) {
        // The page gallery entry at index is catalogue page index; loadPage itself ignores the
        // page already shown, so settling on the current page does not reload it.
        manager.loadPage(index);
    }

    @Override
    public void onNothingSelected(MyAdapterView adapterView) {
    }
}
