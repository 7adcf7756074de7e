/*
 * Shows a single row of rounded tag labels, keeping only as many as fit the measured width.
 * setTags stores the strings and requests layout. The next onMeasure reuses or creates TextViews,
 * measures each at its natural size, and hides the first one that does not fit along with every
 * later child. The needsLayout flag limits this work to the first measure after setTags.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.UiUtils;

/**
 * 动态标签控件。
 * 
 */
public class DynamicTagLayout extends LinearLayout {
	private String[] tags;
	private int tagTextColor;
	private boolean needsLayout;

	public DynamicTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setTagTextColor(int tagColor) {
		this.tagTextColor = tagColor;
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is a TextView because onMeasure adds only TextViews.
			TextView tag = (TextView) getChildAt(i);
			tag.setTextColor(tagColor);
		}
	}

	public void setTags(String[] tags) {
		this.tags = tags;
		this.needsLayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!needsLayout) {
			return;
		}
		final int width = getMeasuredWidth();
		int measured = 0;
		int i = 0;
		if (tags != null) {
			for (i = 0; i < tags.length; i++) {
				TextView tv;
				// Existing children are reused, so calling setTags again rebuilds nothing; only
				// missing TextViews are created.
				if (i < getChildCount()) {
					tv = (TextView) getChildAt(i);
					tv.setVisibility(View.VISIBLE);
					tv.setText(tags[i]);
				} else {
					tv = new TextView(getContext());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setBackgroundResource(R.drawable.bs_tag_round);
					tv.setText(tags[i]);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(tagTextColor);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.rightMargin = UiUtils.dpToPxWithContext(getContext(), 4f);
					addView(tv, params);
				}
				tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// For example, with a width of 300, tags of 120 and 140 px and an 8 px gap:
				// measured becomes 128, then 276, and a third 50 px tag reaches 326 and stops the
				// loop.
				if (measured + tv.getMeasuredWidth() > width) {
					break;
				}
				measured += tv.getMeasuredWidth() + UiUtils.dpToPxWithContext(getContext(), 4f);
			}
		}
		// 隐藏放不下的和多余的标签
		for (; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
		needsLayout = false;
	}
}
