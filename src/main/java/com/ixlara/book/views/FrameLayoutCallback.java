/*
 * Callback that receives a FrameLayout once that frame is ready.
 */
package com.ixlara.book.views;

import android.widget.FrameLayout;

public interface FrameLayoutCallback {

	void onFrameReady(FrameLayout frame);
}
