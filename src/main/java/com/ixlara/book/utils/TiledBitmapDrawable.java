/*
 * BitmapDrawable that always sizes itself to the screen width and height and can repeat its bitmap
 * in both directions. After the normal drawing it overlays two optional strips, stacking
 * repeatTile down the left edge and rightEdge down the right edge, until the bounds' height is
 * covered.
 */
package com.ixlara.book.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class TiledBitmapDrawable extends BitmapDrawable {
	Bitmap repeatTile;
	Bitmap rightEdge;
	Resources resources;
	
	public TiledBitmapDrawable(Resources resources, Bitmap bitmap, boolean clip) {
		super(resources, bitmap);
		// When clip is true the bitmap repeats in both directions; when false the default mode of
		// BitmapDrawable is kept.
		if (clip) setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.resources = resources;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = getPaint();
		if (repeatTile != null) {
			Rect bounds = getBounds();
			int y = 0;
			int h = repeatTile.getHeight();
			// Tiles start at y=0 and continue while y is below the height, so the last tile may
			// run past the bottom: a height of 1000 with 300-pixel tiles draws at 0, 300, 600 and
			// 900.
			while (y < bounds.height()) {
				canvas.drawBitmap(repeatTile, 0, y, paint);
				y += h;
			}
		}
		if (rightEdge != null) {
			Rect bounds = getBounds();
			int y = 0;
			int h = rightEdge.getHeight();
			while (y < bounds.height()) {
				// The x position lines the strip's right side up with bounds.right.
				canvas.drawBitmap(rightEdge, bounds.right-rightEdge.getWidth(), y, paint);
				y += h;
			}
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		int screenHeight = DeviceEnvironment.getScreenHeight();
		// The requested bounds are overwritten in place with the screen width and height, so the
		// Rect passed by the caller is changed too.
		bounds.set(0, 0, resources.getDisplayMetrics().widthPixels, screenHeight);
		super.onBoundsChange(bounds);
	}
	
}
