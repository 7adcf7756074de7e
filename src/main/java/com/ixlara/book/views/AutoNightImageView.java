/*
 * An ImageView subclass holding a night-mode flag and an auto-adjust flag; its constructors and
 * onDraw pass straight through to ImageView, adding nothing to its drawing.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoNightImageView extends ImageView {

    /**
     * default is not night mode
     */
    private boolean nightEnabled = false;

    /**
     * default is auto adjust view in night mode
     */
    private boolean autoAdjust = true;

    public AutoNightImageView(Context context) {
        super(context);

    }

    public AutoNightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AutoNightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
