/*
 * A base LinearLayout for list rows: subclasses override bind to fill themselves with data, the
 * default bind does nothing, and the three constructors only pass through to LinearLayout.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 列表中的项。
 * 
 */
public class MBaseListBookItemAbstract extends LinearLayout {

	public MBaseListBookItemAbstract(Context context) {
		super(context);
	}

	public MBaseListBookItemAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MBaseListBookItemAbstract(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 对View赋值。
	 * 
	 * @param index
	 *            当前列表中的项位置。
	 * @param info
	 *            要显示的数据。
	 */
	public void bind(int index, Object info) {

	}

}
