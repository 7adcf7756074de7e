/*
 * TextView that draws a line under its text inside the bottom padding, adds 2 px to its measured
 * height to fit that line, and can enlarge the first character of any text it is given.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

	private boolean underlineEnabled = true;// 默认需要画下划线
	private boolean boldFirstChar = false;

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initStyle();
	}

	public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initStyle();
	}

	/**
	 * If there is no bottom padding, all four paddings become 4 px, not just the bottom one.
	 */
	private void initStyle(){
		setTextColor(0xff4a6c9a);

		if(getPaddingBottom() <= 0)
			setPadding(4, 4, 4, 4); //默认加点padding
	}

	public void setUnderlineEnabled(boolean enabled) {
		underlineEnabled = enabled;
	}

	/**
	 * 首个字是否放大显示
	 */
	public void setBoldFirstChar(boolean enabled){
		boldFirstChar = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        if(underlineEnabled){
			// The line uses the text paint, so it takes the current text color, and it runs 2 px
			// past the left and right padding.
			Paint p = getPaint();
			p.setStrokeWidth(1.5f);
			canvas.drawLine(getPaddingLeft() - 2, getHeight() - getPaddingBottom(),
					getWidth() - getPaddingRight() + 2, getHeight() - getPaddingBottom(), p);
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(underlineEnabled){
			// 调整高度为包含下划线
			int height = getMeasuredHeight();
			height += 2;
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The first character is drawn at 1.3 times the text size; empty text is passed through
		// unchanged.
		if(boldFirstChar && text.length() > 0){
			SpannableString s = new SpannableString(text);
			s.setSpan(new RelativeSizeSpan(1.3f), 0, 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			super.setText(s, type);
		} else {
			super.setText(text, type);
		}
	}

}
