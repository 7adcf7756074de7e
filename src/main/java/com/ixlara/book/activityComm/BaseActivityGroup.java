/*
 * Base activity group that routes asset and resource lookups through PluginManager, hides the
 * title bar, applies the shared full-screen flag and keeps each instance registered in
 * ActivityStack from onCreate until onDestroy. When AnimConfig.activityAnimStyle is nonzero,
 * starting activities adds the configured start animation and finishing adds the finish animation.
 * The transitionPending flag records that a transition was already set since the last pause or
 * resume, so finish does not replace it; each lifecycle callback clears that flag.
 */
package com.ixlara.book.activityComm;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.AnimConfig;
import com.ixlara.book.utils.PluginManager;

public class BaseActivityGroup extends ActivityGroup {
	private boolean transitionPending = false;

	public void onInit() {
	}

	// 应用全屏显示
	public void applyFullScreen(boolean toggle) {
		// A true toggle first flips the flag, which is static and so shared by every screen; false
		// only reapplies the current value, as onCreate does.
		if (toggle)
			AnimConfig.fullScreenFlag = !AnimConfig.fullScreenFlag;

		LayoutParams attrs = this.getWindow().getAttributes();

		if (AnimConfig.fullScreenFlag) {
			attrs.flags |= LayoutParams.FLAG_FULLSCREEN;
		} else {
			// Clears only the fullscreen bit and leaves the other window flags as they were.
			attrs.flags &= (~LayoutParams.FLAG_FULLSCREEN);
		}

		getWindow().setAttributes(attrs);
	}

	@Override
	public AssetManager getAssets() {
		return PluginManager.getInstance().getAssets2();
	}

	@Override
	public Resources getResources() {
		return PluginManager.getInstance().getResources2();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// A window feature has to be requested before content is set, so this stays in onCreate
		// ahead of any views a subclass adds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		applyFullScreen(false);


		ActivityStack.getInstance().push(this);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		transitionPending = false;
		ActivityStack.getInstance().removeActivity(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		transitionPending = false; // mark this false
	}

	@Override
	protected void onResume() {
		super.onResume();
		transitionPending = false; // mark this false
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(enterAnim, exitAnim);

		// Every transition, whether set here or by a caller, marks one as pending so a following
		// finish() keeps it.
		transitionPending = true;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		if (AnimConfig.activityAnimStyle != 0)
			overridePendingTransition(AnimConfig.startEnterAnim, AnimConfig.startExitAnim);

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);

		if (AnimConfig.activityAnimStyle != 0)
			overridePendingTransition(AnimConfig.startEnterAnim, AnimConfig.startExitAnim);
	}

	@Override
	public void finish() {
		super.finish();
		// For example, startActivity followed by finish in the same step keeps the start animation
		// instead of replacing it with the finish pair.
		if (!transitionPending && AnimConfig.activityAnimStyle != 0) {
			overridePendingTransition(AnimConfig.finishEnterAnim, AnimConfig.finishExitAnim);
		}
	}
}
