/*
 * Keeps the banner number indicator on the selected banner by passing each selected position to
 * setSelectedIndex; losing the selection changes nothing.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.views.AdapterItemSelectedListener;
import com.ixlara.book.views.MyAdapterView;

class RecommendListListener implements AdapterItemSelectedListener {

	final RecommendForMe recommend;

	RecommendListListener(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public void onNothingSelected(MyAdapterView parent) {

	}

	@Override
	public void onItemSelected(MyAdapterView parent, View view, int position,
			long id) {
		this.recommend.numberIndicator.setSelectedIndex(position);
	}

}
