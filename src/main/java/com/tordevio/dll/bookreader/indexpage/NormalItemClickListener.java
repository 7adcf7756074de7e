/*
 * Handles taps on an index list that may have a header and footer row. Those two rows call
 * PluginUtil.startSDK with the activity, and every other row opens a chapter. The header and
 * footer test matches the one in IndexAdapter.getView, and a header shifts the chapter index down
 * by one, so position 1 opens chapter 0.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.utils.PluginUtil;

class NormalItemClickListener implements AdapterView.OnItemClickListener {
  final NormalUI ui;
  final boolean hasHeader;
  final int count;
  final boolean hasFooter;

  NormalItemClickListener(NormalUI ui, boolean hasHeader, int count, boolean hasFooter) {
    this.ui = ui;
    this.hasHeader = hasHeader;
    this.count = count;
    this.hasFooter = hasFooter;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if(position == 0 && this.hasHeader || position == this.count - 1 && this.hasFooter) {
      PluginUtil.startSDK(this.ui.activity);
    } else {
      NormalUI normalUI = this.ui;
      int chapter;
      if(this.hasHeader) {
        chapter = position - 1;
      } else {
        chapter = position;
      }

      normalUI.reader.openChapter(chapter);
    }

  }
}
