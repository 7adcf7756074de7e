/*
 * Acts on the choice made in the dialog raised by a resource row's download button in ExtraReader.
 * Button 0 queues a download of the resource through the BatchDownloader singleton. Button 1 adds
 * it straight to the local read-theme library (type 3) or font library (type 2) and refreshes the
 * list. The fields hold the row's button, resource type, id, metadata, save key and tab index,
 * captured when the dialog was opened.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.batch.BatchDownloader;
import com.ixlara.book.batch.BatchTask;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;
import com.ixlara.book.resstore.ResMeta;
import com.ixlara.book.resstore.ResourceListLoader;
import com.ixlara.book.views.PullToRefreshListView;

class DownloadButtonCallback extends SimpleDialogCallback {
    final ExtraReader reader;
    private final View view;
    private final int libraryType;
    private final String resId;
    private final ResMeta.MResInfo resInfo;
    private final String resKey;
    private final int tabIndex;

    DownloadButtonCallback(ExtraReader extraReader, View buttonView, int type, String id, ResMeta.MResInfo info, String key,
                           int tab) {
        reader = extraReader;
        view = buttonView;
        libraryType = type;
        resId = id;
        resInfo = info;
        resKey = key;
        tabIndex = tab;
    }

    @Override
    public void onButtonClick(AppDialog dialog, Object value, Object extra, int index) {
        if (index == 0) {
            ((Button)view).setText("下载中");
            BatchTask task = new BatchTask();
            task.view = view;
            task.type = libraryType;
            task.fileName = resId;
            task.resourceId = resInfo.name;
            task.url = resInfo.name.hashCode();
            task.title = resInfo.iconUrl;
            task.savePath = resKey;
            task.timestamp = resInfo.fileSize;
            // size takes the current length of this resource's .tmp file as ExtraReader reports
            // it.
            task.size = (int)reader.getFileSize(resId + ".tmp");
            task.priority = 0;
            task.index = resInfo.fontColor;
            reader.updateTaskStatus(task, ResMeta.MResInfo.STATUS_DOWNLOADING, false);
            // When startDownload returns false the already-queued toast is shown; the downloading
            // status set above stays either way, and the tab statistic is reported only when it
            // returns true.
            if (BatchDownloader.getInstance().startDownload(task)) {
                ResourceListLoader.reportStatistic(tabIndex);
            }
            else {
                Toast.makeText(reader, "任务已存在于下载队列中", Toast.LENGTH_SHORT).show();
            }
        }
        else if (1 == index) {
            // Library types other than 3 and 2 do nothing on button 1.
            if (libraryType == 3) {
                if (LocalBookData.addReadTheme(resInfo.fontColor, false, 0, resId, resInfo.name)) {
                    Toast.makeText(reader, "已添加到阅读主题库", Toast.LENGTH_SHORT).show();
                    // Status 2 is set only after the library accepts the item, and the current
                    // tab's adapter is refreshed so the row rebinds with the new status.
                    resInfo.status = 2;
                    MultiTypeAdapter adapter2 = (MultiTypeAdapter)((PullToRefreshListView)reader.listViews.get(reader.currentTab)).getWrappedAdapter();
                    adapter2.notifyDataSetChanged();
                }
            }
            else if (libraryType == 2) {
                if (LocalBookData.addTtfFont(resInfo.name, resId)) {
                    Toast.makeText(reader, "已添加到阅读字体库", Toast.LENGTH_SHORT).show();
                    resInfo.status = 2;
                    MultiTypeAdapter adapter = (MultiTypeAdapter)((PullToRefreshListView)reader.listViews.get(reader.currentTab)).getWrappedAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
