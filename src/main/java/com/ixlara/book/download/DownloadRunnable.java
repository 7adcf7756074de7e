/*
 * Wraps one HttpRequest as a Runnable so DownloadClient's thread pool can run it through
 * executeRequest on a pool thread.
 */
package com.ixlara.book.download;

/**
 * 下载线程
 */
class DownloadRunnable implements Runnable {

    final DownloadClient downloader;

    private final HttpRequest task;

    DownloadRunnable(DownloadClient downloader, HttpRequest task) {
    	this.downloader = downloader;
        this.task = task;
    }

    @Override
    public void run() {
        downloader.executeRequest(task);
    }
}
