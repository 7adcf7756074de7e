/*
 * Binds one book to a list row showing a title, a category line and an optional tag line, and
 * opens the book detail screen on tap. Rows in the first ten positions whose book has tag text
 * show the tag and divider and hide the category; other rows show a category and one of two
 * backgrounds chosen by position parity. Which parity gets getDrawable2(56) is fixed by the first
 * plain row bound after a reset and is shared by every instance through a static field, so
 * resetParity must run before a list is bound afresh. Theme colours are reapplied only when the
 * global theme id changes.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.BookStore;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.ThemeResources;

public class Navi_BookWithDetail extends RelativeLayout implements View.OnClickListener, DataEventListener {

	private UnderlineTextView categoryView;

	private AlignedTextView tagView;

	private TextView titleView;

	private View divider;

	// Parity of the first plain row, shared so that rows alternate across instances
	private static int firstRowParity = -1;

	/**
	 * Icon drawn by tagView beside the tag text; loaded once in initViews.
	 */
	private Drawable tagIcon;

	/**
	 * Theme id seen at the last recolour; onDataEvent compares it with ThemeResources.currentTheme
	 * so colours are reapplied only after a change.
	 */
	private int lastThemeId = ThemeResources.currentTheme;

	public Navi_BookWithDetail(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public Navi_BookWithDetail(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * Clears the shared parity so the next plain row bound by any instance picks it afresh; for
	 * example a plain row at index 3 then makes odd rows use drawable 56.
	 */
	public static void resetParity() {

		firstRowParity = -1;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		initViews();
	}

	/**
	 * Colours the texts from the theme palette and, for index >= 0, sets the row background. The
	 * visibility test sees the previous bind, because onDataEvent calls this before rebinding and
	 * then sets the background again.
	 */
	private void applyTheme(int index) {

		tagView.setHighlightTextColor(Color.WHITE);
		divider.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(17, false));
		categoryView.setTextColor(ThemeResources.getInstance().palette[3]);
		tagView.setTextColor(ThemeResources.getInstance().palette[3]);
		titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		if (index >= 0) {
			if (tagView.getVisibility() == View.VISIBLE) {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			} else if (index % 2 == firstRowParity) {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));
			} else {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			}
		}
	}

	private void initViews() {

		// The row itself is the click target; onClick reads the book from the row's own tag.
		setOnClickListener(this);
		tagIcon = getResources().getDrawable(R.drawable.hottopic3);
		titleView = (TextView) findViewById(R.id.title);
		categoryView = (UnderlineTextView) findViewById(R.id.category);
		categoryView.setUnderlineEnabled(false);
		tagView = (AlignedTextView) findViewById(R.id.tag);
		divider = findViewById(R.id.divider);
		// With -1 only text and divider are coloured; the background is left to onDataEvent.
		applyTheme(-1);
	}

	@Override
	public void onClick(View view) {

		MBookSimpleInfo book = (MBookSimpleInfo) view.getTag(R.id.device_id);

		Bundle bundle = new Bundle();
		bundle.putParcelable("bookinfo", book);
		Intent intent = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
		intent.putExtras(bundle);

		ActivityStack.getInstance().startActivity(intent);
	}

	@Override
	public void onDataEvent(int index, Object object) {

		// A theme change recolours the row before the object passed in this call is bound.
		if (ThemeResources.currentTheme != lastThemeId) {
			lastThemeId = ThemeResources.currentTheme;
			applyTheme(index);
		}

		String category = null;
		MBookSimpleInfo book = (MBookSimpleInfo) object;
		// Type 1 books show a shortened raw category instead of an alias lookup.
		int type = book.getType();

		setTag(R.id.device_id, book);

		// Tag mode needs index 0 to 9 and non-empty tagText; index 12 with tag text still renders
		// as a plain row.
		if (index < 10 && book.tagText != null && book.tagText.length() > 0) {
			setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			tagView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			tagView.setSpacedChars(0, 0);
			tagView.setDrawable(tagIcon);
			tagView.setText(book.tagText);
			categoryView.setVisibility(View.GONE);
			categoryView.setText(book.subtitle);
		} else {
			// The first plain row after a reset fixes parity for every instance: index 4 sets it
			// to 0, so even rows then get drawable 56 and odd rows 32.
			if (firstRowParity == -1) {
				firstRowParity = (index % 2);
			}
			if (index % 2 == firstRowParity) {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));
			} else {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			}
			tagView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			categoryView.setVisibility(View.VISIBLE);

			if (type != 1) {
				// An alias found in BookStore.categoryAliases replaces the raw category; a missing
				// alias shows the raw value.
				category = (String) BookStore.categoryAliases.get(book.category);
				if (category == null) category = book.category;
			} else {
				// Type 1 categories keep at most their first two chars; shorter ones pass
				// unchanged.
				if (book.category.length() > 2)
					category = book.category.substring(0, 2);
				else
					category = book.category;
			}
			categoryView.setText(category);
		}
		// The ranking drawable sits left of the title in both tag and plain modes.
		titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.num_ranking, 0, 0, 0);
		// A non-empty displayName wins; otherwise the plain name is shown.
		if (book.displayName != null && book.displayName.length() > 0) {
			titleView.setText(book.displayName);
		} else {
			titleView.setText(book.name);
		}
	}
}
