/*
 * On a click, marks the previously current tab unselected and this tab selected, shows this tab's
 * index in the list and records this tab as current. Because the old tab is deselected first,
 * clicking the tab that is already current leaves it selected.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

class TabClickListener implements View.OnClickListener {
  final XbookUIMode1 mode;
  final TextView tab;
  final int index;
  final ListView list;

  TabClickListener(XbookUIMode1 mode, TextView tab, int index, ListView list) {
    this.mode = mode;
    this.tab = tab;
    this.index = index;
    this.list = list;
  }

  public void onClick(View view) {
    this.mode.setTabStatus(this.mode.currentTab, false);
    XbookUIMode1 uiMode = this.mode;
    TextView clickedTab = this.tab;
    boolean selected = true;
    uiMode.setTabStatus(clickedTab, selected);
    this.mode.showTab(this.index, this.list);
    this.mode.currentTab = this.tab;
  }
}
