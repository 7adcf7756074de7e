/*
 * Slide callback for Cmcc_BsAllBoards that gives the slide mechanism the RelativeLayout around its
 * pullListView as the content view.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.views.SimpleSlideCallback;

class AllBoardsAnchorProvider extends SimpleSlideCallback {
	final Cmcc_BsAllBoards boards;

	AllBoardsAnchorProvider(final Cmcc_BsAllBoards boards) {
		super();
		this.boards = boards;
	}

	@Override
	public View getContentView() {
		return (RelativeLayout) boards.pullListView.getParent();
	}
}
