/*
 * Receives the view, whether loading succeeded, and the local file path, which failure calls pass
 * as null.
 */
package com.ixlara.book.image;

import android.widget.ImageView;

public interface ImageCallback {
	void onLoaded(ImageView view, boolean flag, String localPath);
}
