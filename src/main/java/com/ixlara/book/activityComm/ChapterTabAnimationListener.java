/*
 * When the show animation started by ChapterTabClickListener ends, this listener fills the chapter
 * settings panel with the options for the chosen tab index. It then plays the hide animation on
 * the same background view. The hide animation is loaded on first use and kept on the panel, so
 * later switches reuse it.
 */
package com.ixlara.book.activityComm;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.ixlara.book.R;

class ChapterTabAnimationListener implements Animation.AnimationListener {
	ChapterTabAnimationListener(ChapterTabClickListener tabListener, int i) {
		this.tabListener = tabListener;
		tabIndex = i;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Indexes 0 to 5 match the tab tags. Any other index skips the content change but still
		// plays the hide animation.
		switch (tabIndex) {
			case 0:
				tabListener.panel.showScrollModes();
				break;
			case 1:
				tabListener.panel.showAnimationOptions();
				break;
			case 2:
				tabListener.panel.showClickZoneOptions();
				break;
			case 3:
				tabListener.panel.showScrollTypeOptions();
				break;
			case 4:
				tabListener.panel.showTextOptions();
				break;
			case 5:
				tabListener.panel.showRotationOptions();
				break;
		}

		// 切换动画
		if (tabListener.panel.outAnimation == null) {
			tabListener.panel.outAnimation = AnimationUtils.loadAnimation(tabListener.panel.reader, R.anim.been_hide);
		}

		tabListener.panel.backgroundView.startAnimation(tabListener.panel.outAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	final ChapterTabClickListener tabListener;
	private final int tabIndex;
}
