package com.tordevio.dll.bookreader.indexpage;

import android.view.View;

/**
 * Back-row handler; close() also restores the views the page covered.
 */
class SubIndexCloseListener implements View.OnClickListener {
  final SubIndexPage page;

  SubIndexCloseListener(SubIndexPage page) {
    this.page = page;
  }

  public void onClick(View view) {
    this.page.close();
  }
}
