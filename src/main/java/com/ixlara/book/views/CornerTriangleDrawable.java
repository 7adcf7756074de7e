/*
 * ShapeDrawable that fills a right triangle in the bottom-right corner of its bounds with one
 * color, rebuilding the triangle path whenever the bounds change.
 */
package com.ixlara.book.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

public class CornerTriangleDrawable extends ShapeDrawable {

	private int color = Color.BLACK;

	private int cutWidth = 0;
	private int cutHeight = 0;

	public void setColor(int color) {
		this.color = color;
	}

	/** 设置切角大小, 如果不设置的话， 就是边界的宽高 */
	public void setCutSize(int width, int height){
		this.cutWidth = width;
		this.cutHeight = height;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// A size of 0 or less is replaced by the bounds size and written back, so later bounds
		// changes keep that first size.
		if(cutWidth <= 0){ //如果为0, 使用边界的宽高
			cutWidth = bounds.width();
		}
		if(cutHeight <= 0){
			cutHeight = bounds.height();
		}

		// For bounds 8 by 40 with a cut of 8 by 8, the corners are (8,32), (8,40) and (0,40).
		Path path = new Path();
		path.moveTo(bounds.right, bounds.height() - cutHeight); //右上角
		path.lineTo(bounds.right, bounds.bottom);  //右下角
		path.lineTo(bounds.width() - cutWidth, bounds.bottom); //左下角
		path.close();

		setShape(new PathShape(path, bounds.width(), bounds.height()));
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		paint.setColor(this.color);
		shape.draw(canvas, paint);
	}
}
