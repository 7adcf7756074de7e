/*
 * Routes taps on menu panel items by panel.selectedTab. On tab 4 a tap picks an option row, and on
 * tab 5 a row only shows a warning while the shadow setting is off. On any other tab the view is a
 * step button beside a seek bar.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.ixlara.book.R;
import com.ixlara.book.config.GlobalConfig;

class MenuItemClickListener implements View.OnClickListener {

	MenuItemClickListener(ReaderMenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		int index;
		if (panel.selectedTab == 4) {
			index = (Integer) v.getTag();
			// GlobalConfig.fontUnderline must hold the tag of the highlighted row, because it is
			// used to find the row to clear.
			if (index != GlobalConfig.fontUnderline) {
				// 将之前的选项标记为false
				((LinearLayout) panel.contentContainer.findViewWithTag(GlobalConfig.fontUnderline)).getChildAt(0).setSelected(false);
				// 将选择的选项标记为true
				((LinearLayout) panel.contentContainer.findViewWithTag(index)).getChildAt(0).setSelected(true);
				// 标记当前选项
				panel.reader.setScreenOrientation(index);
			}
		} else if (panel.selectedTab == 5 && v instanceof LinearLayout) {
			if (!GlobalConfig.fontShadow) {
				Toast.makeText(panel.reader, "请先开启阴影效果", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// Step buttons carry a {value, type} tag, and the sibling SeekBar is handed to
			// applyValue with them. Views without a tag are ignored.
			Object[] tagArr = (Object[]) v.getTag();
			if (tagArr != null) {
				index = (Integer) tagArr[0];
				int tag = (Integer) tagArr[1];
				ViewGroup parent = (ViewGroup) v.getParent();
				SeekBar seek = (SeekBar) parent.findViewById(R.id.menu_panel_step_seek);
				panel.applyValue(tag, index, seek);
			}
		}
	}

	final ReaderMenuPanel panel;
}
