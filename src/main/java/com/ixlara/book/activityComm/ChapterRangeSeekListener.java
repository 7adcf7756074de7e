/*
 * Updates the chapter-count label live while the range seek bar moves, using the same offset of 5
 * that the confirm callback applies.
 */
package com.ixlara.book.activityComm;

import android.widget.SeekBar;
import android.widget.TextView;

class ChapterRangeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Online_BookContentsManager manager;
    private final StringBuilder label;
    private final TextView valueView;

    ChapterRangeSeekListener(Online_BookContentsManager contentsManager, StringBuilder length, TextView text) {
        manager = contentsManager;
        label = length;
        valueView = text;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // The shared StringBuilder is cleared and refilled on each change, then handed to setText.
        label.setLength(0);
        label.append("从当前目录开始后: ");
        progress += 5;
        // Example: progress 45 shows 50; progress 196 or above shows the all-chapters word instead
        // of a number.
        if (progress >= 201) {
            label.append("全部");
        }
        else {
            label.append(progress);
        }
        label.append(" 章节");
        valueView.setText(label);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {

    }
}
