/*
 * display reads the URI from an ImageView's tag_first tag and tries the memory cache, then a file
 * path, a "res_" resource id, or the cache file of an http(s) URI. Only after those does it hand
 * the view to the one ImageLoadThread, created on first need. Results come back as tasks posted to
 * handler, tracked per view in pendingTasks so that a newer synchronous display cancels a stale
 * one. getBitmap, getCachedBitmap and showFromCache read the same caches without downloading.
 * destroy tears everything down, after which release lets getInstance build a new loader.
 */
package com.ixlara.book.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.download.Md5Util;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Singleton that shows images in ImageViews keyed by the tag_first tag: soft-referenced memory cache
 * first, then local files or resources, then a single background download thread.
 */
public class ImageLoader {

	private Bitmap defaultBitmap; // 封面没下载成后显示的图片
	AbstractHttpClient httpClient = null;
	/**
	 * Created with the loader, so it posts to that thread's looper; BitmapSetTask and FallbackTask
	 * run there.
	 */
	Handler handler = new Handler();
	HashMap pendingTasks = new HashMap(); // view对应的待执行显示任务

	/**
	 * Maps URI to a SoftReference of Bitmap, so an entry may read back as null once the collector
	 * clears it; callers treat that as a miss.
	 */
	HashMap memoryCache = new HashMap();

	private static ImageLoader instance;
	private ImageLoadThread loadThread;
	private String netCoverDir = DeviceEnvironment.externalStoragePath
			+ PluginManager.getInstance().hiddenReadPath + "/netbookcover/";
	public static String coverDir;
	String currentPath; // 网络封面图片的本地路径

	/**
	 * Creates both cover directories up front. defaultBitmap stays null when ThemeResources has no
	 * instance; then display shows no placeholder and getBitmap can return null.
	 */
	private ImageLoader() {
		coverDir = DeviceEnvironment.externalStoragePath
				+ PluginManager.getInstance().hiddenReadPath + "/bookcover/";
		if (ThemeResources.getInstance() != null) {
			defaultBitmap = ThemeResources.getInstance().defaultThumb;
		}
		new File(netCoverDir).mkdirs();
		new File(coverDir).mkdirs();

		initHttpClient();
	}

	/**
	 * After release, the next call builds a fresh loader with a new client and thread.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			instance.destroy();
			instance = null;
		}
	}

	/**
	 * Builds one pooled HTTP/1.1 client for the download thread. It allows up to 100 connections
	 * in total and per route, waits 10 seconds for a pooled connection, and allows 60 seconds each
	 * to connect and to read.
	 */
	private void initHttpClient() {
		HttpParams params = new BasicHttpParams();

		params.setParameter(ClientPNames.COOKIE_POLICY,
				CookiePolicy.BROWSER_COMPATIBILITY);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		// 设置获取连接的最大等待时间和最大连接数
		ConnManagerParams.setTimeout(params, 10000);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		// 设置每个路由的最大连接数
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(100));

		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", createSocketFactory(), 443));

		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		// Closes connections idle for 30 seconds at this moment only; it is a single call, not a
		// recurring sweep.
		conMgr.closeIdleConnections(30, TimeUnit.SECONDS);
		this.httpClient = new DefaultHttpClient(conMgr, params);
		this.httpClient.setRedirectHandler(new CoverRedirectHandler(this));
	}

	/**
	 * 用于https,使用系统默认的证书和主机名校验
	 * */
	private SSLSocketFactory createSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}

	/**
	 * 返回图片,如果是默认图片则state[0]为0
	 * 
	 * url未缓存时,使用oldUrl查找缓存
	 **/
	@SuppressWarnings("rawtypes")
	public Bitmap getBitmap(String url, String oldUrl, int[] state) {
		// Tries oldUrl only when url has no entry at all. state[0] is 1 only for a live cached
		// bitmap. A cleared reference returns null with state 0, and no entry returns the default
		// image with state 0.
		SoftReference ref = (SoftReference) this.memoryCache.get(url);
		Bitmap bitmap = null;
		if (ref != null) {
			bitmap = (Bitmap) ref.get();
			if (state != null) {
				state[0] = bitmap == null ? 0 : 1;
			}
		} else {
			ref = (SoftReference) this.memoryCache.get(oldUrl);
			if (ref != null) {
				bitmap = (Bitmap) ref.get();
				if (state != null) {
					state[0] = bitmap == null ? 0 : 1;
				}

			} else {
				bitmap = this.defaultBitmap;
				if (state != null) {
					state[0] = 0;
				}
			}
		}
		return bitmap;
	}

	@SuppressWarnings("rawtypes")
	public Bitmap getCachedBitmap(String url, int[] state) {
		// Same as getBitmap without the fallback key.
		SoftReference ref = (SoftReference) this.memoryCache.get(url);
		Bitmap bitmap = null;
		if (ref != null) {
			bitmap = (Bitmap) ref.get();
			if (state != null) {
				state[0] = bitmap != null ? 1 : 0;
			}
		} else {
			bitmap = this.defaultBitmap;
			if (state != null) {
				state[0] = 0;
			}
		}
		return bitmap;
	}

	/**
	 * 网络图片的本地缓存路径
	 * 
	 * @param url
	 *            图片地址
	 * @param postfix
	 *            缓存目录,为null时使用网络封面目录
	 * @return
	 */
	public String getCachePath(String url, String postfix) {
		// With postfix null, the path is netCoverDir, then the MD5 of the whole URL, then the
		// extension FilePath extracts from its file name. That extension is kept only when at most
		// four characters long, so a longer one leaves the bare hash. A postfix replaces the
		// directory and is joined directly, so it needs its own trailing separator.
		String uriNormal = postfix == null ? netCoverDir : postfix;
		String path = uriNormal + Md5Util.md5(url);
		String name = FilePath.getFileName(url);
		if (name != null) {
			String sub = FilePath.getExtensionWithDot(name);
			if (sub.length() <= 4) {
				path += sub;
			}
		}
		return path;
	}

	/**
	 * 如果防止乱序，只需在imageview中设置 setTag()为当前图片的url地址
	 */
	public void display(ImageView imageview, boolean putDefault,
			Object... objects) {
		// The optional argument must be a Boolean; false skips the memory cache here but not the
		// file and resource lookups. The download thread reads its own flag from the view's
		// TAG_CACHE tag instead.
		boolean isCache = (objects.length > 0) ? (Boolean) objects[0] : true;
		String localPath = null;
		Bitmap bitmap = null;
		String uri = (String) imageview.getTag(R.id.tag_first);
		// 在内存中缓存中找到
		if (isCache && this.memoryCache.containsKey(uri)) {
			SoftReference ref = (SoftReference) this.memoryCache.get(uri);
			bitmap = (Bitmap) ref.get();
			if (bitmap != null) {
				String postfix = (String) imageview.getTag(R.id.tag_second);
				localPath = getCachePath(uri, postfix);

				Object tag = imageview.getTag(R.id.tag_third);
				ImageCallback queue = null;
				if (tag != null && (tag instanceof ImageCallback)) {
					queue = (ImageCallback) tag;
				}

				// The callback runs before the bitmap is set. Any task still queued for this view
				// is then cancelled, so it cannot overwrite this image later.
				if (queue != null)
					queue.onLoaded(imageview, true, localPath);
				imageview.setImageBitmap(bitmap);
				Runnable task = (Runnable) this.pendingTasks
						.remove(imageview);
				if (task != null) {
					this.handler.removeCallbacks(task);
				}
				return;
			} else {
				// A cleared reference is dropped so the lookups below can store a fresh one.
				this.memoryCache.remove(uri);
			}
		}

		// 查找其他缓存
		if ((uri != null) && uri.startsWith("/")) {
			bitmap = UiUtils.decodeSampledFile(uri, -1, -1); // 原图大小
		} else if ((uri != null) && uri.startsWith("res_")) {
			int resId = Integer.parseInt(uri.substring("res_".length()));
			bitmap = UiUtils.decodeSampledResource(
					PluginManager.getInstance().getResources2(), resId, -1, -1);
		} else if (uri != null
				&& (uri.startsWith("http://") || uri.startsWith("https://"))) {
			String postfix = (String) imageview.getTag(R.id.tag_second);
			localPath = getCachePath(uri, postfix);
			bitmap = UiUtils.decodeSampledFile(localPath, -1, -1);
		}

		if (bitmap != null) {
			// 找到缓存,显示
			this.memoryCache.put(uri, new SoftReference(bitmap));
			Object tag = imageview.getTag(R.id.tag_third);
			ImageCallback queue = null;
			if (tag != null && (tag instanceof ImageCallback)) {
				queue = (ImageCallback) tag;
			}
			if (queue != null)
				queue.onLoaded(imageview, true, localPath);
			imageview.setImageBitmap(bitmap);
			Runnable task = (Runnable) this.pendingTasks
					.remove(imageview);
			if (task != null) {
				this.handler.removeCallbacks(task);
			}
		} else {
			// 未找到缓存
			if (putDefault && this.defaultBitmap != null)
				imageview.setImageBitmap(this.defaultBitmap);
			// Only http and https URIs are downloaded; a missing local file or resource leaves the
			// view unchanged.
			if (uri != null
					&& (uri.startsWith("http://") || uri.startsWith("https://"))) {
				// The first download request starts the thread with the view already queued; later
				// ones go through enqueue, which wakes the thread if it waits.
				if (this.loadThread == null) {
					this.loadThread = new ImageLoadThread(this, imageview, uri);
					this.loadThread.start();
				} else {
					this.loadThread.enqueue(imageview, uri);
				}
			}
		}
	}

	/**
	 * 只从缓存中显示图片,若能从缓存加载出来，则返回true
	 */
	public boolean showFromCache(ImageView imageview) {
		// Unlike display, this never downloads, calls no callback and leaves pending tasks alone.
		String uri = (String) imageview.getTag(R.id.tag_first);
		Bitmap bitmap = null;
		// 在内存中缓存中找到
		if (memoryCache.containsKey(uri)) {
			SoftReference ref = (SoftReference) memoryCache.get(uri);
			bitmap = (Bitmap) ref.get();
			if (bitmap != null) {
				imageview.setImageBitmap(bitmap);
				return true;
			} else {
				memoryCache.remove(uri);
			}
		}
		// 查找其他缓存
		if (uri != null && uri.startsWith("/")) {
			bitmap = UiUtils.decodeSampledFile(uri, -1, -1); // 原图大小
		} else if (uri != null && uri.startsWith("res_")) {
			int resId = Integer.parseInt(uri.substring("res_".length()));
			bitmap = UiUtils.decodeSampledResource(
					PluginManager.getInstance().getResources2(), resId, -1, -1);
		} else if (uri != null
				&& (uri.startsWith("http://") || uri.startsWith("https://"))) {
			String postfix = (String) imageview.getTag(R.id.tag_second);

			String localPath = getCachePath(uri, postfix);
			bitmap = UiUtils.decodeSampledFile(localPath, -1, -1);

			// For a default cover with no cache file, the lookup repeats recursively with the
			// small-cover URL in tag_first, then restores the original URL. A hit is therefore
			// cached under the small-cover URL only.
			if (bitmap == null && RemoteConfig.downSmallCover
					&& BookstoreApi.isDefaultCover(uri)) {
				imageview.setTag(R.id.tag_first,
						BookstoreApi.buildSmallCoverUrl(uri));
				boolean isHasSmall = showFromCache(imageview);
				imageview.setTag(R.id.tag_first, uri);
				return isHasSmall;
			}
		}
		if (bitmap != null) {
			// 找到缓存,显示
			memoryCache.put(uri, new SoftReference(bitmap));
			imageview.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}

	/**
	 * Shuts down the connection pool, signals the thread to stop, and recycles the placeholder and
	 * every live cached bitmap, so none of them may be drawn afterwards.
	 */
	public void destroy() {
		// 关闭httpclient
		this.httpClient.getConnectionManager().shutdown();
		if (this.loadThread != null) {
			this.loadThread.stopThread();
		}

		if (this.defaultBitmap != null) {
			this.defaultBitmap.recycle();
			this.defaultBitmap = null;
		}

		// 清空缓存
		if (this.memoryCache != null) {
			for (Map.Entry entry : (Set<Map.Entry>) this.memoryCache
					.entrySet()) {
				Bitmap bitmap = (Bitmap) ((SoftReference) entry.getValue())
						.get();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			this.memoryCache.clear();
		}

	}
}
