/*
 * Handles taps on the chapter settings mode tabs. It moves the highlight from panel.currentMode to
 * the tapped tab, records the new tab, and starts the show animation; the animation's end listener
 * swaps in that tab's options.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import com.ixlara.book.R;

class ChapterTabClickListener implements View.OnClickListener {
	ChapterTabClickListener(ReaderSettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		// Tapping the current tab does nothing, so no animation restarts.
		if (tag != panel.currentMode) {
			// 将之前的选项标记为false
			((LinearLayout) panel.modeContainer.findViewWithTag(panel.currentMode)).getChildAt(0).setSelected(false);
			// 将选择的选项标记为true
			((LinearLayout) panel.modeContainer.findViewWithTag(tag)).getChildAt(0).setSelected(true);
			panel.currentMode = tag;
			
			// 切换动画
			if (panel.inAnimation == null) {
				panel.inAnimation = AnimationUtils.loadAnimation(panel.reader, R.anim.been_show);
			}

			// The shared animation gets a new listener on each tap, so only the latest tab's
			// content is built when it ends.
			panel.inAnimation.setAnimationListener(new ChapterTabAnimationListener(this, tag));
			panel.backgroundView.startAnimation(panel.inAnimation);
		}
	}

	final ReaderSettingsPanel panel;
}
