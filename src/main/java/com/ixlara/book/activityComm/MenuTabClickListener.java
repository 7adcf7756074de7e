/*
 * Handles taps on the menu panel tabs. It moves the highlight from panel.selectedTab to the tapped
 * tab, stores the new tab, and starts the header's show animation, whose end listener builds the
 * new section.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import com.ixlara.book.R;

class MenuTabClickListener implements View.OnClickListener {
	MenuTabClickListener(ReaderMenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		// A tap on the tab that is already selected is ignored.
		if (tag != panel.selectedTab) {
			// 将之前的选项标记为false
			((LinearLayout) panel.tabContainer.findViewWithTag(panel.selectedTab)).getChildAt(0).setSelected(false);
			// 将选择的选项标记为true
			((LinearLayout) panel.tabContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
			panel.selectedTab = tag;
			// 切换动画
			if (panel.showAnim == null) {
				panel.showAnim = AnimationUtils.loadAnimation(panel.reader, R.anim.been_show);
			}

			panel.showAnim.setAnimationListener(new MenuTabAnimationListener(this, tag));
			panel.header.startAnimation(panel.showAnim);

		}
	}

	final ReaderMenuPanel panel;

}
