/*
 * Starts a batch chapter download when the user confirms the chapter-range dialog, taking the
 * chapter count from the dialog's seek bar.
 */
package com.ixlara.book.activityComm;

import android.widget.SeekBar;

import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;
import com.ixlara.book.download.ChapterDownloader;

class ChapterRangeConfirmCallback extends SimpleDialogCallback {
    final Online_BookContentsManager manager;
    private final SeekBar seekBar;

    ChapterRangeConfirmCallback(Online_BookContentsManager contentsManager, SeekBar bar) {
        super();
        manager = contentsManager;
        seekBar = bar;
    }

    @Override
    public void onButtonClick(AppDialog dialog, Object value, Object extra, int index) {
        if (index == 0) {
            int count = seekBar.getProgress();
            // Bar position 0 maps to 5 chapters, so progress 45 asks for 50; progress 196 gives
            // 201, which becomes -1.
            count += 5;
            // the top end of the bar means all chapters
            if (count == 201)
                count = -1;
            // Copies book id, chapter count, mode and cache path from the layout package's
            // ChapterDownloader singleton into the download package's singleton before starting
            // it.
            ChapterDownloader.getInstance().configure(com.ixlara.book.layout.ChapterDownloader.getInstance().mBookId, com.ixlara.book.layout.ChapterDownloader.getInstance().chapterCount, com.ixlara.book.layout.ChapterDownloader.getInstance().getMode(), com.ixlara.book.layout.ChapterDownloader.getInstance().getCachePath());
            // The handler is set before start so progress messages reach the contents manager.
            ChapterDownloader.getInstance().setHandler(manager.handler);
            ChapterDownloader.getInstance().start(manager.chapters, count);
        }
    }
}
