package com.tordevio.dll.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rectangle with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
  final int radius;
  final Path clipPath = new Path();
  final RectF bounds = new RectF();

  public RoundCornerImageView(Context context, int radius) {
    super(context);
    this.radius = radius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // A radius of zero or less draws without clipping. The path is rebuilt on each draw so it
    // follows the current size; save/restore keeps the clip off later drawing.
    if(this.radius > 0) {
      this.bounds.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
      this.clipPath.reset();
      this.clipPath.addRoundRect(this.bounds, (float)this.radius, (float)this.radius, Path.Direction.CW);
      canvas.save();
      canvas.clipPath(this.clipPath);
      super.onDraw(canvas);
      canvas.restore();
    } else {
      super.onDraw(canvas);
    }
  }
}
