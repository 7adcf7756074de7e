/*
 * Draws a horizontal row of dots, one per page, where the selected dot is larger, uses the
 * selected colour and shows its 1-based number. setCount rebuilds every dot and must run before
 * setSelectedIndex, which restyles only the old and the new selected dot; setColors restyles every
 * dot. Dot sizes are 6dp plain and 16dp selected, converted to pixels once at construction.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlara.book.utils.UiUtils;

public class NumberIndicator extends LinearLayout {

    private int normalColor;

    private int selectedColor;

    /**
     * 0-based, and kept by setCount when its focusIndex is negative.
     */
    private int selectedIndex = 0;

    private int smallSize;

    private int selectedSize;

    public NumberIndicator(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    /**
     * Restyles every child from the current colours; only the selected dot gets a number, the
     * others get -1.
     */
    private void refreshDots()
    {
        int length = getChildCount();
        for (int i = 0; i < length; ++i)
        {
            CustomNumberOvalDrawableView circle = (CustomNumberOvalDrawableView) getChildAt(i);
            if (i == selectedIndex)
            {
                circle.setSizeAndNumber(selectedSize, selectedColor, selectedIndex + 1);
            } else
            {
                circle.setSizeAndNumber(smallSize, normalColor,-1);
            }
        }
    }
    private void initView(Context context)
    {
        setOrientation(HORIZONTAL);
        smallSize = UiUtils.dpToPxWithContext(context, 6.0F);
        selectedSize = UiUtils.dpToPxWithContext(context, 16.0F);
        normalColor = Color.WHITE;
        selectedColor = 0xFFE67168;
    }

    /**
     * Negative and unchanged indices are ignored. The old dot is null-checked because it may lie
     * past the current children after setCount with fewer dots, while the new index must name an
     * existing dot.
     */
    public void setSelectedIndex(int index)
    {
        if (index >= 0 && index != selectedIndex)
        {
            CustomNumberOvalDrawableView circle = (CustomNumberOvalDrawableView) getChildAt(selectedIndex);
            if (circle != null)
                circle.setSizeAndNumber(smallSize, normalColor,-1);
            circle = (CustomNumberOvalDrawableView) getChildAt(index);
            circle.setSizeAndNumber(selectedSize, selectedColor,index+1);
            selectedIndex = index;
        }
    }

    public void setColors(int normalColor, int selectedColor)
    {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        refreshDots();
    }

    /**
     * Rebuilds from scratch: setCount(3, 1) gives dots of 6dp, 16dp and 6dp, only the middle one
     * numbered 2, with 8dp before the second and third.
     */
    public void setCount(int count, int focusIndex)
    {
        if (getChildCount() > 0)
            removeAllViews();

        // A negative focusIndex keeps the previous selection.
        if (focusIndex >= 0){
            selectedIndex = focusIndex;
        }
        for (int i = 0; i < count; ++i)
        {
            CustomNumberOvalDrawableView view;
            LayoutParams params;
            if (selectedIndex == i)
            {
                params = new LayoutParams(selectedSize, selectedSize);
                view = new CustomNumberOvalDrawableView(getContext());
                view.setFillColor(selectedColor);
                view.setNumber(i+ 1);
            } else
            {
                params = new LayoutParams(smallSize, smallSize);
                view = new CustomNumberOvalDrawableView(getContext());
                view.setFillColor(normalColor);
            }

            if (i != 0)
            {
                // The margin goes only between dots, so the row has no leading gap.
                params.leftMargin = UiUtils.dpToPxWithContext(getContext(), 8.0F);
            }
            addView(view, params);
        }
    }



}
