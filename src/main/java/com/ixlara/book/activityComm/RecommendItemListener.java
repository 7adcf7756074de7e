/*
 * Forwards a tap on a banner item, with its position, to the recommend screen's openBanner.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.AdapterItemClickListener;
import com.ixlara.book.views.MyAdapterView;

class RecommendItemListener implements AdapterItemClickListener {

	final RecommendForMe recommend;

	RecommendItemListener(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public void onItemClick(MyAdapterView parent, View view, int position, long id) {
		this.recommend.openBanner(position);
	}

}
