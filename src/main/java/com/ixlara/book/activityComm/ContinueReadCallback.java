/*
 * Handles the continue-reading dialog. On button 0 it sends message 104 to the TextReader on the
 * activity stack, carrying the chosen chapter's index with override set to true, then finishes the
 * contents screen's parent activity.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class ContinueReadCallback extends SimpleDialogCallback {
    final Online_BookContentsManager manager;
    private final BookChapter book;

    ContinueReadCallback(Online_BookContentsManager contentsManager, BookChapter chapter) {
        manager = contentsManager;
        book = chapter;
    }

    @Override
    public void onButtonClick(AppDialog dialog, Object value, Object extra, int index) {
        if (index == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("nextindex", book.index);
            bundle.putBoolean("override", true);
            BaseActivity textReader = (BaseActivity)ActivityStack.getInstance().findActivity(TextReader.class);
            // Other buttons, or a missing TextReader, send nothing and leave the screen open.
            if (textReader != null) {
                textReader.onMessage(104, bundle);
                manager.getParent().finish();
            }
        }
    }
}
