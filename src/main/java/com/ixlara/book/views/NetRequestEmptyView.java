/*
 * Switches a placeholder between a loading layout and a message layout through setState, and turns
 * taps into retry requests. Only state 2 makes the view clickable; a tap then returns to loading
 * before calling the listener set through setOnRetryListener. Child views are looked up in
 * onFinishInflate, so setState and setMessage work only after inflation.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.ThemeResources;

public class NetRequestEmptyView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout loadingLayout;

	private OnClickListener retryListener;

	private RelativeLayout retryLayout;

	/**
	 * Starts at 1, the loading case.
	 */
	private int state = 1;

	private TextView messageView;

	private TextView hintView;

	public NetRequestEmptyView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public NetRequestEmptyView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	private void initViews() {

		setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.ProgressImg);
		messageView = (TextView) findViewById(R.id.message);
		messageView.setTextColor(ThemeResources.getInstance().palette[3]);
		retryLayout = (RelativeLayout) findViewById(R.id.rl_retry);
		hintView = (TextView) findViewById(R.id.hint);
		hintView.setTextColor(ThemeResources.getInstance().palette[3]);
	}

	@Override
	public void onClick(View v) {

		// Loading is shown first, so the screen changes even when no retry listener is set; the
		// loading branch ignores the empty message array.
		setState(1, new String[0]);
		if (retryListener != null) {
			retryListener.onClick(v);
		}
	}

	public void setMessage(String message) {

		messageView.setText(message);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		initViews();
	}

	public void setOnRetryListener(OnClickListener retryListener) {

		this.retryListener = retryListener;
	}

	// 2: failed, tap to retry; 0: empty result; anything else: loading
	public void setState(int arg, String... message) {

		state = arg;
		if (state == 2) {
			setClickable(true);
			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
			// The message text must be retryLayout's second child; without a message argument a
			// built-in default text is shown.
			TextView tv = (TextView) retryLayout.getChildAt(1);
			tv.setText(message.length > 0 ? message[0] : "\u70b9\u51fb\u5c4f\u5e55  \u91cd\u65b0\u52a0\u8f7d");
		} else if (state == 0) {
			// The empty state shows the same layout but stays unclickable, so taps cannot trigger
			// a retry.
			setClickable(false);
			loadingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) retryLayout.getChildAt(1);
			tv.setText(message.length > 0 ? message[0] : "(\u7a7a)");
		} else {
			setClickable(false);
			retryLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

		}
	}
}
