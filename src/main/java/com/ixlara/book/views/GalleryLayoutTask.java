package com.ixlara.book.views;

class GalleryLayoutTask implements Runnable {
	
	final MyGallery gallery;
	
	GalleryLayoutTask(MyGallery gallery){
		this.gallery = gallery;
	}
	
	@Override
	public void run() {
		// Runs the gallery's deferred layout.
		gallery.performDelayedLayout();
	}
	
}
