/*
 * Reacts to finished download tasks: on success it opens the saved APK for install, and on failure
 * it shows a failure notification. After each message it lowers the service's download count and
 * stops the service once no downloads remain.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixlara.book.config.LocalBookData;

class DownloadHandler extends Handler {
	final DownloadService service;

	DownloadHandler(DownloadService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message message) {
		// message.obj must be a DownloadTask; any other type throws ClassCastException.
		DownloadTask downloadTask = (DownloadTask) message.obj;

		switch (message.what) {
		case 0: // 下载成功
			service.notificationManager.cancel(downloadTask.notificationId);
			Uri localUri = ApkFileProvider.uriFor(downloadTask.filePath);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(localUri, "application/vnd.android.package-archive");
			// 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which is required to start an activity from a
			// service; the read grant lets the installer open the provider URI.
			intent.setFlags(intent.getFlags() | 0x10000000 | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			service.startActivity(intent);
			break;
		case 1: // 下载失败
			downloadTask.notification.flags = 0x10;
			downloadTask.notification.defaults = 1;
			downloadTask.notification = DownloadService.setLatestEventInfo(service, downloadTask.notification,
					downloadTask.fileName, "下载失败", service.contentIntent);
			service.notificationManager.notify(downloadTask.notificationId,
					downloadTask.notification);
			break;
		}

		// This runs for any what value, including values other than 0 and 1.
		service.downloadCount -= 1;
		LocalBookData.removeDownloadTask(downloadTask.filePath);
		
		if (service.downloadCount <= 0) {
			LocalBookData.clearDownloadTasks();
			service.stopSelf();
		}
	}
}
