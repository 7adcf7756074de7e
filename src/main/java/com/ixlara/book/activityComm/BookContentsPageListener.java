/*
 * Keeps the contents screen in step with its pager. On each page change it stores the index in the
 * shared static GroupBookContent.currentTabIndex and moves the tab indicator. It then calls the
 * button setup of the activity that the local activity manager hosts for that page, under "A" or
 * "B".
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.support.v4.view.ViewPager;

class BookContentsPageListener implements ViewPager.OnPageChangeListener {
    final GroupBookContent content;

    BookContentsPageListener(GroupBookContent content) {
        this.content = content;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        GroupBookContent.currentTabIndex = index;
        content.indicator.selectTab(index);
        if (index == 0) {
            Activity activity = content.localActivityManager.getActivity("A");
            // Title buttons are rebound only when the contents screen has a current index; pages
            // past 1 change only the index and the indicator.
            if (content.hasCurrentIndex) {
                ((Online_BookContentsManager)activity).bindTitleButtons();
            }
        } else if (index == 1) {
            ((BookmarkManager)content.localActivityManager.getActivity("B")).initButtons();
        }
    }
}
