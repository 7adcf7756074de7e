/*
 * Opens the tapped chapter in the running TextReader and closes the contents screen.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.layout.ChapterDownloader;

class ContentsItemClickListener implements AdapterView.OnItemClickListener {
    final Online_BookContentsManager manager;

    ContentsItemClickListener(Online_BookContentsManager contentsManager) {
        manager = contentsManager;
    }

    @Override
    public void onItemClick(AdapterView parent, View itemView, int index, long id) {
        // The layout package's ChapterDownloader is handed the whole chapter list before the
        // reader is told to jump.
        ChapterDownloader.getInstance().setChapterList(manager.chapters);
        BookChapter chapter = (BookChapter)manager.chapters.get(index);
        Bundle bundle = new Bundle();
        // The chapter's own index is sent, not the row position; override is false here, while the
        // continue-read dialog sends true.
        bundle.putInt("nextindex", chapter.index);
        bundle.putBoolean("override", false);
        BaseActivity textReader = (BaseActivity)ActivityStack.getInstance().findActivity(TextReader.class);
        // If no TextReader is on the activity stack, nothing is sent and the contents screen stays
        // open.
        if (textReader != null) {
            textReader.onMessage(104, bundle);
            manager.getParent().finish();
        }
    }
}
