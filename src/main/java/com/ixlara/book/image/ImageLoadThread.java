/*
 * Single background worker that decodes or downloads images for ImageLoader. Pending work lives in
 * pendingViews, an insertion-ordered map from URI to the views waiting for it. enqueue adds to it
 * under the thread's own monitor, and run takes the oldest entry, loads its bitmap once and stores
 * it in the loader's memory cache. run then posts a BitmapSetTask or FallbackTask per view to the
 * loader's handler. When the map is empty the thread waits on its monitor until enqueue or
 * stopThread notifies it.
 */
package com.ixlara.book.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.UiUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class ImageLoadThread extends Thread {

	final ImageLoader owner;
	private volatile boolean stopped = false;
	/**
	 * Maps each URI to its list of waiting ImageViews. Insertion order makes run serve the oldest
	 * URI first, and removeView keeps each view in at most one list.
	 */
	LinkedHashMap pendingViews = new LinkedHashMap();
	/**
	 * Set just before run waits; enqueue and stopThread call notify only while it is set.
	 */
	private volatile boolean waiting;

	/**
	 * Seeds the map with the first request, so the first pass of run has work without any enqueue
	 * call.
	 */
	public ImageLoadThread(ImageLoader owner, ImageView view, String uri) {
		this.owner = owner;

		List imageviews = new ArrayList();
		imageviews.add(view);
		this.pendingViews.put(uri, imageviews);
	}

	/**
	 * A URI starting with "/" is decoded as a file, and "res_<n>" decodes resource id n, e.g.
	 * "res_42" gives 42. An http or https URI is read from its cache file and, when that fails and
	 * isCache is true, downloaded and written to that file. Any other URI gives null.
	 */
	private Bitmap loadBitmap(String uri, boolean isCache, String postfix) {
		Bitmap bitmap = null;
		String localPath = null;
		if ((uri != null) && uri.startsWith("/")) {
			bitmap = UiUtils.decodeSampledFile(uri, -1, -1); // 原图大小
		} else if ((uri != null) && uri.startsWith("res_")) {
			int resId = Integer.parseInt(uri.substring("res_".length()));
			bitmap = UiUtils.decodeSampledResource(
					PluginManager.getInstance().getResources2(), resId, -1, -1);
		} else if (uri != null
				&& (uri.startsWith("http://") || uri.startsWith("https://"))) {
			localPath = owner.getCachePath(uri, postfix);
			// Records the cache path on the loader; run reads it back when building each
			// BitmapSetTask, so the callback receives the file path.
			owner.currentPath = localPath;
			bitmap = UiUtils.decodeSampledFile(localPath, -1, -1);
			if (bitmap == null && isCache) {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					uri = uri.replaceAll(" ", "%20");
					HttpGet get = new HttpGet(uri);
					HttpResponse resp = this.owner.httpClient.execute(get);
					int code = resp.getStatusLine().getStatusCode();
					// Follows 301, 302 and 303 responses by hand, resolving a relative Location
					// against the current request URI, until another status comes back.
					while (code == 302 || code == 301 || code == 303) {
						String location = resp.getFirstHeader("Location")
								.getValue();
						URI uridata = new URI(location);
						if (!uridata.isAbsolute()) {
							location = (get.getURI().resolve(uridata))
									.toString();
						}
						location = location.replaceAll(" ", "%20");
						get.setURI(URI.create(location));
						resp = this.owner.httpClient.execute(get);
						code = resp.getStatusLine().getStatusCode();
					}

					if (code == 200) {
						HttpEntity entity = resp.getEntity();
						is = entity.getContent();
						// Decodes the stream directly, then recompresses it as JPEG at quality 100
						// into the cache file, so the next decode of localPath finds it without a
						// download.
						bitmap = BitmapFactory.decodeStream(is);
						fos = new FileOutputStream(localPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
				} catch (OutOfMemoryError e) {
					DebugLog.debug("OutOfMemoryError err: " + e.getMessage());
				} catch (Exception e) {
					DebugLog.debug("Down Error: " + e.getMessage());
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return bitmap;
	}

	/**
	 * Callers hold the thread's monitor. Removes view from the first list that contains it and
	 * drops that URI entry once its list is empty. Returning right after the removal means the
	 * loop never reads a shifted index.
	 */
	private void removeView(ImageView view) {
		Iterator it = this.pendingViews.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<ImageView>> entry = (Map.Entry<String, List<ImageView>>) it
					.next();
			List<ImageView> views = entry.getValue();
			int count = views.size();
			for (int i = 0; i < count; i++) {
				ImageView v = views.get(i);
				if (v == view) {
					views.remove(i);
					if (views.size() <= 0) {
						DebugLog.debug("*************删除复用ImageView： ");
						it.remove();
					}
					return;
				}
			}
		}
	}

	/**
	 * A thread that is busy sees the flag at the end of its current pass.
	 */
	public void stopThread() {
		this.stopped = true;
		if (waiting) {
			synchronized (ImageLoadThread.this) {
				notify();
			}
		}
	}

	/**
	 * Moves the view into the list for uri. Putting an existing key again keeps its place in the
	 * insertion order, so adding a second view to an already pending URI does not delay it.
	 */
	public void enqueue(ImageView view, String uri) {
		synchronized (ImageLoadThread.this) {
			removeView(view); // 同一imageview只保留在一个队列中
			List imageviews = (List) this.pendingViews.get(uri);
			if (imageviews != null) {
				imageviews.add(view);
			} else {
				imageviews = new ArrayList();
				imageviews.add(view);
			}
			this.pendingViews.put(uri, imageviews);
			if (waiting) {
				notify();
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		while (true) {
			waiting = false;

			String uri[] = new String[1];
			List views[] = new List[1];
			try {
				// Takes and removes the oldest entry under the lock. On an empty map it.next()
				// throws, and the catch turns that into a pass with no work.
				synchronized (ImageLoadThread.this) {
					Iterator<String> it = this.pendingViews.keySet().iterator();
					uri[0] = it.next();
					views[0] = (List) this.pendingViews.get(uri[0]);
					it.remove(); // 出现异常则跳过本次处理
				}
			} catch (Exception e) {
				uri[0] = null;
				DebugLog.debug("****no such element");
			}

			if ((uri[0] != null) && (views[0] != null)) {

				int count = views[0].size();
				if (count > 0) {
					// Runs once. The first view decides, from its tags, whether to load at all and
					// which callback, cache flag and cache directory apply to the whole list.
					do {
						ImageView imageview = (ImageView) views[0].get(0);
						String tag = (String) imageview.getTag(R.id.tag_first);
						if (uri[0].equalsIgnoreCase(tag)) {
							Object cb = imageview.getTag(R.id.tag_third);
							ImageCallback queue = null;
							if (cb != null && (cb instanceof ImageCallback)) {
								queue = (ImageCallback) cb;
							}

							Object tag2 = imageview.getTag(R.id.TAG_CACHE);
							boolean isCache = true;
							if (tag2 != null && (tag2 instanceof Boolean)) {
								isCache = (Boolean) tag2;
							}
							String postfix = (String) imageview
									.getTag(R.id.tag_second);
							Bitmap bitmap = loadBitmap(uri[0], isCache, postfix); // 加载网络图片
							if (bitmap != null) {

								// Caches under the URI before posting, so a display call for the
								// same URI that arrives meanwhile is served from memory.
								owner.memoryCache.put(uri[0],
										new SoftReference(bitmap));

								for (int i = 0; i < count; i++) {
									ImageView imageviewOld = (ImageView) views[0]
											.get(i);
									final String currentPath = owner.currentPath;
									tag = (String) imageviewOld
											.getTag(R.id.tag_first);
									if (uri[0].equalsIgnoreCase(tag)) {
										BitmapSetTask displayer = new BitmapSetTask(
												this, uri[0], imageviewOld,
												queue, currentPath, bitmap);

										// Registering the task per view and cancelling any earlier
										// one still queued means only the newest posted task for a
										// view runs.
										Runnable old = (Runnable) this.owner.pendingTasks
												.put(imageviewOld, displayer);
										if (old != null) {
											this.owner.handler
													.removeCallbacks(old);
										}

										this.owner.handler.post(displayer);
									}
								}
							} else {
								// Every view in the list gets a FallbackTask whatever its tag; the
								// task checks the tag itself on the main thread.
								for (int i = 0; i < count; i++) {
									final ImageView imageviewOld = (ImageView) views[0]
											.get(i);
									FallbackTask displayer = new FallbackTask(
											this, uri[0], imageviewOld, queue);

									Runnable old = (Runnable) this.owner.pendingTasks
											.put(imageviewOld, displayer);
									if (old != null) {
										this.owner.handler.removeCallbacks(old);
									}

									this.owner.handler.post(displayer);
								}
							}

						}
					} while (false);
				}
			}

			// Emptiness is checked again inside the lock because enqueue may add work between the
			// two checks. waiting is set under that lock so enqueue's notify is not missed.
			if (this.pendingViews.isEmpty()) {
				try {
					synchronized (ImageLoadThread.this) {
						waiting = true;
						if (this.pendingViews.isEmpty() && !this.stopped) {
							wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// Leaves the loop after the current pass, discarding any requests still queued.
			if (this.stopped) {
				DebugLog.debug("image thread will exit");
				this.pendingViews.clear();
				break;
			}
		}
	}

}
