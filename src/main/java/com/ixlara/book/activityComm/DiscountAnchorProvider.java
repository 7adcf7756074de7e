/*
 * Slide callback for Cmcc_BsDiscount that supplies the RelativeLayout holding its listView as the
 * content view.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.views.SimpleSlideCallback;

class DiscountAnchorProvider extends SimpleSlideCallback {
	final Cmcc_BsDiscount discount;

	DiscountAnchorProvider(final Cmcc_BsDiscount discount) {
		super();
		this.discount = discount;
	}

	@Override
	public View getContentView() {
		return (RelativeLayout) discount.listView.getParent();
	}
}
