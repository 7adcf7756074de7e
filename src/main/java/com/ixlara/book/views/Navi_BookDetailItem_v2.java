/*
 * Holds two Navi_BookDetailItem children side by side, found by id after inflation. It styles both
 * at start and gives both the same click listener as itself. On configuration changes it sets the
 * second item's left margin: 200 dp in landscape, otherwise 30 dp when the first item is in
 * display mode 2 and 60 dp for any other mode.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlara.book.R;
import com.ixlara.book.utils.UiUtils;

public class Navi_BookDetailItem_v2 extends LinearLayout {

	Navi_BookDetailItem firstItem, secondItem;

	public Navi_BookDetailItem_v2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_BookDetailItem_v2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs only on configuration change, so the margin from the layout holds until the first such
	 * change.
	 */
	private void updateItemMargins() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondItem.getLayoutParams();
			layoutParams.leftMargin = UiUtils.dpToPx(200.0f);
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondItem.getLayoutParams();
			layoutParams.leftMargin = UiUtils.dpToPx(firstItem.getDisplayMode() == 2 ? 30.0f : 60.0f);
		}
	}

	private void initViews() {
		firstItem = (Navi_BookDetailItem) findViewById(R.id.item_block1);
		secondItem = (Navi_BookDetailItem) findViewById(R.id.item_block2);
		refreshItems();
	}
	
	/**
	 * Restyles both children; they do not restyle on their own until their next bindBook sees a
	 * new theme.
	 */
	public void refreshItems() {
		firstItem.applyTheme();
		secondItem.applyTheme();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateItemMargins();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Both children get the listener too, and each passes it on to its title only if its
		// titleClickable is set.
		super.setOnClickListener(l);
		firstItem.setOnClickListener(l);
		secondItem.setOnClickListener(l);
	}
}
