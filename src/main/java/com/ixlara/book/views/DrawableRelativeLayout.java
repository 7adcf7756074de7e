/*
 * A RelativeLayout whose dispatchDraw override only calls the parent implementation, so its
 * children are drawn exactly as RelativeLayout draws them.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DrawableRelativeLayout extends RelativeLayout {

	public DrawableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
}
