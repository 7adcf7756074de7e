package com.tordevio.dll.bookreader.indexpage;

import android.view.View;

/**
 * Run by the reader after a tile with children is released: shows the sub-index page for that
 * tile's entry and hides the tiles (title, spacer and scroll view).
 */
class ClickCallback implements Runnable {
  /**
   * Reads page, position, titleView, layout and scroll from the listener when run, so those must
   * be set by then.
   */
  final TouchHighlightListener listener;

  ClickCallback(TouchHighlightListener listener) {
    this.listener = listener;
  }

  public void run() {
    // The page records how the three views are shown before they are hidden, so closing it
    // restores them as they were (the title stays hidden under a header).
    this.listener.page.show(this.listener.position, new View[]{this.listener.titleView, this.listener.layout, this.listener.scroll});
    this.listener.titleView.setVisibility(8);
    this.listener.layout.setVisibility(8);
    this.listener.scroll.setVisibility(8);
  }
}
