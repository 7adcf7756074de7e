/*
 * Runs book APK downloads as a started service: each start request carries the file name, URL and
 * target directory as extras, which startDownload turns into a DownloadTask keyed by its .apk
 * path. LocalBookData holds the active paths; it is cleared once in onCreate and checked before
 * each task, so one path is downloaded at most once at a time. A fresh download gets its own
 * notification id, a 0% notification and a background thread running DownloadTask2, while a
 * resumable one whose file exists goes to the handler.
 */
package com.ixlara.book.activityComm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.DebugLog;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Static, so ids stay distinct across service instances within the process; each accepted task
     * takes the current value and advances it.
     */
    private static int nextNotificationId = 0;

    int downloadCount = 0;
    Handler handler = new DownloadHandler(this);
    PendingIntent contentIntent;
    NotificationManager notificationManager;

    /**
     * 代替 SDK 35 已没有的 Notification.setLatestEventInfo: 按新的标题和内容重建通知 (走 "download" 通知渠道),
     * 保留原通知的 icon、tickerText、flags 和 defaults
     */
    static Notification setLatestEventInfo(Context ctx, Notification old, CharSequence title, CharSequence text, PendingIntent intent) {
        // The channel is created on every call; creating one whose id already exists does not
        // change its importance, so repeat calls keep it low.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        Notification n = new Notification.Builder(ctx, "download").setSmallIcon(old.icon).setTicker(old.tickerText)
                .setContentTitle(title).setContentText(text).setContentIntent(intent).build();
        // OR-ing keeps any flags the builder set while adding the old notification's flags.
        n.flags |= old.flags;
        n.defaults = old.defaults;
        return n;
    }

    public static String buildApkPath(String filePath, String fileName) {
        // Plain concatenation with no separator, so filePath must end in one: "/books/" and
        // "novel" give "/books/novel.apk"; a null part becomes the text "null".
        return new StringBuilder(String.valueOf(filePath)).append(fileName).append(".apk").toString();
    }

    private void initNotification() {
        // Drops active paths left from an earlier service instance so they don't block new
        // requests.
        LocalBookData.clearDownloadTasks();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.setClass(this, Bookshelf.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // One intent with request code 0 is shared by every download notification; FLAG_IMMUTABLE
        // is required from Android 12.
        contentIntent = PendingIntent.getActivity(this, 0, localIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void startDownload(Intent intent) {
        boolean continueDownload = intent.getBooleanExtra("continuedown", false);
        String fileName = intent.getStringExtra("title");
        String url = intent.getStringExtra("downurl");
        String filePath = intent.getStringExtra("path");
        String apkPath = buildApkPath(filePath, fileName);
        long order_id = intent.getLongExtra("questid", -1);
        String questActionStr = intent.getStringExtra("action");
        String appPackage = intent.getStringExtra("app_package");
        String appClass = intent.getStringExtra("app_class");
        String appAction = intent.getStringExtra("app_action");

        // A second request for a path already being downloaded is dropped with no notification.
        if (LocalBookData.isDownloadTask(apkPath)) {
            return;
        } else {
            DownloadTask task = new DownloadTask(this);
            task.finished = continueDownload;
            task.url = url;
            task.notificationId = nextNotificationId;
            nextNotificationId++;
            task.filePath = apkPath;
            task.fileName = fileName;

            LocalBookData.addDownloadTask(apkPath);
            downloadCount++;
            File file = new File(apkPath);
            // Resumes only when asked and the file already exists; the task then goes to the
            // handler as message 0.
            if (continueDownload && file.exists()) {
                Message localMessage = handler.obtainMessage();
                localMessage.what = 0;
                localMessage.obj = task;
                handler.sendMessage(localMessage);
            } else {
                // Otherwise any stale file is removed so the download starts from zero.
                file.delete();
                Notification localNotification = new Notification();
                task.notification = localNotification;
                localNotification.icon = android.R.drawable.stat_sys_download;
                localNotification.tickerText = "开始下载";
                task.notification = setLatestEventInfo(this, localNotification, fileName, "正在下载: 0%", contentIntent);
                notificationManager.notify(task.notificationId, task.notification);
                Thread localThread = new Thread(new DownloadTask2(this, task));
                localThread.start();
                Toast.makeText(this, "开始后台下载,完成后主动通知", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(">>>>>>>>>>download onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.debug(">>>>>>>>>>download onCreate");
        initNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug(">>>>>>>>>>download onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {

        DebugLog.debug(">>>>>>>>>>download onStart");
        // Reached only when called directly: onStartCommand is overridden without calling super,
        // so the framework's default path into onStart is skipped.
        startDownload(intent);
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(">>>>>>>>>>download onStartCommand");
        startDownload(intent);
        // After the process is killed, the system won't restart the service with a null intent,
        // which startDownload could not handle.
        return START_NOT_STICKY;
    }
}
