/*
 * Handles taps on the Cmcc_BsDiscount inner list. A newly tapped position becomes the selection,
 * gets highlighted and has its group loaded.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.adapter.MultiTypeAdapter;

class DiscountItemClickListener implements AdapterView.OnItemClickListener {
	final Cmcc_BsDiscount discount;

	DiscountItemClickListener(final Cmcc_BsDiscount discount) {
		super();
		this.discount = discount;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A tap on the row that is already selected is ignored, so its group is not loaded twice.
		if (position != this.discount.selectedIndex) {
			this.discount.selectedIndex = position;
			final MultiTypeAdapter adapter = (MultiTypeAdapter) this.discount.innerListView.getAdapter();
			adapter.setSelectedPosition(this.discount.selectedIndex);
			adapter.notifyDataSetChanged();
			this.discount.loadGroup(this.discount.selectedIndex);
		}
	}
}
