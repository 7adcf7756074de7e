/*
 * Answers the download payment dialog: button 0 counts as confirmation and any other button as
 * refusal. The result is passed with the book id to the download package's ChapterDownloader
 * singleton.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;
import com.ixlara.book.download.ChapterDownloader;

class ContentsDownloadCallback extends SimpleDialogCallback {
    private final String bookId;
    final Online_BookContentsManager manager;

    ContentsDownloadCallback(Online_BookContentsManager contentsManager, String id) {
        manager = contentsManager;
        bookId = id;
    }

    @Override
    public void onButtonClick(AppDialog dialog, Object value, Object extra, int index) {
        ChapterDownloader.getInstance().onPayConfirmed(index == 0, bookId);
    }
}
