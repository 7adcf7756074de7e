/*
 * Shows a toast or a dialog-like message by adding a view directly to the WindowManager. Callers
 * get an instance from create, adjust it with the chained setters that write into a ToastConfig,
 * and call show. show removes any earlier window, builds the view once, turns the config into
 * layout params and adds the view. dismiss removes the view, cancels the pending auto-dismiss task
 * and notifies callbackHandler when it is set. A static counter goes up in the constructor and
 * down in dismiss.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.views.AlignedTextView;

public class FloatToast implements View.OnClickListener{

	private Context context;
	private ToastConfig config;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View view;
	/**
	 * Raised for each instance created and lowered for each removal of a shown view; isAnyShowing
	 * reports whether the balance is positive.
	 */
	private static int activeCount = 0;
	private Handler handler;
	private final Runnable dismissTask = new DismissRunnable(this);
	private Rect bounds;
	/**
	 * When set, it receives DID_DISMISSED after each dismissal.
	 */
	private Handler callbackHandler;

	public static final int DID_DISMISSED = 1001;

	private FloatToast(Context c) {
		// The application context is used so the window manager and views are not tied to one
		// activity; the given context is the fallback when it is null.
		Context ctx = c.getApplicationContext();
		if (ctx == null) {
			ctx = c;
		}
		this.context = ctx;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		initialize();
		activeCount += 1;
	}

	/**
	 * A positive duration turns on auto-dismiss. A zero or negative duration keeps the window
	 * until it is dismissed: for example, duration 0 gives autoDismiss false, which makes
	 * applyConfig choose a TYPE_SYSTEM_ALERT window.
	 */
	public static FloatToast create(Context context, String title, String text, int duration) {
		FloatToast dt = new FloatToast(context);

		dt.setDuration(duration);
		dt.setTitle(title);
		dt.setMessage(text);
		dt.setAutoDismiss(duration > 0);
		dt.setStyle(ToastConfig.STYLE_DIALOG);


		return dt;
	}
	/**
	 * Tests the touch against the view's drawing rectangle using the event's view-relative
	 * coordinates. The same Rect is reused on every call.
	 */
	boolean isInsideView(MotionEvent event) {
		if (this.bounds == null) {
			this.bounds = new Rect();
		}
		this.view.getDrawingRect(this.bounds);
		return this.bounds.contains((int) event.getX(), (int) event.getY());
	}
	public static boolean isAnyShowing() {
		return activeCount > 0;
	}

	private void initialize() {
		params = new WindowManager.LayoutParams();
		// TYPE_TOAST is the default window type; applyConfig may switch it to TYPE_SYSTEM_ALERT
		// for the dialog style.
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.packageName = this.context.getPackageName();
		params.format = PixelFormat.TRANSLUCENT;
		params.alpha = 1.0F;
		config = new ToastConfig();
		// A no-argument Handler binds to the looper of the constructing thread, so the toast must
		// be created on a thread that has a looper, normally the main thread.
		handler = new Handler();
	}

	private void applyConfig() {
		if (config.style == ToastConfig.STYLE_DIALOG) {
			if (!config.autoDismiss || config.customLayout) {
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			// The dialog style leaves the window touchable and focusable so the close button,
			// back-key and outside-touch listeners can receive events.
			params.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			if (config.dimBackground) {
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				params.dimAmount = 0.5f;
			}
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.TOP;
			params.y = 0;

			config.windowAnimation = R.style.DialogToastAnim;
		} else {
			// The toast style can be neither touched nor focused, so touches pass through to
			// whatever lies beneath.
			params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if (config.dimBackground) {
				params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				params.dimAmount = 0.5f;
			}
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
			// The toast is raised a fifth of the screen height above the bottom, for example 400
			// pixels on a display 2000 pixels high.
			params.y = context.getResources().getDisplayMetrics().heightPixels / 5;
			config.windowAnimation = android.R.style.Animation_Toast;
		}
		// Copied last because both branches overwrite config.windowAnimation, so any value set
		// before show is replaced.
		params.windowAnimations = config.windowAnimation;
	}

	private View createTextView() {
		TextView textView = new TextView(this.context);
		textView.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.toast_frame));
		textView.setText(config.message);
		textView.setGravity(Gravity.CENTER);
		textView.setFocusable(false);
		textView.setClickable(false);
		textView.setFocusableInTouchMode(false);
		textView.setTextColor(0xffffffff);

		return textView;
	}

	private View createCustomView() {
		LinearLayout llt = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.float_window, null);
		// The layout is focusable in touch mode so it can take focus and receive the back key
		// through BackKeyListener.
		llt.setFocusable(true);
		llt.setFocusableInTouchMode(true);
		llt.setBackgroundColor(0xe03c4152);
		TextView titleTextView = (TextView) llt.findViewById(R.id.dialog_title);
		titleTextView.setText(config.title);
		AlignedTextView contentTextView = (AlignedTextView) llt.findViewById(R.id.content_id);
		contentTextView.setText(config.message);
		ImageView closeBt = (ImageView) llt.findViewById(R.id.close);
		// The close button works only for custom layouts; otherwise it is hidden, and the window
		// closes by back key, outside touch or timeout.
		if (config.customLayout) {
			closeBt.setOnClickListener(this);
		} else {
			closeBt.setVisibility(View.GONE);
		}

		llt.setOnKeyListener(new BackKeyListener(this));
		llt.setOnTouchListener(new OutsideTouchListener(this));
		return llt;
	}

	public FloatToast setStyle(int style) {
		config.style = style;
		return this;
	}

	public FloatToast setTitle(String title) {
		config.title = title;
		return this;
	}

	public FloatToast setAutoDismiss(boolean dismiss) {
		config.autoDismiss = dismiss;
		return this;
	}

	public void show() {
		// Calling show again first removes the current window, so the view is never added twice.
		// The existing view is reused, so title or message changes made after the first show do
		// not reach it.
		dismiss();
		if (view == null) {
			if (config.style == ToastConfig.STYLE_DIALOG) {
				view = createCustomView();
			} else {
				view = createTextView();
			}
		}
		// Params are rebuilt on every show, so style and dim changes made between shows take
		// effect.
		applyConfig();
		windowManager.addView(view, params);
		if (config.autoDismiss) {
			// The duration is in milliseconds; the default of 2000 closes the window after two
			// seconds.
			handler.postDelayed(dismissTask, config.duration);
		}
	}

	public FloatToast setDuration(int duration) {
		config.duration = duration;
		return this;
	}

	public FloatToast setMessage(String msg) {
		config.message = msg;
		return this;
	}

	public FloatToast setDimBackground(boolean dimBackground) {
		config.dimBackground = dimBackground;
		return this;
	}

	public void dismiss() {
		// Returns early when the view was never shown or is already removed, so activeCount is not
		// lowered twice for one window.
		if (view == null || view.getParent() == null) {
			return;
		}
		activeCount -= 1;
		windowManager.removeView(view);
		// Cancels any pending auto-dismiss, so the old timer cannot close a window that is shown
		// again later.
		handler.removeCallbacks(dismissTask);
		if(callbackHandler!=null){
			callbackHandler.sendEmptyMessage(DID_DISMISSED);
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.close) {
			dismiss();
		}

	}


}
