/*
 * Moves a MyGallery one step on each message 0, as long as the gallery has items and auto-scroll
 * is not paused.
 */
package com.ixlara.book.views;

import android.os.Handler;
import android.os.Message;

class GalleryAutoScrollHandler extends Handler {
	
	final MyGallery gallery;

	GalleryAutoScrollHandler(MyGallery gallery){
		this.gallery = gallery;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what ==  0 && gallery.getCount() > 0) {
			if (!gallery.isAutoScrollPaused()) {
				int count = gallery.getCount();
				int pos = gallery.getSelectedPosition() + 1;
				// With 5 items and item 4 selected, pos is 5, and 5 % 5 == 0 sends the gallery
				// back to item 0.
				if (pos % count == 0) {
					//如果已经滚动到最后一项，则跳转到第一项
					gallery.setWrapAround(true);
					gallery.setSelection(0, true);
					gallery.pauseAutoScroll();
				} else {
					gallery.scrollToNext();
				}
			} else {
				gallery.pauseAutoScroll();
			}
		}
	}

}
