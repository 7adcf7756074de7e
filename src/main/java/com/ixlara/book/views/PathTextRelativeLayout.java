/*
 * Draws a main text bent along an arc of the view's bounds and, when present, a smaller subtext on
 * a straight line near the bottom, over the layout's own drawing. The constructors set a software
 * layer and setWillNotDraw(false) so onDraw runs for this ViewGroup. setTexts redraws at once;
 * setText and setTextColor only store values that the next draw picks up.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlara.book.utils.UiUtils;

public class PathTextRelativeLayout extends RelativeLayout{

    /**
     * Default main text, drawn until a setter replaces it.
     */
    private String text = "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u5019";

    private String subText = "";

    private int textColor = 0xFF7A4B01;

    private Paint paint;

    private int textSize;

    private int subTextSize;

    public PathTextRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public PathTextRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaint(context);
    }
    private void initPaint(Context context)
    {
        // canvas.clipPath, used in onDraw, lacks hardware-accelerated support on older API levels,
        // which a software layer avoids.
        if (Build.VERSION.SDK_INT >= 11)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip onDraw by default; this turns it on.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Align.CENTER);
        textSize = UiUtils.spToPx(context,15.0F);
        subTextSize = UiUtils.spToPx(context,13.0F);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTexts(String text, String subText)
    {
        this.text = text;
        this.subText = subText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.text != null && this.text.length() > 0)
        {
            int w = getWidth(); int h = getHeight();
            // A tenth of the height offsets both texts, e.g. 20px in a 200px tall view.
            int gap = h / 10;
            // Main text runs along the upper arc of the view's bounds
            Path arc = new Path();
            RectF rect = new RectF(0, 0, w, h);
            // The arc starts at 150 degrees and sweeps 240 clockwise to 30 degrees, running from
            // lower left over the top to lower right of the oval.
            arc.addArc(rect, 150, 240);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setTextScaleX(1.6f);
            // A vertical offset of text size plus gap moves the glyphs inward from the arc, and
            // scale 1.6 stretches them horizontally.
            canvas.drawTextOnPath(text, arc, 0, paint.getTextSize() + gap, paint);

            if (subText != null && subText.length() > 0)
            {
                paint.setTextScaleX(1f);
                paint.setTextSize(subTextSize);
                arc.reset();
                // The oval clip, inset 10px, cuts the subtext at the rounded edge; it is centred
                // horizontally with its baseline size plus gap above the bottom.
                rect.inset(10, 10);
                arc.addOval(rect, Direction.CCW);
                canvas.clipPath(arc);
                canvas.drawText(subText, w/2, h - gap - paint.getTextSize(), paint);
            }
        }
    }
}
