/*
 * Connects the slide gesture helper to the chapter list of the activity held by a ScrollSetupTask,
 * and toggles that activity's title view as the panel opens or flings.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.SimpleSlideCallback;

class BookContentsTab extends SimpleSlideCallback {
    final ScrollSetupTask holder;

    BookContentsTab(ScrollSetupTask setupTask) {
        holder = setupTask;
    }

    @Override
    public View getContentView() {
        return holder.activity.listView;
    }

    @Override
    public void onOpenChanged(boolean status) {
        super.onOpenChanged(status);
        // 0 is View.VISIBLE.
        holder.activity.titleView.setVisibility(0);
    }

    @Override
    public void onFlingChanged(boolean flinging) {
        super.onFlingChanged(flinging);
        // 4 is View.INVISIBLE, so the title keeps its layout space while hidden.
        holder.activity.titleView.setVisibility(4);
    }
}
