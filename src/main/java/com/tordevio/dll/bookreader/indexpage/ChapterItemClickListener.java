package com.tordevio.dll.bookreader.indexpage;

import android.view.View;
import android.widget.AdapterView;

import com.tordevio.dll.bookreader.BookEntry;

import java.util.List;

/**
 * Opens the chapter of the tapped row of a list that shows exactly the given entries (no header or
 * footer rows).
 */
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
  final AbstractUI ui;
  final List entries;

  ChapterItemClickListener(AbstractUI ui, List entries) {
    this.ui = ui;
    this.entries = entries;
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // Positions outside entries are ignored rather than failing.
    if(position >= 0 && position < this.entries.size()) {
      this.ui.reader.openChapter(((BookEntry)this.entries.get(position)).chapter);
    }
  }
}
