/*
 * Entry points for a host app to theme and launch the reader. The setters only store drawables in
 * ThemeResources static slots, which loadThemeDrawables copies into the instance and then clears
 * when the theme is first built. initSDK attaches the host context to PluginManager, and startSDK
 * does the same and then opens the Bookshelf activity.
 */
package com.ixlara.book.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ixlara.book.activityComm.Bookshelf;

public class PluginUtil {
	
	/**
	 * 
	 * 设置书架主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setBookshelfBg(Drawable drawable) {
		ThemeResources.bookshelfBg = drawable;
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setBookshelfLeftEdge(Drawable drawable) {
		ThemeResources.bookshelfLeftEdge = drawable;
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setBookshelfRightEdge(Drawable drawable) {
		ThemeResources.bookshelfRightEdge = drawable;
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setBottomTabBg(Drawable drawable) {
		ThemeResources.bottomTabBg = drawable;
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setClientBg(Context context, Bitmap bitmap, boolean dither) {
		// Wraps the bitmap in a TiledBitmapDrawable built with the caller's resources; whichever
		// setClientBg overload runs last wins.
		ThemeResources.clientBg = new TiledBitmapDrawable(context.getResources(), bitmap, dither);
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setClientBg(Drawable drawable) {
		ThemeResources.clientBg = drawable;
	}
	
	/**
	 * 
	 * 设置书籍主题接口，该方法必须在调用 startSDK()之前调用，否则无效
	 */
	public static void setTitleBg(Drawable drawable) {
		ThemeResources.titleBg = drawable;
	}	
	
	/**
	 * 
	 * 初始化SDK
	 */
	public static void initSDK(Context context) {
		PluginManager.getInstance().attach(context, true);
	}
	
	/**
	 * 
	 * 初始化SDK并启动独立阅读器的书架
	 */
	public static void startSDK(Context context) {
		PluginManager.getInstance().attach(context, true);
		
		Intent intent = new Intent(context, Bookshelf.class);
		context.startActivity(intent);
	}

}
