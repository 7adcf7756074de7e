/*
 * Builds a horizontal row of equally wide tabs, each a clickable LinearLayout holding an optional
 * indicator ImageView and a TextView label. setData creates the tabs and must run before
 * refreshTheme, selectTab, setTabIcon or setTabText, which read the tabViews list it fills. A
 * click goes through onClick, which notifies the OnTabSelectListener and then calls selectTab to
 * swap the background, text size and color between the old and new tab. Backgrounds and colors
 * come from ThemeResources and are re-read by refreshTheme.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对textView 的indicator
 */
public class TextIndicator extends LinearLayout implements View.OnClickListener{

	/**
	 * Index into tabViews of the tab drawn in the selected style; setData sets it without a range
	 * check.
	 */
	private int selectedIndex = 0;
    private String[] labels;
    private OnTabSelectListener listener;
    /**
     * Label TextViews in tab order. The parent of each is its tab container, whose first child is
     * the indicator ImageView.
     */
    private List tabViews;
    private boolean enabled = true;

    private boolean showDividers = false;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int selectedTextSize;
    private int normalTextSize;
    private int selectedTextColor;
    private int normalTextColor;
	/**
	 * Per-tab compound icon ids read by setData: 0 means none, and Integer.MAX_VALUE means a drawn
	 * corner triangle.
	 */
	private int[] iconResIds;

    public TextIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        normalBackground = ThemeResources.getInstance().getDrawable2(19);
        selectedBackground = ThemeResources.getInstance().getDrawable2(20);
        selectedTextSize = context.getResources().getDimensionPixelSize(R.dimen.listitem_bigtext_height_px);
        // The unselected size is 4 pixels below the selected one, so a 40 px dimension gives 36 px
        // labels.
        normalTextSize = selectedTextSize - 4;
        selectedTextColor = ThemeResources.getInstance().palette[4];
        normalTextColor = ThemeResources.getInstance().palette[2];
	}

	/**
	 * Only colors and backgrounds are reapplied; text sizes stay as they are. Backgrounds passed
	 * to setBackgrounds are replaced here by the theme ones.
	 */
	public void refreshTheme(){
        normalBackground = ThemeResources.getInstance().getDrawable2(19);
        selectedBackground = ThemeResources.getInstance().getDrawable2(20);
        selectedTextColor = ThemeResources.getInstance().palette[4];
        normalTextColor = ThemeResources.getInstance().palette[2];

        for(int i = 0, len = tabViews.size(); i < len; i++){
            TextView tv = (TextView) tabViews.get(i);
            if(i == selectedIndex){
                tv.setTextColor(selectedTextColor);
                ((LinearLayout)tv.getParent()).setBackgroundDrawable(selectedBackground);
            } else {
                tv.setTextColor(normalTextColor);
                ((LinearLayout)tv.getParent()).setBackgroundDrawable(normalBackground);
            }
        }
    }

    /**
     * Does nothing for the current index and performs no range check. It restyles the old tab
     * before the new one and never calls the listener.
     */
    public void selectTab(int index){
        if(index != selectedIndex){

            ((LinearLayout)((TextView)tabViews.get(selectedIndex)).getParent()).setBackgroundDrawable(normalBackground);
            ((TextView)tabViews.get(selectedIndex)).setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            ((TextView)tabViews.get(selectedIndex)).setTextColor(normalTextColor);

            ((LinearLayout)((TextView)tabViews.get(index)).getParent()).setBackgroundDrawable(selectedBackground);
            ((TextView)tabViews.get(index)).setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            ((TextView)tabViews.get(index)).setTextColor(selectedTextColor);

            selectedIndex = index;
        }
    }

    /**
     * The resource id is kept as a tag on the label, and the image goes to the container's first
     * child, which stays hidden if setData made it GONE.
     */
    public void setTabIcon(int resId, int index){
        if(index < 0 || index >= tabViews.size()) return;
        TextView tab = (TextView) tabViews.get(index);
        tab.setTag(Integer.valueOf(resId));
        ((ImageView)((LinearLayout)tab.getParent()).getChildAt(0)).setImageResource(resId);
    }

	/**
	 * Only tabs restyled afterwards by selectTab or setData pick up these drawables.
	 */
	public void setBackgrounds(Drawable normalBackground, Drawable selectedBackground){
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
    }

   public void setOnTabSelectListener(OnTabSelectListener listener){
        this.listener = listener;
   }

    public void setTabText(String text, int index){
        if(index < 0 || index >= tabViews.size()) return;
        TextView tab = (TextView) tabViews.get(index);
        tab.setText(text);
    }

    public void setClickEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setData(String[] data, int[] icons, int selected) {
        this.selectedIndex = selected;
        this.labels = data;
        final int len = labels.length;
        // A non-null icons array must hold at least as many entries as data, since icons[i] is
        // read for every label.
        this.tabViews = new ArrayList(len);

        for (int i = 0; i < len; i++) {
            LinearLayout l = new LinearLayout(getContext());
            // The container's Integer tag is the tab index that onClick reads back.
            l.setTag(Integer.valueOf(i));
            l.setClickable(true);
            l.setOnClickListener(this);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.weight = 1; //每一个标签得到平均宽度
            l.setLayoutParams(lp);
            l.setGravity(Gravity.CENTER);

            ImageView iv = new ImageView(getContext());
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = UiUtils.dpToPxWithContext(getContext(), 4);
            l.addView(iv, lp);

            TextView tv = new TextView(getContext());
            tv.setMinWidth(UiUtils.dpToPxWithContext(getContext(), 33));
            tv.setCompoundDrawablePadding(UiUtils.dpToPxWithContext(getContext(), 4));

            int iconRes = iconResIds == null ? 0 : iconResIds[i];
            if(iconRes == Integer.MAX_VALUE){ //默认的. 勾选标记
                CornerTriangleDrawable triangle = new CornerTriangleDrawable();
                triangle.setColor(ThemeResources.getInstance().palette[4]);
                // Both triangle legs are 8 dp. The bounds must be set by hand because
                // setCompoundDrawables uses the drawable's own bounds.
                int wh = UiUtils.dpToPxWithContext(getContext(), 8);
                triangle.setCutSize(wh, wh);
                // The drawable is as tall as the selected text size, so the triangle sits against
                // the bottom of the text line.
                triangle.setBounds(0, 0, wh, selectedTextSize);
                tv.setCompoundDrawables(null, null, triangle, null);
            } else if(iconRes != 0){
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
            }

            // A missing indicator hides the ImageView with GONE, so it takes neither space nor its
            // right margin.
            int indicatorRes = icons == null ? 0 : icons[i];
            if (indicatorRes != 0)
                iv.setImageResource(indicatorRes);
            else
                iv.setVisibility(View.GONE);

            if (selectedIndex == i) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                tv.setTextColor(selectedTextColor);
                l.setBackgroundDrawable(selectedBackground);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                tv.setTextColor(normalTextColor);
                l.setBackgroundDrawable(normalBackground);
            }

            tv.setText(labels[i]);
            tabViews.add(tv);
            l.addView(tv);
            addView(l);

            // When dividers are on, n tabs get n - 1 dividers, one after each tab except the last.
            if(showDividers && i < len -1){ //添加分隔符, 并且不是最后一个, 加一个分隔
                FrameLayout divider = new FrameLayout(getContext());
                divider.setBackgroundResource(R.drawable.vertical_line);
                divider.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                addView(divider);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before selectTab, so getSelectedIndex still returns the old tab during
        // the callback. Tapping the current tab reports it as both selected and previous.
        int index = (Integer) v.getTag();
        if(index != selectedIndex){
            if(listener != null){
                listener.onTabSelected(index, selectedIndex);
            }
            selectTab(index);
        } else if(listener != null){
            listener.onTabSelected(index, selectedIndex);
        }
    }
}
