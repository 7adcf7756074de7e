/*
 * Main-thread step posted for each view whose load produced no bitmap. If the view still asks for
 * that URL, it either retries with a small-cover URL or tells the callback that loading failed.
 */
package com.ixlara.book.image;

import android.widget.ImageView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.utils.StringUtils;

class FallbackTask implements Runnable {

	final ImageLoadThread owner;
	private final String url;
	private final ImageView imageView;
	private final ImageCallback callback;

	FallbackTask(ImageLoadThread owner, String url, ImageView imageView,
			ImageCallback callback) {
		this.owner = owner;
		this.url = url;
		this.imageView = imageView;
		this.callback = callback;
	}

	@Override
	public void run() {
		String tag = (String) this.imageView.getTag(R.id.tag_first);
		if (url.equalsIgnoreCase(tag)) {
			if (RemoteConfig.downSmallCover
					&& BookstoreApi.isDefaultCover(url)) { // 下载失败时改用小封面
				String smallUrl = BookstoreApi.buildSmallCoverUrl(url);
				if (StringUtils.isNotBlank(smallUrl)) {
					// Retargets the view to the small-cover URL. Clearing the callback tag means
					// the retry reports to nobody, and the return below keeps the failure callback
					// from firing for the original URL.
					imageView.setTag(R.id.tag_first, smallUrl);
					imageView.setTag(R.id.tag_third, null); // 去掉回调
					imageView.setTag(R.id.TAG_UPDATE, false);
					// 用小封面地址重新显示,不使用默认图
					owner.owner.display(imageView, false);
					return;
				}
			}

			if (this.callback != null)
				this.callback.onLoaded(this.imageView, false, null); // 下载不成功
		}
	}
};
