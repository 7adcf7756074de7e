package com.ixlara.book.file;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 把输入流全部写入文件 (覆盖), 父目录不存在时先创建; 输入流由调用者关闭
	 */
	public static void copyStreamToFile(InputStream ins, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// The result of mkdirs is not checked; if creation failed, FileOutputStream throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file is truncated.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = ins.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			// The output is closed even when reading or writing throws; the exception still
			// propagates.
			fos.close();
		}
	}

	/**
	 * 删除目录及其下所有文件, 返回目录是否已不存在
	 */
	public static boolean deleteDirectory(String path) {
		// A null or empty path returns false without touching the file system.
		if (path == null || path.length() <= 0) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return true;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Nested failures are not checked; the final dir.delete returns false if
					// anything remains.
					deleteDirectory(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
		// true only if the now-empty directory itself was removed.
		return dir.delete();
	}

	/**
	 * 按扩展名判断书籍格式: 4 按章节存放的在线书 (目录下的 <n>.ibe), 2 epub, 1 txt, 0 其它
	 */
	public static int getFormatType(String path) {
		// Locale.US keeps the lower-casing independent of the device language; "a/Book.TXT" gives
		// "txt", so 1.
		String ext = FilePath.getExtensionWithoutDot(FilePath.getFileName(path)).toLowerCase(Locale.US);
		if (ext.equals("ibe")) {
			return 4;
		} else if (ext.equals("epub")) {
			return 2;
		} else if (ext.equals("txt")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 文件大小的显示文字, 如 "512B", "3.5K", "1.20M"
	 */
	public static String formatSize(long size) {
		// Examples: 512 gives "512B", 1536 gives "1.5K", 1572864 gives "1.50M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * 用系统应用打开 (图片等): 本地路径按文件打开, 其它按 uri 打开; 没有可用的应用时返回 false
	 */
	public static boolean openWithSystemApp(String uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Absolute paths open as a local image file; any other string is parsed as a uri.
			if (uri.startsWith("/")) {
				intent.setDataAndType(Uri.fromFile(new File(uri)), "image/*");
			} else {
				intent.setData(Uri.parse(uri));
			}
			// Needed because startActivity may be called with a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PluginManager.getInstance().getContext().startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
