package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 尺寸确定后通知 callback 的 FrameLayout（搜索页的标签面板用它在量好高度后重新排列标签）。
 */
public class MyFrameLayout extends FrameLayout {

	FrameLayoutCallback callback;

	public MyFrameLayout(Context context) {
		super(context);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallback(FrameLayoutCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 不能在布局过程中再排列子视图，放到下一帧执行
		if (callback != null && w > 0 && h > 0) {
			post(new DeferredFrameUpdate(this));
		}
	}
}
