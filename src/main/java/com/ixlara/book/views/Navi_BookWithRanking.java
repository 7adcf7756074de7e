/*
 * Binds one book to a ranked list row and opens the book detail screen on tap. Rows alternate
 * between two theme backgrounds by index parity; positions below ten show a coloured rank badge
 * with the number, while later positions hide the badge and put the ranking drawable beside the
 * title. The category shown is the alias from BookStore.categoryAliases, or the raw category when
 * no alias exists. Text colours follow the theme and are reapplied when
 * ThemeResources.currentTheme differs from the id last seen.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.BookStore;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.ThemeResources;

public class Navi_BookWithRanking extends LinearLayout implements View.OnClickListener, DataEventListener {

	private TextView categoryView;

	/**
	 * The badge branch reads this with index - 1, so its nine entries cover ranks 1 to 9 and that
	 * branch needs index >= 1.
	 */
	private static int[] rankColors = { -1715074552, -1715259392, -1716946688, -1718645504, -1721787648,
			-1724214945, -1724485226, -1722721636, -1721020522 };

	private TextView rankView;

	private TextView titleView;

	/**
	 * Theme id seen at the last recolour, compared on each bind to detect a theme change.
	 */
	private int lastThemeId = ThemeResources.currentTheme;

	public Navi_BookWithRanking(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public Navi_BookWithRanking(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		initViews();
	}

	private void initViews() {

		setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		categoryView = (TextView) findViewById(R.id.category);
		rankView = (TextView) findViewById(R.id.ranking);
		applyTheme(-1);
	}

	/**
	 * Colours the texts; for index >= 0 also sets the parity background, even 32 and odd 56, and
	 * resets the left padding.
	 */
	private void applyTheme(int index) {

		rankView.setTextColor(Color.WHITE);
		titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		categoryView.setTextColor(ThemeResources.getInstance().palette[3]);
		if (index >= 0) {
			if (index % 2 == 0) {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			} else {
				setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));
			}
			// setBackgroundDrawable can replace the padding with the drawable's own, so the left
			// edge is forced back to 0 while the other three sides are kept.
			setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
	}

	@Override
	public void onClick(View view) {

		// view is this row, tagged with its book in onDataEvent.
		MBookSimpleInfo book = (MBookSimpleInfo) view.getTag(R.id.device_id);

		Bundle bundle = new Bundle();
		bundle.putParcelable("bookinfo", book);
		Intent intent = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
		intent.putExtras(bundle);

		ActivityStack.getInstance().startActivity(intent);
	}

	@Override
	public void onDataEvent(int index, Object object) {

		// A theme change recolours the row before this call's book is bound.
		if (ThemeResources.currentTheme != lastThemeId) {
			lastThemeId = ThemeResources.currentTheme;
			applyTheme(index);
		}

		String category = null;
		MBookSimpleInfo book = (MBookSimpleInfo) object;
		setTag(R.id.device_id, book);

		// The background is set on every bind, not only on theme change, so a reused row takes the
		// parity of its new index: index 4 gets 32, index 5 gets 56.
		if (index % 2 == 0) {
			setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
		} else {
			setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));
		}
		setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());

		// Ranks below 10 show the badge: index 3 uses rankColors[2] and the text "3", and the
		// title loses its left drawable; ranks 10 and above hide the badge and show the ranking
		// drawable instead.
		if (index < 10) {
			rankView.setVisibility(View.VISIBLE);
			rankView.setBackgroundColor(rankColors[index - 1]);
			rankView.setText(String.valueOf(index));
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			rankView.setVisibility(View.GONE);
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.num_ranking, 0, 0, 0);
		}

		// A non-empty displayName wins; otherwise the plain name is shown.
		if (book.displayName != null && book.displayName.length() > 0) {
			titleView.setText(book.displayName);
		} else {
			titleView.setText(book.name);
		}

		// Unmapped categories fall back to the raw category string.
		category = (String) BookStore.categoryAliases.get(book.category);
		if (category == null) category = book.category;

		categoryView.setText(category);
	}
}
