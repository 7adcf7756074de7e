/*
 * Holds FloatToast's settings. The defaults describe a toast-style message that closes itself
 * after 2000 ms.
 */
package com.ixlara.book.activityComm;

public class ToastConfig
{
	// window parameters
	public int duration = 2000;
	public int windowAnimation = android.R.style.Animation_Toast;
	public int style = STYLE_TOAST;

	public boolean autoDismiss = true;
	public boolean dimBackground = false;
	/**
	 * When true, the dialog's close button is active and the window becomes a system alert even if
	 * it dismisses itself.
	 */
	public boolean customLayout = false;

	public String title = "温馨提醒";
	public String message = "";
	public String subtitle = "";
	public String footer = "";
	public static final int STYLE_TOAST = 0;
	/**
	 * STYLE_DIALOG gives a touchable window with a title and message near the top of the screen;
	 * STYLE_TOAST shows only the message near the bottom.
	 */
	public static final int STYLE_DIALOG = 1;
	
}
