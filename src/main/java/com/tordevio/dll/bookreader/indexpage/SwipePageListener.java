/*
 * Turns the SubIndexPage on a horizontal swipe: the down event stores the time and position on the
 * page, and the up event measures against them. A release within 3 seconds that has moved more
 * than 100 pixels, mostly sideways, calls turnPage(true) for a rightward swipe or turnPage(false)
 * for a leftward one and consumes the event. Every other case returns false, so taps and scrolling
 * still reach the view.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.view.MotionEvent;
import android.view.View;

class SwipePageListener implements View.OnTouchListener {
  final SubIndexPage page;

  SwipePageListener(SubIndexPage page) {
    this.page = page;
  }

  public boolean onTouch(View view, MotionEvent event) {
    switch(event.getAction()) {
      case 0:
        this.page.touchDownTime = System.currentTimeMillis();
        this.page.touchDownX = (int)event.getX();
        SubIndexPage subIndexPage = this.page;
        int downY = (int)event.getY();
        subIndexPage.touchDownY = downY;
        return false;
      case 1:
        int deltaX = (int)(event.getX() - (float)this.page.touchDownX);
        int deltaY = (int)(event.getY() - (float)this.page.touchDownY);
        long elapsed = System.currentTimeMillis() - this.page.touchDownTime;
        int safeDeltaY;
        // Zero deltas become 1, so the ratio below never divides by zero.
        if(deltaY == 0) {
          safeDeltaY = 1;
        } else {
          safeDeltaY = deltaY;
        }

        int safeDeltaX;
        if(deltaX == 0) {
          safeDeltaX = 1;
        } else {
          safeDeltaX = deltaX;
        }

        // a quick, mostly horizontal swipe turns the page
        if(elapsed < 3000L) {
          // The ratio uses integer division: dx 150 with dy 40 gives 3 and turns the page, while
          // dx 150 with dy 60 gives 2 and does not. In effect the horizontal move must be at least
          // three times the vertical one.
          if(safeDeltaX > 100 && Math.abs(safeDeltaX / safeDeltaY) > 2) {
            this.page.turnPage(true);
            return true;
          }

          if(safeDeltaX < -100 && Math.abs(safeDeltaX / safeDeltaY) > 2) {
            this.page.turnPage(false);
            return true;
          }
        }
      // Up events that do not turn the page fall through to here, along with all other actions.
      default:
        return false;
    }
  }
}
