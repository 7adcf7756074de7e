/*
 * Draws a solid shape that fills the whole view: a triangle pointing in one of four directions, or
 * a plain rectangle, in a single color. The drawable is built lazily on the first draw from the
 * current size, shape type and direction. After that, setColor2 only recolors the existing
 * drawable.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class CustomPathDrawableView extends View {
	private int color = 0;
	private ShapeDrawable shapeDrawable;
	private int shapeType = 0;
	private int direction = 2;

	public CustomPathDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateShape() {
		// The path coordinates come from the view's current size, so this must run after layout;
		// with a width or height of zero the shape is empty.
		int w = getWidth(), h = getHeight();
		// 三角
		if (shapeType == 0) {
			Path p = new Path();
			// Direction 0 points up, 1 right, 2 down (the default) and 3 left; e.g. with w=100,
			// h=60, direction 2 gives the corners (0,0), (100,0) and (50,60).
			if (direction == 0) {
				p.moveTo(w / 2, 0f);
				p.lineTo(w, h);
				p.lineTo(0f, h);
				p.close();
			} else if (direction == 1) {
				p.moveTo(0f, 0f);
				p.lineTo(w, h / 2);
				p.lineTo(0f, h);
				p.close();
			} else if (direction == 2) {
				p.moveTo(0f, 0f);
				p.lineTo(w, 0f);
				p.lineTo(w / 2, h);
				p.close();
			} else if (direction == 3) {
				p.moveTo(0, h / 2);
				p.lineTo(w, 0f);
				p.lineTo(w, h);
				p.close();
			}
			// The PathShape's standard size equals the path's own extent, so the path is drawn at
			// a 1:1 scale within the bounds set below.
			shapeDrawable = new ShapeDrawable(new PathShape(p, w, h));
		} else if (shapeType == 1) {
			RectShape s = new RectShape();
			shapeDrawable = new ShapeDrawable(s);
		}
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.setBounds(0, 0, w, h);
	}

	/**
	 * 设置颜色。
	 */
	public void setColor2(int color) {
		this.color = color;
		// Before the first draw there is no drawable yet; the stored color is applied when
		// updateShape builds it.
		if (shapeDrawable != null) {
			shapeDrawable.getPaint().setColor(color);
			invalidate();
		}
	}

	public void setShape(int shape, int direction) {
		this.shapeType = shape;
		this.direction = direction;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapeDrawable == null) {
			updateShape();
		}
		shapeDrawable.draw(canvas);
	}
}
