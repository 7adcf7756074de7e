/*
 * Turns a tapped cell of the settings grid into an item index, hides the panel and passes the
 * index to setItemText for the selected view.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

class ReadSettingItemClickListener implements AdapterView.OnItemClickListener {

	final ReadSettingPanel panel;

	ReadSettingItemClickListener(final ReadSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The panel is hidden before the choice is applied.
		this.panel.setting.hidePanel();
		int item = 0;
		// The short list has no book name and chapter entries, so its positions start at item 2
		if (this.panel.type == 0) {
			// Example: "进度" (progress) is position 4 in the six-label list and position 2 in the
			// four-label list, and both map to item 4.
			switch (position) {
			case 0:
				item = 0;
				break;
			case 1:
				item = 1;
				break;
			case 2:
				item = 2;
				break;
			case 3:
				item = 3;
				break;
			case 4:
				item = 4;
				break;
			default:
				item = 5;
				break;
			}
		} else {
			switch (position) {
			case 0:
				item = 2;
				break;
			case 1:
				item = 3;
				break;
			case 2:
				item = 4;
				break;
			case 3:
				item = 5;
				break;

			// A position outside the listed cases maps to 5, the last entry, "无" (none).
			default:
				item = 5;
				break;
			}
		}
		this.panel.setting.setItemText(this.panel.setting.selectedView, item);
	}

}
