/*
 * Gives an index tile a pressed look while it is touched and acts on release. Down applies the
 * pressed background and cancel restores the normal one. Up restores the normal background, then
 * opens the entry's chapter if it has no children, or otherwise passes a ClickCallback built from
 * this listener to the reader. The page, title, layout and scroll fields are not read here; they
 * travel with the listener into ClickCallback.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;

class TouchHighlightListener implements View.OnTouchListener {
  final XbookUIMode2 mode;
  final TextView pressedView;
  final BookEntry item;
  final int position;
  final SubIndexPage page;
  final TextView titleView;
  final LinearLayout layout;
  final ScrollView scroll;

  TouchHighlightListener(XbookUIMode2 mode, TextView pressedView, BookEntry item, int position, SubIndexPage page, TextView titleView, LinearLayout layout, ScrollView scroll) {
    this.mode = mode;
    this.pressedView = pressedView;
    this.item = item;
    this.position = position;
    this.page = page;
    this.titleView = titleView;
    this.layout = layout;
    this.scroll = scroll;
  }

  public boolean onTouch(View view, MotionEvent event) {
    // Actions 0, 1 and 3 are MotionEvent's down, up and cancel, and states 0 and 1 are
    // setItemBackground's pressed and normal looks. Returning true on down is what keeps the later
    // up and cancel events coming here.
    if(event.getAction() == 0) {
      this.mode.setItemBackground(this.pressedView, 0, this.item);
    } else if(event.getAction() == 3) {
      this.mode.setItemBackground(this.pressedView, 1, this.item);
    } else if(event.getAction() == 1) {
      this.mode.setItemBackground(this.pressedView, 1, this.item);
      if(this.item.children.isEmpty()) {
        this.mode.reader.openChapter(this.item.chapter);
      } else {
        ClickCallback callback = new ClickCallback(this);
        this.mode.reader.runCallback(callback);
      }
    }

    return true;
  }
}
