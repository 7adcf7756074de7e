/*
 * Returns the parent of the ranking list as the slide callback's content view; the cast requires
 * that parent to be a RelativeLayout.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.views.SimpleSlideCallback;

class RankingBooksPageView extends SimpleSlideCallback {
	final Cmcc_BsRankingBooks books;

	RankingBooksPageView(Cmcc_BsRankingBooks books) {
		this.books = books;
	}

	@Override
	public View getContentView() {
		return (RelativeLayout) books.listView.getParent();
	}
}
