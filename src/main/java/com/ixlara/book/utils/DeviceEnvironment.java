/*
 * Tracks external storage state and screen size through one shared instance. init creates that
 * instance if needed, registers a StorageReceiver for media mount and eject broadcasts, and reads
 * the storage state once. After that, each broadcast calls refreshStorageState to update the flags
 * and externalStoragePath. getDisplayMetrics2 and isLargeScreen dereference the instance, so init
 * must run before them.
 */
package com.ixlara.book.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixlara.book.config.AppState;

import java.lang.reflect.Method;

public class DeviceEnvironment {

	static DeviceEnvironment instance;

	public boolean storageAvailable;
	public boolean storageWritable;
	public static String externalStoragePath;

	private BroadcastReceiver mediaReceiver;
	public int lastState = -1;

	public AlertDialog alertDialog;

	private DisplayMetrics displayMetrics;

	public static DeviceEnvironment getInstance() {
		return instance;
	}

	/**
	 * Reuses an existing instance, but still turns off AppState.useCache, registers a receiver and
	 * rereads storage state on every call.
	 */
	public static void init() {
		if (instance == null) {
			instance = new DeviceEnvironment();
		}
		AppState.useCache = false;

		instance.registerMediaReceiver();
	}

	/**
	 * The metrics object is fetched once and kept on the instance; later calls return that same
	 * object.
	 */
	public static DisplayMetrics getDisplayMetrics2() {
		if (instance.displayMetrics == null) {
			instance.displayMetrics = PluginManager.getInstance().getContext().getResources().getDisplayMetrics();
		}
		return instance.displayMetrics;
	}

	/**
	 * Only the longer side is tested, so orientation does not matter: 1280x720 gives 1280 > 800,
	 * true, while 480x800 gives 800 > 800, false.
	 */
	public static boolean isLargeScreen() {
		DisplayMetrics displayMetrics = getDisplayMetrics2();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return
			width > height ?
				width > 800 : height > 800;
	}

	/**
	 * Picks how to read the full display height from the SDK level: plain metrics below 13,
	 * reflective getRealHeight at 13, getRawHeight from 14 to 16, and getRealMetrics from 17,
	 * which refills the same metrics object. A reflection failure is printed and leaves height at
	 * 0, which the final check replaces with the getMetrics height.
	 */
	public static int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) PluginManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		int height = 0 ;
		int sdkVersion = Build.VERSION.SDK_INT;

		if(sdkVersion<13){
			height = metrics.heightPixels;
		}else if(sdkVersion==13){
			 try {
	                Method mt = display.getClass().getMethod("getRealHeight");
	                height = (Integer) mt.invoke(display);

			}
			 catch (Exception e){
				 e.printStackTrace();
			 }
		}else if(sdkVersion>13&&sdkVersion<17){

			 try {
	                Method mt = display.getClass().getMethod("getRawHeight");
	                height = (Integer) mt.invoke(display);
							} catch (Exception e){
								e.printStackTrace();
							}
		}else{
			 try {
	                Method mt = display.getClass().getMethod("getRealMetrics",DisplayMetrics.class);
				mt.invoke(display, metrics);
	                height = metrics.heightPixels;
			} catch (Exception e){
				 e.printStackTrace();
			 }
		}
		if(height<=0){
			height = metrics.heightPixels;
		}
		return height;
	}

	/**
	 * Mounted sets both flags, read-only sets only storageAvailable, and any other state clears
	 * both; the path becomes null whenever storage is unavailable.
	 */
	public void refreshStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			storageWritable = true;
			storageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			storageAvailable = true;
			storageWritable = false;
		} else {
			storageWritable = false;
			storageAvailable = false;
		}
		if (storageAvailable)
			externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			externalStoragePath = null;
	}

	/**
	 * The file data scheme is needed because mount and eject broadcasts carry a file URI, and a
	 * filter without a scheme does not match intents that have data. The state is read right after
	 * registering, so the flags hold a value before any broadcast arrives.
	 */
	public void registerMediaReceiver() {
		mediaReceiver = new StorageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		PluginManager.getInstance().getContext().registerReceiver(mediaReceiver, filter);

		refreshStorageState();
	}

	public void unregisterMediaReceiver() {
		PluginManager.getInstance().getContext().unregisterReceiver(mediaReceiver);
	}

	static {
		// Fills the path at class load, before init runs; a failure is only printed and leaves it
		// null.
		try {
			externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
