package com.ixlara.book.views;

class GalleryResetTask implements Runnable {
	
	final MyGallery gallery;
	
	GalleryResetTask(MyGallery gallery){
		this.gallery = gallery;
	}
	
	@Override
	public void run() {
		// The pending flag is cleared first, so resetList can schedule another reset.
		gallery.resetPending = false;
		gallery.resetList();
	}	
}
