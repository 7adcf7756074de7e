/*
 * Draws a filled circle with an optional number centred inside it. The colour and number setters
 * store fields that onDraw reads, and onDraw sizes the circle from the view's width;
 * setSizeAndNumber makes the view square through its existing layout params and does not redraw by
 * itself.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CustomNumberOvalDrawableView extends View {

    private ShapeDrawable ovalDrawable;

    private int fillColor;
    private int numberColor = Color.BLACK;
    private int number = -1;

    private void initDrawable() {
        ovalDrawable = new ShapeDrawable(new OvalShape());
    }

    public CustomNumberOvalDrawableView(Context context) {
        super(context);
        initDrawable();
    }

    public CustomNumberOvalDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setSizeAndNumber(int size, int fillColor, int number) {
        this.number = number;
        this.fillColor = fillColor;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = size;
        lp.width = size;
        setLayoutParams(lp);
    }

    public void setNumber(int num) {
        number = num;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = ovalDrawable.getPaint();
        p.setColor(fillColor);

        int dw = getWidth();
        // The bounds are square from the width alone, so a view taller than it is wide leaves
        // empty space below the circle.
        ovalDrawable.setBounds(0, 0, dw, dw);

        ovalDrawable.draw(canvas);

        // A negative number, the default of -1, draws no text.
        if (number >= 0) {
            // The text size is 6 px less than the diameter so the digits fit inside the circle.
            p.setTextSize(dw - 6);
            p.setColor(numberColor);
            p.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = p.getFontMetrics();
            float textHeight = fm.bottom - fm.top;
            // Places the baseline so the font's top-to-bottom box is centred vertically; for
            // example, dw 40, text height 30 and bottom 6 give 40 - 5 - 6 = 29.
            float offsetY = dw - (dw - textHeight) / 2 - fm.bottom;
            canvas.drawText(String.valueOf(number), dw / 2, offsetY, p);
        }
    }

}
