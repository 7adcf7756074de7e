/*
 * Posted 50 ms after a tap on a theme flagged invalid; forces the theme gallery back onto the
 * panel's stored theme index, which the tap left unchanged.
 */
package com.ixlara.book.activityComm;

class GalleryRestoreSecond implements Runnable {
    final ThemeItemSelectListener itemListener;

    GalleryRestoreSecond(ThemeItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void run() {
        itemListener.panel.themeGallery.setForceUpdate(true);
        itemListener.panel.themeGallery.setSelection(itemListener.panel.themeIndex);
    }
}
