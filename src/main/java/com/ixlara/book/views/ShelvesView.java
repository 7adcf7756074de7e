/*
 * Draws a tiled shelf background beneath the grid's items: left and right edge bitmaps repeated
 * down their columns and a tile bitmap repeated between them, all starting at the first visible
 * child's top, before the grid draws its children over it.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

public class ShelvesView extends GridView {
	private Bitmap tileBitmap;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	
	public ShelvesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ShelvesView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public void setBitmaps(Bitmap tile, Bitmap left, Bitmap right) {
		tileBitmap = tile;
		leftBitmap = left;
		rightBitmap = right;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Starting at the first child's top moves the pattern with the scrolled rows; with no
		// children it starts at 0.
		int bgTop = 0;
		if(getChildCount()>0){
			bgTop = getChildAt(0).getTop();
		}
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		int left = 0;
		if (leftBitmap != null) {
			left = leftBitmap.getWidth();
			int hStep = leftBitmap.getHeight();
			for (int y = bgTop; y < viewHeight; y += hStep) {
				canvas.drawBitmap(leftBitmap, 0, y, null);
			}
		}
		
		int right = viewWidth;
		if (rightBitmap != null) {
			right = viewWidth - rightBitmap.getWidth();
			int hStep = rightBitmap.getHeight();
			for(int y = bgTop; y < viewHeight; y+=hStep) {
				canvas.drawBitmap(rightBitmap, right, y, null);
			}
		}
		
		if (tileBitmap != null) {
			canvas.save();
			// The clip keeps tiles out of the edge columns, since the tile loop runs across the
			// full width.
			canvas.clipRect(left, bgTop, right, viewHeight);
			
			int wStep = tileBitmap.getWidth();
			int hStep = tileBitmap.getHeight();
			for (int x = left; x < viewWidth; x += wStep) {
				for (int y = bgTop; y < viewHeight; y += hStep) {
					canvas.drawBitmap(tileBitmap, x, y, null);
				}
			}
			
			canvas.restore();
		}
		
		// Children are drawn last so they appear over the background.
		super.dispatchDraw(canvas);
	}
	
}
