package com.ixlara.book.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;

import java.io.File;

/**
 * 在线参数存储 (OnlineParamsLoader 写入的 imread_online_params_config), 以及已保存到本地的书籍封面
 */
public class PrefStore {

	private static SharedPreferences prefs = null;

	private static SharedPreferences getPrefs() {
		// Opened on first use with the PluginManager context; save() drops it, so the next call
		// reopens it with the current context.
		if (prefs == null) {
			prefs = PluginManager.getInstance().getContext().getSharedPreferences("imread_online_params_config", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * 在线参数值, 没有该参数时返回 "" (不会返回 null)
	 */
	public static String getString(String key) {
		String value = getPrefs().getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * 提交尚未写入的参数修改并释放引用; SDK 再次启动时按新的宿主 Context 重新打开
	 */
	public static void save() {
		if (prefs != null) {
			prefs.edit().commit();
			prefs = null;
		}
	}

	/**
	 * 封面是否已经保存在本地封面目录 (ImageLoader.coverDir)
	 */
	public static boolean isStoredCover(String url) {
		// A null or empty url never maps to a cover file.
		if (url == null || url.length() <= 0) {
			return false;
		}
		ImageLoader loader = ImageLoader.getInstance();
		// Only checks that the file exists, not its size or contents.
		return new File(loader.getCachePath(url, ImageLoader.coverDir)).exists();
	}

	/**
	 * 从本地封面目录载入封面并显示
	 */
	public static void loadStoredCover(String url, ImageView view) {
		// display() receives only the view, so the url and directory must be set as these tags
		// before the call.
		view.setTag(R.id.tag_first, url);
		view.setTag(R.id.tag_second, ImageLoader.coverDir);
		ImageLoader.getInstance().display(view, false);
	}
}
