/*
 * Clears the search box and swaps its hint whenever the search mode changes, so text typed for one
 * mode is not carried into another.
 */
package com.ixlara.book.activityComm;

import android.widget.RadioGroup;

import com.ixlara.book.R;

class SearchTypeListener implements RadioGroup.OnCheckedChangeListener {
	final Cmcc_BsGoSearch activity;

	SearchTypeListener(Cmcc_BsGoSearch activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.search_by_all) { // 关键词
			activity.searchInput.setText("");
			activity.searchInput.setHint("按关键词搜索");
		} else if (checkedId == R.id.search_by_author) { // 作者
			activity.searchInput.setText("");
			activity.searchInput.setHint("按作者搜索");
		} else if (checkedId == R.id.search_by_name) { // 书名
			activity.searchInput.setText("");
			// Any other checked id leaves the input and hint as they were.
			activity.searchInput.setHint("按书名搜索");
		}
	}
}
