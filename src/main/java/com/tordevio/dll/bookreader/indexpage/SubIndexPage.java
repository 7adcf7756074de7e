package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;
import com.tordevio.dll.bookreader.BookReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The page that lists the sub-entries of one tile. It is added hidden above the tiles; a quick
 * horizontal swipe on its list turns to the previous or next entry that has sub-entries, and the
 * back row (or the Back key) closes it.
 */
public class SubIndexPage extends AbstractUI {
  long touchDownTime;
  int touchDownX;
  int touchDownY;
  /** Index in items of the entry shown, -1 while closed. */
  int current = -1;
  View[] covered;
  int[] coveredVisibility;
  TextView titleView;
  TextView pageView;
  ListView listView;

  public SubIndexPage(Activity activity, BookReader reader, List items) {
    super(activity, reader, items);
    this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    LinearLayout bar = new LinearLayout(activity);
    bar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    bar.setOrientation(0);
    bar.setGravity(16);
    int padding = this.dp(6);
    TextView backView = new TextView(activity);
    backView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    backView.setTextColor(reader.titleTextColor);
    backView.setTextSize((float)reader.chapterTextSize);
    backView.setText(reader.backLabel);
    backView.setPadding(padding, padding, padding * 2, padding);
    backView.setOnClickListener(new SubIndexCloseListener(this));
    bar.addView(backView);
    this.titleView = new TextView(activity);
    this.titleView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
    this.titleView.setGravity(17);
    this.titleView.setTextColor(reader.titleTextColor);
    this.titleView.setTextSize((float)reader.titleTextSize);
    this.titleView.setPadding(0, padding, 0, padding);
    bar.addView(this.titleView);
    this.pageView = new TextView(activity);
    this.pageView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    this.pageView.setTextColor(reader.subtitleTextColor);
    this.pageView.setTextSize((float)reader.subtitleTextSize);
    this.pageView.setPadding(padding * 2, padding, padding, padding);
    bar.addView(this.pageView);
    this.addView(bar);
    this.listView = new ListView(activity);
    this.listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.listView.setDivider(null);
    this.listView.setCacheColorHint(0);
    this.listView.setOnTouchListener(new SwipePageListener(this));
    this.addView(this.listView);
  }

  /** Opens the page on items[position]; covered are the views it replaces, restored by close(). */
  public void show(int position, View[] covered) {
    // Visibilities are recorded only while closed; showing another entry while open must not
    // record the views' already hidden GONE state over the originals.
    if(this.current < 0) {
      this.covered = covered;
      this.coveredVisibility = new int[covered.length];
      for(int index = 0; index < covered.length; ++index) {
        this.coveredVisibility[index] = covered[index].getVisibility();
      }
    }

    this.showEntry(position);
    this.setVisibility(0);
    // close() clears this only if the reader still points at this page.
    this.reader.openSubIndexPage = this;
  }

  void showEntry(int position) {
    BookEntry entry = (BookEntry)this.items.get(position);
    this.current = position;
    List rows = new ArrayList();
    for(int index = 0; index < entry.children.size(); ++index) {
      ((BookEntry)entry.children.get(index)).addTo(rows);
    }

    this.titleView.setText(entry.title);
    // number is the 1-based rank of the shown entry among entries with sub-entries, e.g. such
    // entries at 1, 4 and 6 with position 4 give "2/3".
    int number = 0;
    int total = 0;
    for(int index = 0; index < this.items.size(); ++index) {
      if(!((BookEntry)this.items.get(index)).children.isEmpty()) {
        ++total;
        if(index <= position) {
          ++number;
        }
      }
    }

    this.pageView.setText(number + "/" + total);
    // A new adapter and listener over the same rows list keep click positions in step with the
    // rows shown.
    this.listView.setAdapter(new IndexAdapter(this.activity, this.reader, rows, false, false, false, "", rows.size()));
    this.listView.setOnItemClickListener(new ChapterItemClickListener(this, rows));
  }

  /**
   * Turns to the nearest entry with sub-entries before (backward, a swipe to the right) or after
   * the one shown; at either end nothing changes.
   */
  public void turnPage(boolean backward) {
    // Swipes on a closed page do nothing.
    if(this.current < 0) {
      return;
    }

    int step = backward ? -1 : 1;
    // Entries without sub-entries are skipped; if none is found current stays as it is.
    for(int index = this.current + step; index >= 0 && index < this.items.size(); index += step) {
      if(!((BookEntry)this.items.get(index)).children.isEmpty()) {
        this.showEntry(index);
        return;
      }
    }
  }

  public void close() {
    this.setVisibility(8);
    // covered is null when close() runs before any show().
    if(this.covered != null) {
      for(int index = 0; index < this.covered.length; ++index) {
        this.covered[index].setVisibility(this.coveredVisibility[index]);
      }
    }

    this.covered = null;
    // Reset so the next show() records visibilities afresh.
    this.current = -1;
    if(this.reader.openSubIndexPage == this) {
      this.reader.openSubIndexPage = null;
    }
  }

  public boolean isOpen() {
    return this.current >= 0;
  }
}
