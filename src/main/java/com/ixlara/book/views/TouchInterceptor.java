package com.ixlara.book.views;

import android.view.MotionEvent;

/**
 * 触摸滑动拦截者
 */
public interface TouchInterceptor {

	/**
	 * 拦截触摸事件
	 */
	boolean onInterceptTouch(MotionEvent ev);
}
