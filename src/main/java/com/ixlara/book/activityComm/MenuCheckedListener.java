/*
 * Forwards checkbox changes on the menu panel's tab 5 to the reader as state codes, and ignores
 * changes on every other tab.
 */
package com.ixlara.book.activityComm;

import android.widget.CompoundButton;

class MenuCheckedListener implements CompoundButton.OnCheckedChangeListener {

	MenuCheckedListener(ReaderMenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (panel.selectedTab == 5) {
			// Tags 0, 1 and 2 map to codes 7, 8 and 6, and the new checked value is not passed on.
			switch ((Integer) buttonView.getTag()) {
				case 0:
					panel.reader.onStateChanged(7, 0);
					break;
				case 1:
					panel.reader.onStateChanged(8, 0);
					break;
				case 2:
					panel.reader.onStateChanged(6, 0);
					break;
			}
		}
	}

	final ReaderMenuPanel panel;
}
