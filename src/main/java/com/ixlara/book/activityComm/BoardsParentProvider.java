/*
 * Gives the slide gesture helper its content view, which is the RelativeLayout holding the boards
 * screen's refresh list.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.views.SimpleSlideCallback;

class BoardsParentProvider extends SimpleSlideCallback {
    final Publish_BsAllBoards boards;

    BoardsParentProvider(Publish_BsAllBoards allBoards) {
        boards = allBoards;
    }

    @Override
    public View getContentView() {
        // The cast throws if refreshList's parent is not a RelativeLayout.
        return (RelativeLayout)boards.refreshList.getParent();
    }
}
