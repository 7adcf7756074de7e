/*
 * Handles option taps in the reader settings panel by dispatching on panel.currentMode. Each mode
 * finds the stored option's row in panel.optionsContainer by its GlobalConfig value, moves the
 * highlight from that row to the tapped one, and hands the tag to a reader setter. Modes other
 * than 0, 1, 2, 3 and 5 do nothing.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.ixlara.book.config.GlobalConfig;

class SettingsTabClickListener implements View.OnClickListener {

	SettingsTabClickListener(ReaderSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		switch (panel.currentMode) {
			case 0:
				tag = (Integer) v.getTag();
				if (tag != GlobalConfig.readMode)
				{
					// 将之前的选项标记为false
					((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.readMode)).getChildAt(0).setSelected(false);
					// 将选择的选项标记为true
					((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
					// 记录当前选项
					panel.reader.setLineSpacing(tag);
				}
				break;
			case 1:
				tag = (Integer) v.getTag();
				// With readMode 0, tags are checked against gestureType and only tags 0 to 2 are
				// accepted. Otherwise they are checked against pageAnim.
				if (GlobalConfig.readMode == 0)
				{
					// 手势翻页模式下只允许前三项
					if (tag > 2) {
						Toast.makeText(panel.context, "手势翻页模式下不可用", Toast.LENGTH_SHORT).show();
						break;
					}

					if (tag != GlobalConfig.gestureType) {
						// 将之前的选项标记为false
						((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.gestureType)).getChildAt(0).setSelected(false);
						// 将选择的选项标记为true
						((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
						// 标记当前选项
						panel.reader.setParagraphIndent(tag);
					}
				} else {
					if (tag != GlobalConfig.pageAnim) {
						// 将之前的选项标记为false
						((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.pageAnim)).getChildAt(0).setSelected(false);
						// 将选择的选项标记为true
						((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
						// 标记当前选项
						panel.reader.setLeftPadding(tag);
					}
				}
				break;
			case 2:
				tag = (Integer) v.getTag();
				// movePageAction counts from 1 while row tags count from 0. With movePageAction 3
				// the highlighted row is tag 2, and tapping tag 0 passes 1 to setMarginRight.
				if (tag != GlobalConfig.movePageAction - 1) {
					// 将之前的选项标记为false
					((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.movePageAction - 1)).getChildAt(0).setSelected(false);
					// 将选择的选项标记为true
					((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
					// 标记当前选项
					panel.reader.setMarginRight(tag + 1);
				}
				break;
			case 3:
				tag = (Integer) v.getTag();
				if (tag != GlobalConfig.autoReadType) {
					// 将之前的选项标记为false
					((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.autoReadType)).getChildAt(0).setSelected(false);
					// 将选择的选项标记为true
					((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
					// 标记当前选项
					panel.reader.setSortOrderType(tag);
				}
				break;
			case 5:
				tag = (Integer) v.getTag();

				// Tag 0 opens the custom options and leaves the highlight alone. Other tags skip
				// the equality check, so tapping the selected row again clears and re-sets its
				// highlight and calls the setter.
				if (tag == 0) {

					panel.reader.showCustomOptions();

				} else //正常调用
				{
					// 将之前的选项标记为false
					((LinearLayout) panel.optionsContainer.findViewWithTag(GlobalConfig.rotationOrientation + 1)).getChildAt(0).setSelected(false);
					// 将选择的选项标记为true
					((LinearLayout) panel.optionsContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);

					// Row tags are rotationOrientation + 1, so the setter gets tag - 1; tapping
					// tag 2 passes 1.
					panel.reader.setBookshelfLayout(tag - 1);
				}
				break;
		}
	}

	final ReaderSettingsPanel panel;
	int tag;
}
