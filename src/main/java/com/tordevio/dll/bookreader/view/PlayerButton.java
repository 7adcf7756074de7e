package com.tordevio.dll.bookreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A round play button drawn on a media cover: a dark translucent disc with a white ring of width
 * ringWidth and a white triangle whose height is triangleSize, pointing right.
 */
public class PlayerButton extends View {
  final int radius;
  final int ringWidth;
  final int triangleSize;
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG, so the disc, ring and triangle edges are drawn smooth.
   */
  final Paint paint = new Paint(1);
  final Path triangle = new Path();

  public PlayerButton(Context context, int radius, int ringWidth, int triangleSize) {
    super(context);
    this.radius = radius;
    this.ringWidth = ringWidth;
    this.triangleSize = triangleSize;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The parent's measure specs are ignored, so the view is always a square of twice the radius.
    this.setMeasuredDimension(this.radius * 2, this.radius * 2);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float center = (float)this.radius;
    this.paint.setStyle(Paint.Style.FILL);
    // ARGB 0x80000000 is black at half opacity, so the cover shows through the disc.
    this.paint.setColor(0x80000000);
    canvas.drawCircle(center, center, center, this.paint);
    if(this.ringWidth > 0) {
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth((float)this.ringWidth);
      this.paint.setColor(-1);
      // A stroke is centred on its path, so the ring's radius is pulled in by half its width to
      // keep it inside the view.
      canvas.drawCircle(center, center, center - (float)this.ringWidth / 2.0F, this.paint);
    }

    // An equilateral-ish triangle whose centroid sits on the centre of the disc.
    float half = (float)this.triangleSize / 2.0F;
    // sqrt(3)/2 is about 0.866, so a triangleSize of 30 gives a width of about 25.98. The base
    // sits 8.66 left of the centre and the tip 17.32 right of it.
    float width = (float)this.triangleSize * 0.866F;
    // The path is reused on every draw, so it must be reset or each frame would add another
    // triangle.
    this.triangle.reset();
    this.triangle.moveTo(center - width / 3.0F, center - half);
    this.triangle.lineTo(center + width * 2.0F / 3.0F, center);
    this.triangle.lineTo(center - width / 3.0F, center + half);
    this.triangle.close();
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(-1);
    canvas.drawPath(this.triangle, this.paint);
  }
}
