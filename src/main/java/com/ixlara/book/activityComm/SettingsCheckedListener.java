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
					GlobalConfig.chapterNewBegin = !GlobalConfig.chapterNewBegin;
					// The current page position is saved and set again before refresh so the
					// reader keeps its place after the layout changes.
					panel.reader.savedPosition = panel.reader.pageView.getFirstLine().width;
					panel.reader.pageView.seekToOffset(panel.reader.savedPosition);
					panel.reader.pageView.redraw();
					break;
				case 1:
					GlobalConfig.reserveLine = !GlobalConfig.reserveLine;
					break;
				case 2:
					GlobalConfig.paragraphIndented = !GlobalConfig.paragraphIndented;
					// Paragraph indent is applied when lines are laid out, so the page is laid
					// out again at the same position.
					panel.reader.savedPosition = panel.reader.pageView.getFirstLine().width;
					panel.reader.pageView.seekToOffset(panel.reader.savedPosition);
					panel.reader.pageView.redraw();
					break;
				case 3:
					GlobalConfig.filterSpline = !GlobalConfig.filterSpline;
					panel.reader.savedPosition = panel.reader.pageView.getFirstLine().width;
					panel.reader.pageView.seekToOffset(panel.reader.savedPosition);
					panel.reader.pageView.redraw();
					break;
				case 4:
					panel.reader.optionFlag = !panel.reader.optionFlag;
					panel.reader.pageView.setParagraphIndent(panel.reader.optionFlag);
					panel.reader.savedPosition = panel.reader.pageView.getFirstLine().width;
					panel.reader.pageView.seekToOffset(panel.reader.savedPosition);
					panel.reader.pageView.redraw();
					break;
			}
		} else if (panel.currentMode == 5) {
			switch ((Integer) buttonView.getTag()) {
				case 0:
					// Mode 5 tag 0 toggles the page edge, which narrows or widens the text area, so
					// the page is laid out again at the saved position and the status bar metrics
					// are recomputed.
					panel.reader.savedPosition = panel.reader.pageView.getFirstLine().width;
					panel.reader.pageView.updateEdgeWidth(true);
					panel.reader.pageView.seekToOffset(panel.reader.savedPosition);
					panel.reader.pageView.resetStatusRects();
					panel.reader.pageView.redraw();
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
