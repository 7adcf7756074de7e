/*
 * Shows one book set as a coloured badge and a name. It looks up its children after inflation and
 * styles them. bindBook restyles when the global theme counter has changed since the last styling,
 * then stores the book on item_tag_key1. The home section's onClick reads bookSetId and name from
 * that tag to open the set.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

public class Navi_BookSetItem extends RelativeLayout {

	private TextView badgeView, titleView;
	protected ColorStateList textColorList;
	private int themeVersion = ThemeResources.currentTheme;

	public Navi_BookSetItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_BookSetItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		badgeView = (TextView) findViewById(R.id.item_badge);
		titleView = (TextView) findViewById(R.id.item_subtitle);
		applyTheme();
	}

	/**
	 * Badge text is always white; the badge background is left to setBadgeColor.
	 */
	public void applyTheme() {
		this.textColorList = UiUtils.createPressedColorStateList(ThemeResources.getInstance().palette[10], Color.WHITE);
		badgeView.setTextColor(Color.WHITE);
		titleView.setTextColor(ThemeResources.getInstance().palette[10]);
		setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
		int padding = UiUtils.dpToPx(10.0f);
		int padding2 = UiUtils.dpToPx(8.0f);
		setPadding(padding, padding2, padding, padding2);
	}

	public void setBadgeColor(int color) {
		badgeView.setBackgroundColor(color);
	}

	/**
	 * When the theme changed since the last bind, this call restyles before binding the book.
	 */
	public void bindBook(MBookSimpleInfo bookInfo) {
		// The book must not be null, since its name is read directly.
		if (ThemeResources.currentTheme != themeVersion) {
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		this.setTag(R.id.item_tag_key1, bookInfo);
		titleView.setText(bookInfo.name);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

}
