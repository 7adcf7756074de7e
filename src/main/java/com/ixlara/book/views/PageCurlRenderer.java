/*
 * Draws a curling-corner page turn for a BookPageView and turns touches into page moves, reading
 * and writing that view's touch point, Scroller, bitmaps and paging flags directly. onTouchEvent
 * records the down point and picks a direction and corner on the first move. On release it either
 * animates the fold off the page through the Scroller, hands the turn to the view at a book
 * boundary, or cancels it. drawPage pins the touch point, computes the fold geometry in
 * calculateCurve, then paints four layers in a fixed order. That order matters because
 * drawBackPage builds the fold path and drawFrontFold sets the fold angle, and the later layers
 * read both. The two Path fields, the Paint and the Matrix are rebuilt in place on every frame.
 */
package com.ixlara.book.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.ixlara.book.config.GlobalConfig;

class PageCurlRenderer
{
    final BookPageView view;
    /**
     * Page corner being folded; updateDirection always sets cornerX to the view width and cornerY
     * to either 0 or the view height.
     */
    private int cornerX;
    private int cornerY;
    /**
     * Fold geometry filled by calculateCurve: controlPoint1 and curveStart lie on the horizontal
     * line through the corner, controlPoint2 and curveEnd2 on the vertical line, and
     * vertex1/vertex2 are the midpoints of the two quadratic curves.
     */
    PointF curveStart;
    PointF controlPoint1;
    PointF vertex1;
    PointF curveEnd1;
    PointF curveEnd2;
    PointF controlPoint2;
    PointF vertex2;
    PointF curveEnd3;
    /**
     * Where the current gesture began; direction, tap zones and the flip threshold are all
     * measured from this point.
     */
    PointF touchDownPoint;
    /**
     * Distance from the touch point to the corner; a quarter of it is the width of the front fold
     * shadow.
     */
    float touchDistance;
    /**
     * Nine values for shadowMatrix; only entries 0, 1, 3 and 4 are rewritten per frame, and entry
     * 8 stays 1.
     */
    float[] colorMatrixValues;
    float midX;
    float midY;
    boolean cornerOnDiagonal;
    /**
     * Gradient strips: the back and front fold pairs are drawn by drawBackFold and drawFrontFold,
     * and the four edge shadows by drawEdgeShadows.
     */
    GradientDrawable backFoldShadowRight;
    GradientDrawable backFoldShadowLeft;
    int[] frontShadowColors;
    GradientDrawable frontFoldShadowRight;
    GradientDrawable frontFoldShadowLeft;
    int[] edgeShadowColors;
    GradientDrawable leftEdgeShadow;
    GradientDrawable rightEdgeShadow;
    GradientDrawable topEdgeShadow;
    GradientDrawable bottomEdgeShadow;
    Paint shadowPaint;
    ColorMatrixColorFilter shadowFilter;
    Matrix shadowMatrix;
    /**
     * Page diagonal, computed once from the view size at construction; every shadow strip is this
     * long, so it spans the page after being rotated.
     */
    float diagonalLength;
    /**
     * Outline of the lifted corner, built by drawBackPage and used as a clip by the three later
     * layers.
     */
    private Path foldPath;
    /**
     * Scratch path that each layer rebuilds before clipping with it.
     */
    private Path shadowClipPath;
    /**
     * Set by drawFrontFold and reused by drawBackFold in the same frame.
     */
    float foldAngle;

    public PageCurlRenderer(BookPageView view)
    {
        this.view = view;
        this.cornerX = 0;
        this.cornerY = 0;
        this.curveStart = new PointF();
        this.controlPoint1 = new PointF();
        this.vertex1 = new PointF();
        this.curveEnd1 = new PointF();
        this.curveEnd2 = new PointF();
        this.controlPoint2 = new PointF();
        this.vertex2 = new PointF();
        this.curveEnd3 = new PointF();
        this.touchDownPoint = new PointF();
        this.colorMatrixValues = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F };
        this.diagonalLength = (float)Math.hypot(view.mViewWidth, view.mViewHeight);
        this.foldPath = new Path();
        this.shadowClipPath = new Path();
        initShadowDrawables();
        this.shadowPaint = new Paint();
        this.shadowPaint.setStyle(Paint.Style.FILL);
        ColorMatrix shadowMatrix = new ColorMatrix();
        // Filter for the back of the fold: each of R, G and B becomes 0.55 times itself plus 80,
        // and alpha becomes 0.2 times itself.
        shadowMatrix.set(new float[] { 0.55F, 0.0F, 0.0F, 0.0F, 80.0F, 0.0F, 0.55F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.55F, 0.0F, 80.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F });
        this.shadowFilter = new ColorMatrixColorFilter(shadowMatrix);
        this.shadowMatrix = new Matrix();
        // The touch point starts at 0.01 rather than 0, so it does not coincide with the initial
        // (0,0) corner; that would make the divisors in calculateCurve zero.
        view.mGestureOrigin.x = 0.01F;
        view.mGestureOrigin.y = 0.01F;
    }

    /**
     * startScroll takes offsets, not end points, so the animation ends at x = 2·width when folding
     * right and at x = -width otherwise. Vertically it ends one pixel inside the corner's
     * horizontal edge. For width 800 and touch x 300 folding forward, dx is -1100 and the end x is
     * -800.
     */
    private void animateToEdge(int duration)
    {
        int endX = isFoldingRight() ? (int)(view.mViewWidth - view.mGestureOrigin.x + view.mViewWidth) : -(int)(view.mViewWidth + view.mGestureOrigin.x);
        int endY = this.cornerY > 0 ? (int)(view.mViewHeight - view.mGestureOrigin.y - 1) : (int)(1 - view.mGestureOrigin.y);
        view.mScroller.startScroll((int)view.mGestureOrigin.x, (int)view.mGestureOrigin.y, endX, endY, duration);
    }

    private void drawFrontFold(Canvas canvas, Bitmap pageBitmap)
    {
        // Region between the chord vertex1–vertex2 and the corner; intersected with foldPath, it
        // is the part of the lifted corner where the page underneath shows.
        this.shadowClipPath.reset();
        this.shadowClipPath.moveTo(this.curveStart.x, this.curveStart.y);
        this.shadowClipPath.lineTo(this.vertex1.x, this.vertex1.y);
        this.shadowClipPath.lineTo(this.vertex2.x, this.vertex2.y);
        this.shadowClipPath.lineTo(this.curveEnd2.x, this.curveEnd2.y);
        this.shadowClipPath.lineTo(this.cornerX, this.cornerY);
        this.shadowClipPath.close();

        // Angle in degrees used to tilt the shadow strips along the fold. With corner (800,1200),
        // controlPoint1.x 600 and controlPoint2.y 1000, it is atan2(-200,-200) = -135.
        this.foldAngle = (float)Math.toDegrees(Math.atan2(this.controlPoint1.x - this.cornerX, this.controlPoint2.y - this.cornerY));

        GradientDrawable shadow;
        int shadowLeft;
        int shadowRight;
        // The strip is a quarter of touchDistance wide and starts at curveStart. It extends right
        // for the top corner and left otherwise.
        if (this.cornerOnDiagonal)
        {
            shadow = this.frontFoldShadowLeft;
            shadowLeft = (int)this.curveStart.x;
            shadowRight = (int)(this.curveStart.x + this.touchDistance / 4.0F);
        }
        else {
            shadow = this.frontFoldShadowRight;
            shadowLeft = (int)(this.curveStart.x - this.touchDistance / 4.0F);
            shadowRight = (int)this.curveStart.x;
        }

        canvas.save();
        canvas.clipPath(this.foldPath);
        canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);
        canvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        // Rotation is applied after the bitmap is drawn, so only the shadow is tilted; restore
        // then drops both clips and the rotation.
        canvas.rotate(this.foldAngle, this.curveStart.x, this.curveStart.y);
        shadow.setBounds(shadowLeft, (int)this.curveStart.y, shadowRight, (int)(this.diagonalLength + this.curveStart.y));
        shadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Builds foldPath from the two quadratic curves and the touch point, so it must run first in
     * drawPage.
     */
    private void drawBackPage(Canvas canvas, Bitmap pageBitmap, Path clipPath)
    {
        this.foldPath.reset();
        this.foldPath.moveTo(this.curveStart.x, this.curveStart.y);
        this.foldPath.quadTo(this.controlPoint1.x, this.controlPoint1.y, this.curveEnd1.x, this.curveEnd1.y);
        this.foldPath.lineTo(view.mGestureOrigin.x, view.mGestureOrigin.y);
        this.foldPath.lineTo(this.curveEnd3.x, this.curveEnd3.y);
        this.foldPath.quadTo(this.controlPoint2.x, this.controlPoint2.y, this.curveEnd2.x, this.curveEnd2.y);
        this.foldPath.lineTo(this.cornerX, this.cornerY);
        this.foldPath.close();

        canvas.save();
        // XOR with the current clip keeps only the area outside the path, so the page is drawn
        // with the lifted corner cut away.
        canvas.clipPath(clipPath, Region.Op.XOR);
        canvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        canvas.restore();
    }

    private void drawBackFold(Canvas canvas, Bitmap pageBitmap)
    {
        // Shadow width is the smaller distance from each control point to the midpoint between it
        // and its curve end. Each sum is truncated to int before halving. For curveStart.x 500,
        // controlPoint1.x 600, curveEnd2.y 900 and controlPoint2.y 1000, both terms are 50.
        float foldWidth = Math.min(Math.abs((int)(this.curveStart.x + this.controlPoint1.x) / 2 - this.controlPoint1.x), Math.abs((int)(this.curveEnd2.y + this.controlPoint2.y) / 2 - this.controlPoint2.y));

        // Area beyond the chord between the curve midpoints, reaching to the touch point: the
        // visible back of the lifted page.
        this.shadowClipPath.reset();
        this.shadowClipPath.moveTo(this.vertex2.x, this.vertex2.y);
        this.shadowClipPath.lineTo(this.vertex1.x, this.vertex1.y);
        this.shadowClipPath.lineTo(this.curveEnd1.x, this.curveEnd1.y);
        this.shadowClipPath.lineTo(view.mGestureOrigin.x, view.mGestureOrigin.y);
        this.shadowClipPath.lineTo(this.curveEnd3.x, this.curveEnd3.y);
        this.shadowClipPath.close();

        GradientDrawable shadow;
        int shadowLeft;
        int shadowRight;

        if (this.cornerOnDiagonal)
        {
            shadow = this.backFoldShadowLeft;
            shadowLeft = (int)(this.curveStart.x - 1.0F);
            shadowRight = (int)(foldWidth + this.curveStart.x + 1.0F);
        }
        else
        {
            shadow = this.backFoldShadowRight;
            shadowLeft = (int)(this.curveStart.x - foldWidth - 1.0F);
            shadowRight = (int)(this.curveStart.x + 1.0F);
        }

        canvas.save();
        canvas.clipPath(this.foldPath);
        canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);
        // The filter is set only for the mirrored bitmap and cleared right after, so it does not
        // stay on the shared paint.
        this.shadowPaint.setColorFilter(this.shadowFilter);
        // Unit direction of the fold line from controlPoint1 to controlPoint2, split into its x
        // and y parts.
        float hypotenuse = (float)Math.hypot(this.cornerX - this.controlPoint1.x, this.controlPoint2.y - this.cornerY);
        float sinAlphaCos = (this.cornerX - this.controlPoint1.x) / hypotenuse;
        float sinAlphaSinPhi = (this.controlPoint2.y - this.cornerY) / hypotenuse;

        // Reflection matrix that mirrors the page across the fold line
        this.colorMatrixValues[0] = (1.0F - 2.0F * sinAlphaSinPhi * sinAlphaSinPhi);
        // The entries form I − 2nnᵀ for the unit normal of that direction. With both parts −0.707,
        // they give [0 1; 1 0], which swaps x and y.
        this.colorMatrixValues[1] = (2.0F * sinAlphaSinPhi * sinAlphaCos);
        this.colorMatrixValues[3] = (this.colorMatrixValues[1]);
        this.colorMatrixValues[4] = (1.0F - 2.0F * sinAlphaCos * sinAlphaCos);

        this.shadowMatrix.reset();
        this.shadowMatrix.setValues(this.colorMatrixValues);
        // Moving controlPoint1 to the origin and back makes the mirror line pass through
        // controlPoint1 instead of (0,0).
        this.shadowMatrix.preTranslate(-this.controlPoint1.x, -this.controlPoint1.y);
        this.shadowMatrix.postTranslate(this.controlPoint1.x, this.controlPoint1.y);
        canvas.drawBitmap(pageBitmap, this.shadowMatrix, this.shadowPaint);

        this.shadowPaint.setColorFilter(null);
        // Reuses foldAngle from drawFrontFold, so drawFrontFold must run earlier in the same
        // frame.
        canvas.rotate(this.foldAngle, this.curveStart.x, this.curveStart.y);
        shadow.setBounds(shadowLeft, (int)this.curveStart.y, shadowRight, (int)(this.curveStart.y + this.diagonalLength));
        shadow.draw(canvas);
        canvas.restore();
    }

    private void initShadowDrawables()
    {
        // Each Left/Right or Top/Bottom pair shares one colour array and differs only in the
        // direction its gradient runs.
        int[] backShadowColors = new int[] { 0x333333, -1338821837 };
        this.backFoldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        this.backFoldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.backFoldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        this.backFoldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.frontShadowColors = new int[] { -15658735, 0x111111 };
        this.frontFoldShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.frontShadowColors);
        this.frontFoldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.frontFoldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.frontShadowColors);
        this.frontFoldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.edgeShadowColors = new int[] { -2146365167, 0x111111 };
        this.leftEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.edgeShadowColors);
        this.leftEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.rightEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.edgeShadowColors);
        this.rightEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.topEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.edgeShadowColors);
        this.topEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.bottomEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.edgeShadowColors);
        this.bottomEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private void calculateCurve()
    {
        // controlPoint1 is where the perpendicular bisector of the touch–corner segment meets the
        // horizontal line through the corner, and controlPoint2 is where it meets the vertical
        // line. curveStart and curveEnd2 lie half as far again from the corner. For corner
        // (800,1200) and touch (600,1000): mid is (700,1100), controlPoint1 (600,1200),
        // controlPoint2 (800,1000), curveStart.x 500 and curveEnd2.y 900.
        this.midX = (view.mGestureOrigin.x + this.cornerX) / 2.0F;
        this.midY = (view.mGestureOrigin.y + this.cornerY) / 2.0F;
        // cornerX − midX and cornerY − midY are divisors, so the touch point must not share an x
        // or a y with the corner; drawPage and onTouchEvent keep them apart.
        this.controlPoint1.x = (this.midX - (this.cornerY - this.midY) * (this.cornerY - this.midY) / (this.cornerX - this.midX));
        this.controlPoint1.y = this.cornerY;
        this.controlPoint2.x = this.cornerX;
        this.controlPoint2.y = (this.midY - (this.cornerX - this.midX) * (this.cornerX - this.midX) / (this.cornerY - this.midY));
        this.curveStart.x = (this.controlPoint1.x - (this.cornerX - this.controlPoint1.x) / 2.0F);
        this.curveStart.y = this.cornerY;

        // Keep the fold inside the page horizontally by pulling the touch point back
        if ((view.mGestureOrigin.x > 0.0F) && (view.mGestureOrigin.x < view.mViewWidth) && ((this.curveStart.x < 0.0F) || (this.curveStart.x > view.mViewWidth)))
        {
            // A negative start is first replaced by width minus itself, so curveStart.x now
            // exceeds the width; for width 800, -100 becomes 900.
            if (this.curveStart.x < 0.0F) {
                this.curveStart.x = (view.mViewWidth - this.curveStart.x);
            }

            float distToCorner = Math.abs(this.cornerX - view.mGestureOrigin.x);
            // With cornerX at the right edge, the new touch point lies scaleFactor from the corner
            // horizontally. Its vertical distance is scaled by the same ratio, width/curveStart.x,
            // which keeps it on the line to the corner before all points are recomputed.
            float scaleFactor = view.mViewWidth * distToCorner / this.curveStart.x;
            view.mGestureOrigin.x = Math.abs(this.cornerX - scaleFactor);
            float heightComp = Math.abs(this.cornerX - view.mGestureOrigin.x) * Math.abs(this.cornerY - view.mGestureOrigin.y) / distToCorner;
            view.mGestureOrigin.y = Math.abs(this.cornerY - heightComp);
            this.midX = ((view.mGestureOrigin.x + this.cornerX) / 2.0F);
            this.midY = ((view.mGestureOrigin.y + this.cornerY) / 2.0F);
            this.controlPoint1.x = (this.midX - (this.cornerY - this.midY) * (this.cornerY - this.midY) / (this.cornerX - this.midX));
            this.controlPoint1.y = this.cornerY;
            this.controlPoint2.x = this.cornerX;
            this.controlPoint2.y = (this.midY - (this.cornerX - this.midX) * (this.cornerX - this.midX) / (this.cornerY - this.midY));
            this.curveStart.x = (this.controlPoint1.x - (this.cornerX - this.controlPoint1.x) / 2.0F);
        }

        this.curveEnd2.x = this.cornerX;
        this.curveEnd2.y = (this.controlPoint2.y - (this.cornerY - this.controlPoint2.y) / 2.0F);
        this.touchDistance = (float)Math.hypot(view.mGestureOrigin.x - this.cornerX, view.mGestureOrigin.y - this.cornerY);
        // curveEnd1 and curveEnd3 are where the lines from the touch point through each control
        // point meet the line curveStart–curveEnd2.
        this.curveEnd1 = intersectLines(view.mGestureOrigin, this.controlPoint1, this.curveStart, this.curveEnd2);
        this.curveEnd3 = intersectLines(view.mGestureOrigin, this.controlPoint2, this.curveStart, this.curveEnd2);
        // Point of each quadratic Bezier at t = 0.5: (start + 2·control + end) / 4.
        this.vertex1.x = ((this.curveStart.x + this.controlPoint1.x * 2.0F + this.curveEnd1.x) / 4.0F);
        this.vertex1.y = ((this.controlPoint1.y * 2.0F + this.curveStart.y + this.curveEnd1.y) / 4.0F);
        this.vertex2.x = ((this.curveEnd2.x + this.controlPoint2.x * 2.0F + this.curveEnd3.x) / 4.0F);
        this.vertex2.y = ((this.controlPoint2.y * 2.0F + this.curveEnd2.y + this.curveEnd3.y) / 4.0F);
    }

    // Intersection of two lines; falls back to the touch point when the check's denominator is zero
    public PointF intersectLines(PointF line1Start, PointF line1End, PointF line2Start, PointF line2End)
    {
        float denominator = (line1End.y - line1Start.y) * (line2Start.x - line2End.x) - (line1End.x - line1End.x) * (line2Start.y - line2End.y);

        if (denominator == 0.0F) {
            // Returns the view's own touch-point object, not a copy, so a result kept by the
            // caller follows later changes to the touch point.
            return view.mGestureOrigin;
        }

        PointF result = new PointF();
        // x and y are built from the same two direction differences; the y denominator is the x
        // denominator negated, matching its swapped numerator terms.
        result.x = (((line1End.x - line1Start.x) * (line2Start.x - line2End.x) * (line2Start.y - line1Start.y) - line2Start.x * (line1End.x - line1Start.x) * (line2Start.y - line2End.y) + line1Start.x * (line1End.y - line1Start.y) * (line2Start.x - line2End.x)) / ((line1End.y - line1Start.y) * (line2Start.x - line2End.x) - (line1End.x - line1Start.x) * (line2Start.y - line2End.y)));
        result.y = (((line1End.y - line1Start.y) * (line2Start.y - line2End.y) * (line2Start.x - line1Start.x) - line2Start.y * (line1End.y - line1Start.y) * (line2Start.x - line2End.x) + line1Start.y * (line1End.x - line1Start.x) * (line2Start.y - line2End.y)) / ((line1End.x - line1Start.x) * (line2Start.y - line2End.y) - (line1End.y - line1Start.y) * (line2Start.x - line2End.x)));
        return result;
    }

    public void abortScroll()
    {
        // Called on every touch down, so a running flip animation stops where the new gesture
        // begins.
        if (!view.mScroller.isFinished()) {
            view.mScroller.abortAnimation();
        }
    }

    public void updateDirection(float x, float y)
    {
        // Moving right sets mDragForward false (folding right) and moving left sets it true. With
        // no horizontal movement, the half of the view where the gesture began decides: a down
        // point at x 100 on an 800-wide view gives false.
        if (x > this.touchDownPoint.x)
            view.mDragForward = false;
        else if (x < this.touchDownPoint.x) {
            view.mDragForward = true;
        } else {
            if (this.touchDownPoint.x < view.mViewWidth / 2)
                view.mDragForward = false;
            else {
                view.mDragForward = true;
            }
        }

        // Only right-hand corners are chosen: the top one when y ≤ height/2, the bottom one
        // otherwise.
        this.cornerX = view.mViewWidth;
        this.cornerY = (y <= view.mViewHeight / 2 ? 0 : view.mViewHeight);

        // Because cornerX was just set to the width, this is true for the top-right corner.
        if (((this.cornerX == 0) && (this.cornerY == view.mViewHeight)) || ((this.cornerX == view.mViewWidth) && (this.cornerY == 0))) {
            this.cornerOnDiagonal = true;
        }
        else
            this.cornerOnDiagonal = false;
    }

    public void setTouchPoint(int x, int y)
    {
        // Starts a turn from a given point. Because x equals the new down point, updateDirection
        // falls back to its half-of-view rule to pick the direction.
        view.mGestureOrigin.x = (this.touchDownPoint.x = x);
        view.mGestureOrigin.y = (this.touchDownPoint.y = y);
        updateDirection(this.touchDownPoint.x, this.touchDownPoint.y);
        animateToEdge(GlobalConfig.pageAnimTime);
    }

    /**
     * Draws two 25-pixel gradient strips along the two edges of the lifted page that meet at the
     * touch point, each clipped to lie outside foldPath.
     */
    public void drawEdgeShadows(Canvas canvas)
    {
        double hypAngle;
	    if (cornerOnDiagonal)
	    {
		    // hypAngle is π/4 minus the direction from controlPoint1 to the touch point, with the
		    // y difference flipped for the bottom corner. The offset point then sits 35.35 px from
		    // the touch along that angle.
		    hypAngle = 0.7853981633974483D - Math.atan2(this.controlPoint1.y - view.mGestureOrigin.y, view.mGestureOrigin.x - this.controlPoint1.x);
	    }
	    else
	    {
		    hypAngle = 0.7853981633974483D - Math.atan2(view.mGestureOrigin.y - this.controlPoint1.y, view.mGestureOrigin.x - this.controlPoint1.x);
	    }

	    double shadowSize = 35.35D;
	    double xOffset = shadowSize * Math.cos(hypAngle);
	    double yOffset = shadowSize * Math.sin(hypAngle);

	    float shadowPointX = (float)(xOffset + view.mGestureOrigin.x);
	    float shadowPointY;
	    if (cornerOnDiagonal)
	    {
		    shadowPointY = (float)(yOffset + view.mGestureOrigin.y);
	    }
	    else
	    {
		    shadowPointY = (float)(view.mGestureOrigin.y - yOffset);
	    }

	    // The quad from the offset point through the touch point to controlPoint1 and curveStart
	    // limits the first strip to the area beside that edge.
	    this.shadowClipPath.reset();
	    this.shadowClipPath.moveTo(shadowPointX, shadowPointY);
	    this.shadowClipPath.lineTo(view.mGestureOrigin.x, view.mGestureOrigin.y);
	    this.shadowClipPath.lineTo(this.controlPoint1.x, this.controlPoint1.y);
	    this.shadowClipPath.lineTo(this.curveStart.x, this.curveStart.y);
	    this.shadowClipPath.close();

	    int edgeShadowLeft;
	    int edgeShadowRight;
	    GradientDrawable edgeShadow;
	    if (cornerOnDiagonal)
	    {
		    edgeShadowLeft = (int)this.controlPoint1.x;
		    edgeShadowRight = (int)this.controlPoint1.x + 25;
		    edgeShadow = this.leftEdgeShadow;
	    }
	    else
	    {
		    edgeShadowLeft = (int)(this.controlPoint1.x - 25.0F);
		    edgeShadowRight = (int)this.controlPoint1.x + 1;
		    edgeShadow = this.rightEdgeShadow;
	    }
	    // The strip is built upright, ending at controlPoint1 and diagonalLength long, then
	    // rotated about controlPoint1 to lie along the edge toward the touch point.
	    float rotation = (float)Math.toDegrees(Math.atan2(view.mGestureOrigin.x - this.controlPoint1.x, this.controlPoint1.y - view.mGestureOrigin.y));
	    canvas.save();
	    canvas.clipPath(this.foldPath, Region.Op.XOR);
	    canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);

	    canvas.rotate(rotation, this.controlPoint1.x, this.controlPoint1.y);
	    edgeShadow.setBounds(edgeShadowLeft, (int)(this.controlPoint1.y - this.diagonalLength), edgeShadowRight, (int)this.controlPoint1.y);
	    edgeShadow.draw(canvas);
	    canvas.restore();

	    this.shadowClipPath.reset();
	    this.shadowClipPath.moveTo(shadowPointX, shadowPointY);
	    this.shadowClipPath.lineTo(view.mGestureOrigin.x, view.mGestureOrigin.y);
	    this.shadowClipPath.lineTo(this.controlPoint2.x, this.controlPoint2.y);
	    this.shadowClipPath.lineTo(this.curveEnd2.x, this.curveEnd2.y);
	    this.shadowClipPath.close();

	    float angle2;
	    GradientDrawable topShadow;

	    if (cornerOnDiagonal)
	    {
		    // For the second strip, these variables hold the band's top and bottom: 25 px below
		    // controlPoint2.y for the top corner, and above it otherwise.
		    edgeShadowLeft = (int)this.controlPoint2.y;
		    edgeShadowRight = (int)(this.controlPoint2.y + 25.0F);
		    topShadow = this.topEdgeShadow;
	    }
	    else
	    {
		    edgeShadowLeft = (int)(this.controlPoint2.y - 25.0F);
		    edgeShadowRight = (int)(this.controlPoint2.y + 1.0F);
		    topShadow = this.bottomEdgeShadow;
	    }
	    rotation = (float)Math.toDegrees(Math.atan2(this.controlPoint2.y - view.mGestureOrigin.y, this.controlPoint2.x - view.mGestureOrigin.x));
	    canvas.save();
	    canvas.clipPath(this.foldPath, Region.Op.XOR);
	    canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);

	    canvas.rotate(rotation, this.controlPoint2.x, this.controlPoint2.y);
	    // Distance of controlPoint2 from (0,0), taking y minus the height when y is negative. When
	    // it exceeds the diagonal, both horizontal bounds shift left by it; otherwise the band
	    // runs the diagonal's length back from controlPoint2.x.
	    angle2 = this.controlPoint2.y;
	    if (this.controlPoint2.y < 0.0F) {
		    angle2 = this.controlPoint2.y - view.mViewHeight;
	    }
	    int controlDistance = (int)Math.hypot(this.controlPoint2.x, angle2);

	    if (controlDistance > this.diagonalLength)
		    topShadow.setBounds((int)(this.controlPoint2.x - 25.0F) - controlDistance, edgeShadowLeft, (int)(this.controlPoint2.x + this.diagonalLength) - controlDistance, edgeShadowRight);
	    else {
		    topShadow.setBounds((int)(this.controlPoint2.x - this.diagonalLength), edgeShadowLeft, (int)this.controlPoint2.x, edgeShadowRight);
	    }
	    topShadow.draw(canvas);
	    canvas.restore();
    }

    public void drawPage(Canvas canvas, float touchX, float touchY)
    {
        view.mGestureOrigin.x = touchX;
        view.mGestureOrigin.y = touchY;

        // y is always pinned when folding right. When folding forward, it is pinned only if the
        // gesture began in the middle half of the height, e.g. between 300 and 900 for height
        // 1200. The pin, 1.09 px from the corner's edge, makes the fold line nearly vertical and
        // keeps cornerY − midY nonzero.
        if (isFoldingRight()) {
            if (this.cornerY == 0)
                view.mGestureOrigin.y = 1.09F;
            else {
                view.mGestureOrigin.y = (view.mViewHeight - 1.09F);
            }
        }
        else if ((this.touchDownPoint.y > view.mViewHeight / 4) && (this.touchDownPoint.y < view.mViewHeight * 3 / 4))
        {
            if (this.cornerY == 0)
                view.mGestureOrigin.y = 1.09F;
            else {
                view.mGestureOrigin.y = (view.mViewHeight - 1.09F);
            }
        }
        // Night mode fills with the image's top-left pixel or nightBgColor; day mode fills with
        // the image's centre pixel or bgColor. The image is used only when its flag is on and a
        // bitmap exists.
        if (GlobalConfig.nightMode)
        {
            if ((GlobalConfig.nightUseImgBg) && (view.mBackgroundBitmap != null))
                canvas.drawColor(view.mBackgroundBitmap.getPixel(0, 0));
            else
                canvas.drawColor(GlobalConfig.nightBgColor);
        }
        else if ((GlobalConfig.useImgBg) && (view.mBackgroundBitmap != null))
            canvas.drawColor(view.mBackgroundBitmap.getPixel(view.mBackgroundBitmap.getWidth() / 2, view.mBackgroundBitmap.getHeight() / 2));
        else {
            canvas.drawColor(GlobalConfig.bgColor);
        }

        // Must run before the layers, which all read its points.
        calculateCurve();

        Bitmap currentPage = view.mBitmaps[view.mFrontPage];
        Bitmap priorPage = view.mBitmaps[view.mBackPage];

        // Folding right, mFrontPage's bitmap fills the page and its mirrored back, while
        // mBackPage's shows beneath the lifted corner; folding forward swaps the two roles.
        if (isFoldingRight())
        {
            drawBackPage(canvas, currentPage, this.foldPath);
            drawFrontFold(canvas, priorPage);
            drawEdgeShadows(canvas);
            drawBackFold(canvas, currentPage);
        }
        else
        {
            drawBackPage(canvas, priorPage, this.foldPath);
            drawFrontFold(canvas, currentPage);
            drawEdgeShadows(canvas);
            drawBackFold(canvas, priorPage);
        }
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // x is clamped into [1, width − 1], so it never equals cornerX, which would make cornerX −
        // midX zero in calculateCurve.
        if (event.getX() <= 0.0F)
            event.setLocation(1.0F, event.getY());
        else if (event.getX() >= view.mViewWidth) {
            event.setLocation(view.mViewWidth - 1, event.getY());
        }

        if (action == MotionEvent.ACTION_DOWN)
        {
            view.mDragging = false;
            abortScroll();

            // State 2 marks a flip animation started on release; since abortScroll just stopped
            // it, the view is redrawn and the state cleared.
            if (view.mScrollState == 2)
            {
                view.redraw();
                view.mScrollState = 0;
            }
            view.mGestureOrigin.x = (this.touchDownPoint.x = event.getX());
            view.mGestureOrigin.y = (this.touchDownPoint.y = event.getY());
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // The first MOVE fixes the direction and prepares the page for the rest of the
            // gesture. A backward turn stays active only if prepareDragBackward returns true.
            if (!view.mDragging)
            {
                view.mDragEnabled = true;
                view.mCoverOnDragStart = view.mShowingCover;
                view.mDragging = true;
                updateDirection(event.getX(), event.getY());

                // A forward turn always stays enabled and calls autoNextPage(false).
                if (isFoldingRight())
                    view.mDragEnabled = view.prepareDragBackward();
                else {
                    view.autoNextPage(false);
                }

            }

            if (view.mDragEnabled)
                view.drawDragFrame((int)event.getX(), (int)event.getY());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // A release with no move is a tap, handled by movePageAction. Mode 1 splits left/right
            // halves and mode 2 top/bottom halves. Mode 3 goes forward in the bottom-right quarter
            // and back in the top-left. Mode 4 goes forward bottom-left and back top-right. Mode 5
            // goes forward anywhere. Other taps and values do nothing, and a tap exactly on the
            // midline goes back in modes 1 and 2.
            if (!view.mDragging)
            {
                if (GlobalConfig.movePageAction == 1)
                {
                    if (this.touchDownPoint.x > view.mViewWidth / 2)
                        view.nextPage(true);
                    else {
                        view.prevPage(true);
                    }
                }
                else if (GlobalConfig.movePageAction == 2)
                {
                    if (this.touchDownPoint.y > view.mViewHeight / 2)
                        view.nextPage(true);
                    else {
                        view.prevPage(true);
                    }
                }
                else if (GlobalConfig.movePageAction == 3)
                {
                    if ((this.touchDownPoint.y > view.mViewHeight / 2) && (this.touchDownPoint.x > view.mViewWidth / 2))
                        view.nextPage(true);
                    else if ((this.touchDownPoint.y < view.mViewHeight / 2) && (this.touchDownPoint.x < view.mViewWidth / 2)) {
                        view.prevPage(true);
                    }
                }
                else if (GlobalConfig.movePageAction == 4)
                {
                    if ((this.touchDownPoint.y > view.mViewHeight / 2) && (this.touchDownPoint.x < view.mViewWidth / 2))
                        view.nextPage(true);
                    else if ((this.touchDownPoint.y < view.mViewHeight / 2) && (this.touchDownPoint.x > view.mViewWidth / 2))
                        view.prevPage(true);
                }
                else if (GlobalConfig.movePageAction == 5)
                    view.nextPage(true);
            }
            else if (view.mDragEnabled)
            {
                view.mDragging = false;
                // The release position becomes the touch point, so shouldFlipPage and
                // animateToEdge start from where the finger lifted.
                view.mGestureOrigin.x = event.getX();
                view.mGestureOrigin.y = event.getY();
                boolean flip;
                if (isFoldingRight())
                {
                    // A backward turn at the start while not on the cover, or a forward turn at
                    // the end, goes to leaveBoundary with the flip decision and skips the normal
                    // animation.
                    if ((view.mAtStart) && (!view.mShowingCover))
                    {
                        flip = shouldFlipPage();
                        view.leaveBoundary(flip);
                        return true;
                    }
                }
                else if (view.mAtEnd)
                {
                    flip = shouldFlipPage();
                    view.leaveBoundary(flip);
                    return true;
                }

                // A successful flip clears the view's scroll offsets, sets state 2 and animates
                // the fold off the page. Otherwise a cover turn is finished (false when folding
                // right, true forward) and any other turn is cancelled.
                if (shouldFlipPage())
                {
                    view.mPagedDraw = false;
                    view.mPendingScroll = 0.0F;
                    view.mFirstLineOffset = 0.0F;
                    view.mScrollState = 2;
                    animateToEdge(GlobalConfig.pageAnimTime);
                    view.invalidate();
                }
                else if ((isFoldingRight()) && (view.mShowingCover))
                {
                    view.finishCoverTurn(false);
                }
                else if ((!isFoldingRight()) && (view.mCoverOnDragStart))
                {
                    view.finishCoverTurn(true);
                }
                else
                {
                    view.cancelDragTurn(isFoldingRight());
                }
            }
        }
        // Every event is consumed, including releases while dragging is disabled.
        return true;
    }

    public boolean shouldFlipPage()
    {
        // A turn completes only if the finger ended past the down point in the turn's direction
        // (strictly right when folding right, strictly left forward). It must also have moved more
        // than width/16 in total, e.g. 50 px on an 800 px view.
        boolean result = true;

        if (isFoldingRight())
        {
            if ((view.mGestureOrigin.x <= this.touchDownPoint.x) || (Math.hypot(view.mGestureOrigin.x - this.touchDownPoint.x, view.mGestureOrigin.y - this.touchDownPoint.y) <= view.mViewWidth / 16))
            {
                result = false;
            }

        }
        else if ((view.mGestureOrigin.x >= this.touchDownPoint.x) || (Math.hypot(view.mGestureOrigin.x - this.touchDownPoint.x, view.mGestureOrigin.y - this.touchDownPoint.y) <= view.mViewWidth / 16))
        {
            result = false;
        }

        return result;
    }

    public boolean isFoldingRight()
    {
        // Folding right is simply the inverse of mDragForward, which updateDirection sets.
        return !view.mDragForward;
    }
}
