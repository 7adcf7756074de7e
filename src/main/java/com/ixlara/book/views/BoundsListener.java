/*
 * Receives the four maximum edge coordinates when bounds change, plus a reset notice.
 */
package com.ixlara.book.views;

public interface BoundsListener {

	void onBoundsChanged(int maxLeft, int maxTop, int maxRight, int maxBottom);

	void onReset();
}
