/*
 * Posted 50 ms after a tap on a theme with the rejected fixed name; forces the theme gallery back
 * onto the panel's stored theme index.
 */
package com.ixlara.book.activityComm;

class GalleryRestoreFirst implements Runnable {
    final ThemeItemSelectListener itemListener;

    GalleryRestoreFirst(ThemeItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void run() {
        itemListener.panel.themeGallery.setForceUpdate(true);
        itemListener.panel.themeGallery.setSelection(itemListener.panel.themeIndex);
    }
}
