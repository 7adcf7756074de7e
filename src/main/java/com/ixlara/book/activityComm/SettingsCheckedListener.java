package com.ixlara.book.activityComm;

import android.widget.CompoundButton;
import com.ixlara.book.config.GlobalConfig;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	SettingsCheckedListener(ReaderSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Mode 4 switches flip a stored flag instead of reading isChecked, so each flag stays
		// correct only if every change reaches this method.
		if (panel.currentMode == 4) {
			switch ((Integer) buttonView.getTag()) {
				case 0:
					GlobalConfig.isVip = !GlobalConfig.isVip;
					// The current page position is saved and set again before refresh so the
					// reader keeps its place after the layout changes.
					panel.reader.savedPosition = panel.reader.bookView.getCurrentPage().position;
					panel.reader.bookView.setPosition(panel.reader.savedPosition);
					panel.reader.bookView.refresh();
					break;
				case 1:
					GlobalConfig.showAds = !GlobalConfig.showAds;
					break;
				case 2:
					GlobalConfig.checkUpdate = !GlobalConfig.checkUpdate;
					break;
				case 3:
					GlobalConfig.enableGesture = !GlobalConfig.enableGesture;
					panel.reader.savedPosition = panel.reader.bookView.getCurrentPage().position;
					panel.reader.bookView.setPosition(panel.reader.savedPosition);
					panel.reader.bookView.refresh();
					break;
				case 4:
					panel.reader.optionFlag = !panel.reader.optionFlag;
					panel.reader.bookView.setOptionFlag(panel.reader.optionFlag);
					panel.reader.savedPosition = panel.reader.bookView.getCurrentPage().position;
					panel.reader.bookView.setPosition(panel.reader.savedPosition);
					panel.reader.bookView.refresh();
					break;
			}
		} else if (panel.currentMode == 5) {
			switch ((Integer) buttonView.getTag()) {
				case 0:
					// Mode 5 tag 0 marks the book for reload and restores the saved position
					// before reload and refresh.
					panel.reader.savedPosition = panel.reader.bookView.getCurrentPage().position;
					panel.reader.bookView.setReloadRequired(true);
					panel.reader.bookView.setPosition(panel.reader.savedPosition);
					panel.reader.bookView.reload();
					panel.reader.bookView.refresh();
					break;
				case 1:
					panel.reader.applyDisplayOption(true);
					break;
				case 2:
					panel.reader.applyReaderOption(true);
					break;
			}
		}
	}

	final ReaderSettingsPanel panel;
}
