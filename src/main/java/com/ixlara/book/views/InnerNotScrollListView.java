/*
 * A ListView measured with an effectively unbounded at-most height, so it sizes itself to all its
 * rows instead of scrolling within a limited height.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InnerNotScrollListView extends ListView {

	public InnerNotScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, which keeps the top bits
		// for the mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
