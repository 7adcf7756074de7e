/*
 * Record of one download: URL, target file, notification and its id, finished flag and owning
 * DownloadService.
 */
package com.ixlara.book.activityComm;

import android.app.Notification;

class DownloadTask {
	Notification notification;
	public String url;
	public String fileName;
	public String filePath;
	public boolean finished;
	public int notificationId;
	final DownloadService service;

	DownloadTask(DownloadService service) {
		this.service = service;
	}
}
