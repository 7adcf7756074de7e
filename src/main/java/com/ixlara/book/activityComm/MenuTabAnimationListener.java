/*
 * When the show animation from MenuTabClickListener ends, this listener builds the menu panel
 * section for the chosen tab index. It then plays the hide animation on the panel header, loading
 * it on first use and caching it on the panel.
 */
package com.ixlara.book.activityComm;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.ixlara.book.R;

class MenuTabAnimationListener implements Animation.AnimationListener {
	MenuTabAnimationListener(MenuTabClickListener tabListener, int i) {
		this.tabListener = tabListener;
		tabIndex = i;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// An index outside 0 to 5 builds nothing but still runs the hide animation.
		switch (tabIndex) {
			case 0:
				tabListener.panel.buildFontSection();
				break;
			case 1:
				tabListener.panel.buildSpacingSection();
				break;
			case 2:
				tabListener.panel.buildMarginSection();
				break;
			case 3:
				tabListener.panel.buildLetterSpacingSection();
				break;
			case 4:
				tabListener.panel.buildLineStyleSection();
				break;
			case 5:
				tabListener.panel.buildTextStyleSection();
				break;
		}
		// 切换动画
		if (tabListener.panel.hideAnim == null) {
			tabListener.panel.hideAnim = AnimationUtils.loadAnimation(tabListener.panel.reader, R.anim.been_hide);
		}

		tabListener.panel.header.startAnimation(tabListener.panel.hideAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	final MenuTabClickListener tabListener;
	private final int tabIndex;
}
