package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookReader;

import java.util.List;

/**
 * Index page as one list of all entries in reading order, with an optional label row before and/or
 * after them; tapping an entry opens its chapter, tapping the label row starts the SDK.
 */
public class NormalUI extends AbstractUI {
  ListView listView;

  /**
   * coverList picks CoverListAdapter (covers beside the titles) instead of IndexAdapter (icons,
   * with big covers for media entries when showCovers is set).
   */
  public NormalUI(Activity activity, BookReader reader, List items, boolean coverList, boolean showCovers, boolean hasHeader, boolean hasFooter, String label) {
    super(activity, reader, items);
    this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.setPadding(this.dp(5), 0, this.dp(5), 0);
    this.addView(this.createTitleView());
    if(reader.headerHeight > 0) {
      LinearLayout spacer = new LinearLayout(activity);
      // headerHeight is used as pixels, without dp().
      spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, reader.headerHeight));
      this.addView(spacer);
    }

    this.listView = new ListView(activity);
    this.listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    // The adapters draw their own dividers.
    this.listView.setDivider(null);
    // 0 keeps a transparent background showing while the list scrolls.
    this.listView.setCacheColorHint(0);
    // Total rows including labels, e.g. 10 entries with header and footer give 12 positions, 0 and
    // 11 being the labels.
    int count = items.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    if(coverList) {
      // CoverListAdapter has no label rows of its own, so they are list header/footer views; the
      // list then counts them in the click positions just as IndexAdapter's rows.
      if(hasHeader) {
        // Header and footer views are added before setAdapter, which older Android releases
        // require.
        this.listView.addHeaderView(this.createLabelView(label));
      }

      if(hasFooter) {
        this.listView.addFooterView(this.createLabelView(label));
      }

      this.listView.setAdapter(new CoverListAdapter(activity, reader, items, true));
    } else {
      this.listView.setAdapter(new IndexAdapter(activity, reader, items, showCovers, hasHeader, hasFooter, label, count));
    }

    this.listView.setOnItemClickListener(new NormalItemClickListener(this, hasHeader, count, hasFooter));
    this.addView(this.listView);
  }

  private TextView createLabelView(String label) {
    TextView labelView = new TextView(this.activity);
    labelView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
    labelView.setTextColor(this.reader.chapterTextColor);
    // Labels are drawn 2 sizes larger than chapter titles.
    labelView.setTextSize((float)(this.reader.chapterTextSize + 2));
    labelView.setText(label);
    labelView.setPadding(this.dp(50), this.dp(10), 0, this.dp(10));
    return labelView;
  }
}
