/*
 * Main-thread step that puts a finished download into an ImageView. ImageLoadThread builds one for
 * each waiting view and posts it through the loader's handler. It applies the bitmap only if the
 * view still asks for the same URL.
 */
package com.ixlara.book.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixlara.book.R;

class BitmapSetTask implements Runnable {
	final ImageLoadThread owner;
	private final ImageView imageView;
	private final Bitmap bitmap;
	private final String localPath;
	private final ImageCallback callback;
	private final String url;

	BitmapSetTask(ImageLoadThread owner, String url, ImageView imageView,
			ImageCallback callback, String localPath, Bitmap bitmap) {
		this.owner = owner;
		this.url = url;
		this.imageView = imageView;
		this.callback = callback;
		this.localPath = localPath;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// 在主线程中执行,只有view仍对应该url时才显示
		String tag = (String) this.imageView.getTag(R.id.tag_first);
		if (url.equalsIgnoreCase(tag)) {
			if (this.callback != null) {
				this.callback.onLoaded(this.imageView, true, localPath);
			}
			this.imageView.setImageBitmap(this.bitmap);
			// Drops this task from the loader's per-view map now that it has run, so a later
			// display call finds nothing to cancel.
			this.owner.owner.pendingTasks.remove(imageView);
		}
	}

}
