/*
 * Collects Android helpers for network state, unit conversion, system bar sizes, bitmap decoding
 * and book cover files. Several of them read the context or resources from the PluginManager
 * singleton rather than from a passed Context. The four bitmap decoders share one retry loop: up
 * to three attempts, retrying after an OutOfMemoryError with a garbage collection and a 100 ms
 * pause, and giving up at once on any other exception. The cover helpers build file names under
 * external storage plus the plugin's hidden read path and a bookcover folder.
 */
package com.ixlara.book.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.bookstore.BookMeta;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

public class UiUtils {
	/**
	 * getBookCoverPath probes these suffixes in this order, so when several cover files exist, the
	 * earliest suffix wins.
	 */
	private static String[] imageSuffixes = new String[]{".jpeg", ".jpg", ".png", ".gif"};
	private static long lastTime = 0;
		
	// 0: no network, 1: wifi, 2: mobile subtype GPRS/EDGE/CDMA, 3: other mobile
	public static int getNetworkType() {
		ConnectivityManager connectivity = (ConnectivityManager)PluginManager.getInstance().getContext()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity == null) {
	      return 0;
	    }

	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    // A null or unavailable active network counts as no network (0), the same as a missing
	    // ConnectivityManager.
	    if ((info == null) || (!info.isAvailable())) {
	      return 0;
	    }

	    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
	      return 1;
	    }
	    int subType = info.getSubtype();
	    return ((subType == 1) || (subType == 4) || (subType== 2)) ? 2 : 3;
	}
	
	public static int dpToPx(float dp) {
	    // The cast truncates, so 3 dp at density 1.5 gives 4.5 and returns 4.
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, PluginManager.getInstance().getResources2().getDisplayMetrics());
	}
	
	public static int getNavigationBarWidth(Context c){
		// Looks up the framework's own dimension resource by name; an id of 0 means the platform
		// does not define it, so 0 is returned.
		int id = c.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
		if(id > 0){
			return c.getResources().getDimensionPixelSize(id);
		}
		return 0;
	}
	
	public static int dpToPxWithContext(Context c, float dp) {
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
	}
	
	public static ColorStateList createPressedColorStateList(int normal, int pressed){
		// A ColorStateList uses the first state set that matches, so the not-pressed entry
		// (negative attribute) and the pressed entry together cover every case, and they map to
		// normal and pressed in the same order as colors.
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_pressed},
				new int[]{android.R.attr.state_pressed},
		};
		int[] colors = new int[]{normal, pressed};
		return new ColorStateList(states, colors);
	}
	
	public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight) 
	{
		Bitmap bitmap = null;
		int count = 0;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // When either requested size is zero or negative, the bounds pass is skipped and the image
        // decodes at full size with sample size 1.
        if(!(reqWidth > 0 && reqHeight > 0)){
        	options.inJustDecodeBounds = false;
        }
        
        while(count++ < 3){
	        try {
	        	if (options.inJustDecodeBounds) 
	            {
	                BitmapFactory.decodeResource(res, id, options);
	
	                // Raw height and width of image
	                final int picHeight = options.outHeight;
	                final int picWidth = options.outWidth;
	
	                // Sample size is the larger of the size ratios, rounded up, at least 1
	                final float scaleHeight = (float)picHeight / reqHeight;
	                final float scaleWidth = (float)picWidth / reqWidth;
	                
	                // For a 1000x600 resource and a 300x200 request, the ratios are 3.33 and 3.0,
	                // which round up to 4 and 3, so the sample size is 4 (about a 250x150 bitmap).
	                options.inSampleSize = Math.max(Math.max((int)Math.ceil(scaleWidth), (int)Math.ceil(scaleHeight)), 1) ;
	                // Clearing the flag here means that a retry after an OutOfMemoryError skips
	                // the bounds pass and reuses the computed sample size.
	                options.inJustDecodeBounds = false;
	            } 
	
	            bitmap = BitmapFactory.decodeResource(res, id, options);
	            break;
			} catch (OutOfMemoryError oom) {
				DebugLog.debug("decodeResource2 oom = " + oom.getMessage());
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
				// After an OutOfMemoryError, the loop requests a collection and waits briefly
				// before the next of at most three attempts; if all three run out of memory, null
				// is returned.
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } catch (Exception e) {
	        	DebugLog.debug("decodeResource2 err = " + e.getMessage());
	        	if(bitmap != null){
	        		bitmap.recycle();
	        		bitmap = null;
	        	}
	        	break;
	        }
        }
        return bitmap;
    }
	
	/**
	 * Uses the same three-attempt loop as decodeSampledResource, but decodes with the caller's
	 * options unchanged, so any sampling must already be set in opts.
	 */
	public static Bitmap decodeResourceWithRetry(Resources res, int id, BitmapFactory.Options opts){
		Bitmap bitmap = null;
		int count = 0;
		while(count++ < 3){
	        try {
				bitmap = BitmapFactory.decodeResource(res, id, opts);
				break;
			} catch (OutOfMemoryError oom) {
				DebugLog.debug("decodeResource oom = " + oom.getMessage());
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } catch (Exception e) {
	        	DebugLog.debug("decodeResource err = " + e.getMessage());
	        	if(bitmap != null){
	        		bitmap.recycle();
	        		bitmap = null;
	        	}
	        	break;
	        }
	    }
        return bitmap;
	}
	
	/**
	 * Works like decodeSampledResource but reads from a file path; for example, a 4000x3000 photo
	 * with a 1080x1080 request gives ratios of 3.7 and 2.78, which round up to 4 and 3, so the
	 * sample size is 4.
	 */
	public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) 
	{
		Bitmap bitmap = null;
		int count = 0;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        if(!(reqWidth > 0 && reqHeight > 0)){
        	options.inJustDecodeBounds = false;
        }
        while(count++ < 3){
	        try {
	        	if (options.inJustDecodeBounds) 
	            {
	        		BitmapFactory.decodeFile(path, options);
	
	                // Raw height and width of image
	                final int picHeight = options.outHeight;
	                final int picWidth = options.outWidth;
	
	                // Sample size is the larger of the size ratios, rounded up, at least 1
	                final float scaleHeight = (float)picHeight / reqHeight;
	                final float scaleWidth = (float)picWidth / reqWidth;
	                
	                options.inSampleSize = Math.max(Math.max((int)Math.ceil(scaleWidth), (int)Math.ceil(scaleHeight)), 1) ;
	                options.inJustDecodeBounds = false;
	            } 
	
	            bitmap = BitmapFactory.decodeFile(path, options);
	            break;
			} catch (OutOfMemoryError oom) {
				DebugLog.debug("decodeFile2 oom = " + oom.getMessage());
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } catch (Exception e) {
	        	DebugLog.debug("decodeFile2 err = " + e.getMessage());
	        	if(bitmap != null){
	        		bitmap.recycle();
	        		bitmap = null;
	        	}
	        	break;
	        }
        }
        
        return bitmap;
    }
	
	/**
	 * File counterpart of decodeResourceWithRetry, using the caller's options as given.
	 */
	public static Bitmap decodeFileWithRetry(String path, BitmapFactory.Options opts){
		Bitmap bitmap = null;
		int count = 0;
        while(count++ < 3){
	        try {
				bitmap = BitmapFactory.decodeFile(path, opts);
				break;
			} catch (OutOfMemoryError oom) {
				DebugLog.debug("decodeFile oom = " + oom.getMessage());
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
				System.gc();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } catch (Exception e) {
	        	DebugLog.debug("decodeFile err = " + e.getMessage());
	        	if(bitmap != null){
	        		bitmap.recycle();
	        		bitmap = null;
	        	}
	        	break;
	        }
	    }
        return bitmap;
	}
	
	public static String getBookCoverPath(String path){
		// Returns "" rather than null when storage is unavailable or no cover file is found, so
		// callers test for an empty string.
		if(!DeviceEnvironment.getInstance().storageAvailable) return "";
    	FilePath fp = new FilePath(path);
		StringBuilder buf = new StringBuilder(DeviceEnvironment.externalStoragePath + PluginManager.getInstance().hiddenReadPath + "/bookcover/");
		// For "ibe" books the cover is named after the containing folder: "/x/book1/data.ibe"
		// becomes "book1_cover_ibe", while "/x/novel.txt" becomes "novel_cover_txt".
		if(fp.getExtension().equalsIgnoreCase("ibe")){
			buf.append(FilePath.getParentDirName(path));
		}else{
			buf.append(fp.getBaseName());
		}
		buf.append("_cover_").append(fp.getExtension());
        String coverPath = buf.toString();
        // Each image suffix is tried in turn, and the path of the first existing file is returned.
        for(String suffix : imageSuffixes){
        	File file = new File(coverPath + suffix);
        	if(file.exists()){
        		return coverPath+suffix;
        	}
        }
        return "";
	}
	
    public static String saveBookCover(String path, Bitmap bitmap)
    {
    	if(!DeviceEnvironment.getInstance().storageAvailable) return null;
    	if(bitmap == null) return null;
    	StringBuilder buf = new StringBuilder(DeviceEnvironment.externalStoragePath + PluginManager.getInstance().hiddenReadPath + "/bookcover/");
    	File dir = new File(buf.toString());
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
		// The name comes from the static helpers applied to the whole path string; for "novel.txt"
		// the file is ".../bookcover/novel_cover_txt.jpg".
		buf.append(FilePath.getNameWithoutExtension(path));
		buf.append("_cover_").append(FilePath.getExtensionWithoutDot(path)).append(".jpg");
        String coverPath = buf.toString();
        File coverFile = new File(coverPath);
    	// An existing cover is kept, and its path is returned without writing the new bitmap.
    	if(coverFile.exists()) return coverPath;
		FileOutputStream fos = null;
		try {
			boolean suc = false;
			fos = new FileOutputStream(coverFile);
			// Writes JPEG at quality 100; null is returned if compress reports failure or if any
			// exception is thrown.
			suc = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			if(suc){
				return coverPath;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public static void showToast(Context context, String txt, int time, int txtGravity, int gravity){
    	Toast t = Toast.makeText(context, txt, time);
    	if(gravity >= 0){
    		t.setGravity(gravity, 0, 0);
    	}
    	// Assumes the toast's default view is a LinearLayout whose first child is the message
    	// TextView; a negative gravity argument leaves that setting at its default.
    	LinearLayout ll = (LinearLayout)t.getView();
    	TextView text = (TextView)ll.getChildAt(0);
    	text.setLineSpacing(0, 1.2f);
    	if(txtGravity >= 0){
    		text.setGravity(txtGravity);
    	}
    	t.show();
    }
    
    public static int getStatusBarHeight(Context context){  
        int result = 0;    
        try {
	        // Reads the resource id of the status bar height through reflection on the framework's
	        // internal dimen class; any failure is logged and 0 is returned.
	        Class<?> c = Class.forName("com.android.internal.R$dimen");    
	        Object obj = c.newInstance();    
	        Field field = c.getField("status_bar_height");    
	        int x = Integer.parseInt(field.get(obj).toString());    
	        result = context.getResources().getDimensionPixelSize(x);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    
    public static int getNavigationBarHeight(Context c){
    	int i = 0;
    	// The orientation picks the landscape or the portrait resource name; 0 is returned when
    	// the platform does not define the chosen one.
    	int resId = c.getResources().getIdentifier(c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "navigation_bar_height_landscape" : "navigation_bar_height", "dimen", "android");
    	if(resId > 0){
    		i = c.getResources().getDimensionPixelSize(resId);
    	}
    	return i;
    }
    
    public static int spToPx(Context context, float sp){
    	return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
    public static String getRatingText(float rating){
    	// Thresholds are checked from the top, so 4.5 gets the second label, and anything below 2,
    	// including negatives, gets the last.
    	return rating >= 5 ? "必看神作" : (rating >= 4 ? "非常喜欢" : (rating >= 3 ? "值得一看" : (rating >= 2 ? "打发时间" : "浪费生命")));
    }
    
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static void fillBookInfo(BookMeta.MBookSimpleInfo b, Map map){
		b.fileName = (String)map.get("file_name");
		// Only the book id arrives as a string and is parsed, so a missing or non-numeric "bookid"
		// throws NumberFormatException; the other values are cast directly and must already be of
		// the cast type.
		b.bookId = Long.parseLong((String)map.get("bookid"));
		b.extId = (Long)map.get("uniform_id");
		b.chapterCount = (Integer)map.get("charptercount");
		b.coverUrl = (String)map.get("cover_path");
		b.author = (String)map.get("author");
		b.intro = (String)map.get("intro");
		b.category = (String)map.get("category");
		b.status = (String)map.get("status");
		b.wordCount = (String)map.get("wordcount");
		b.encryptKey = (String)map.get("encrypt_key");
    }
	
}
