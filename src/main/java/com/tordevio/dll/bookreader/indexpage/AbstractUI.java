package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookReader;

import java.util.List;

/**
 * Base of the index page modes: a vertical layout over the reader's entries. Each mode builds its
 * views in its own constructor.
 */
public abstract class AbstractUI extends LinearLayout {
  Activity activity;
  BookReader reader;
  List items;

  public AbstractUI(Activity activity, BookReader reader, List items) {
    super(activity);
    this.activity = activity;
    this.reader = reader;
    this.items = items;
    // 1 is vertical.
    this.setOrientation(1);
  }

  /**
   * Converts dp to pixels, truncating, e.g. 5 dp at density 1.5 gives 7.
   */
  public int dp(int value) {
    float density = this.activity.getResources().getDisplayMetrics().density;
    return (int)((float)value * density);
  }

  /** The book title line used at the top of the list modes; hidden when headerHeight is set. */
  TextView createTitleView() {
    TextView titleView = new TextView(this.activity);
    titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    // 17 centres the text both ways.
    titleView.setGravity(17);
    titleView.setTextColor(this.reader.titleTextColor);
    titleView.setTextSize((float)this.reader.titleTextSize);
    titleView.setText(this.reader.title);
    int padding = this.dp(6);
    titleView.setPadding(padding, padding, padding, padding);
    if(this.reader.headerHeight > 0) {
      // 8 is GONE, so the title takes no space at all.
      titleView.setVisibility(8);
    }

    return titleView;
  }
}
