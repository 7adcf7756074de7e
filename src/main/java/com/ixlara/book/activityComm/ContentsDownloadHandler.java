/*
 * Shows batch chapter download progress on the contents screen, driven by messages whose what code
 * selects the case.
 */
package com.ixlara.book.activityComm;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlara.book.layout.ChapterDownloader;

import java.util.List;

class ContentsDownloadHandler extends Handler {
    final Online_BookContentsManager manager;

    ContentsDownloadHandler(Online_BookContentsManager contentsManager) {
        manager = contentsManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            ((LinearLayout)manager.titleView.getParent()).setVisibility(View.VISIBLE);
            // arg1 is the number done and arg2 the total; for example 3 and 20 show 3/20 after the
            // label.
            manager.titleView.setText(new StringBuilder("章节批量下载中：").append(msg.arg1).append("/").append(msg.arg2).toString());
        } else if (msg.what == 0) {
            ((LinearLayout)manager.titleView.getParent()).setVisibility(View.GONE);
            // The list is refreshed only when arg1 is positive, so a run that fetched nothing
            // leaves it as it is.
            if (msg.arg1 > 0) {
                manager.refreshList();
            }
        } else if (msg.what == 2 && 1 == ChapterDownloader.getInstance().getMode()) {
            List list = (List)msg.obj;
            manager.showBuyDialog((String)list.get(0), (String)list.get(1), (String)list.get(2), (String)list.get(3));
        }
    }
}
