package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;
import com.tordevio.dll.bookreader.BookReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Index page with one tab per top-level entry; a tab's list shows that entry's sub-entries (or the
 * entry itself when it has none), and tapping a row opens its chapter.
 */
public class XbookUIMode1 extends AbstractUI {
  TextView currentTab;
  int currentIndex;
  List lists = new ArrayList();

  public XbookUIMode1(Activity activity, BookReader reader, List items) {
    super(activity, reader, items);
    this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.addView(this.createTitleView());
    if(reader.headerHeight > 0) {
      LinearLayout spacer = new LinearLayout(activity);
      spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, reader.headerHeight));
      this.addView(spacer);
    }

    // The tabs share the width when they fit and scroll sideways when they do not.
    HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
    tabScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    // Without fillViewport the bar would only wrap its tabs, leaving the weights no spare width to
    // share.
    tabScroll.setFillViewport(true);
    tabScroll.setHorizontalScrollBarEnabled(false);
    LinearLayout tabBar = new LinearLayout(activity);
    tabBar.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    tabBar.setOrientation(0);
    FrameLayout content = new FrameLayout(activity);
    content.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    int padding = this.dp(8);
    for(int index = 0; index < items.size(); ++index) {
      BookEntry entry = (BookEntry)items.get(index);
      List rows = new ArrayList();
      // A leaf entry is its tab's single row, so every tab has something to open.
      if(entry.children.isEmpty()) {
        rows.add(entry);
      } else {
        for(int child = 0; child < entry.children.size(); ++child) {
          ((BookEntry)entry.children.get(child)).addTo(rows);
        }
      }

      ListView listView = new ListView(activity);
      listView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      listView.setDivider(null);
      listView.setCacheColorHint(0);
      listView.setAdapter(new IndexAdapter(activity, reader, rows, false, false, false, "", rows.size()));
      listView.setOnItemClickListener(new ChapterItemClickListener(this, rows));
      // All lists start GONE; the first tab's list is shown by showTab during the loop.
      listView.setVisibility(8);
      content.addView(listView);
      this.lists.add(listView);
      TextView tab = new TextView(activity);
      tab.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1.0F));
      tab.setGravity(17);
      tab.setSingleLine(true);
      tab.setTextSize((float)reader.chapterTextSize);
      tab.setText(entry.title);
      tab.setPadding(padding * 2, padding, padding * 2, padding);
      tab.setOnClickListener(new TabClickListener(this, tab, index, listView));
      tabBar.addView(tab);
      // showTab(0) runs while lists holds only this list; later lists are added GONE, so it stays
      // the only one visible.
      if(index == 0) {
        this.currentTab = tab;
        this.setTabStatus(tab, true);
        this.showTab(0, listView);
      } else {
        this.setTabStatus(tab, false);
      }
    }

    tabScroll.addView(tabBar);
    this.addView(tabScroll);
    this.addView(content);
  }

  /**
   * The selected tab takes the pressed item colour, the others the item colour; unset colours (-1)
   * fall back to orange and grey.
   */
  void setTabStatus(TextView tab, boolean selected) {
    // With no items currentTab stays null, so null is ignored here.
    if(tab == null) {
      return;
    }

    int color;
    if(selected) {
      // -1 means unset, so opaque white cannot be chosen as a tab colour.
      color = this.reader.itemPressedBgColor == -1 ? Color.parseColor("#ff8000") : this.reader.itemPressedBgColor;
    } else {
      // -7829368 is 0xFF888888, Color.GRAY.
      color = this.reader.itemBgColor == -1 ? -7829368 : this.reader.itemBgColor;
    }

    tab.setBackgroundColor(color);
    tab.setTextColor(selected ? this.reader.titleTextColor : this.reader.chapterTextColor);
  }

  /**
   * Hides every list before showing list, which should be one of lists, so exactly one list is
   * visible.
   */
  void showTab(int index, ListView list) {
    for(int position = 0; position < this.lists.size(); ++position) {
      ((ListView)this.lists.get(position)).setVisibility(8);
    }

    list.setVisibility(0);
    this.currentIndex = index;
  }
}
