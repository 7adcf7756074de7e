/*
 * Downloads one DownloadTask over HTTP into a .tmp file beside its target path and updates the
 * service's notification as bytes arrive. When the download is complete, it renames that file into
 * place. run calls download and reports the outcome to the service's handler: what 0 with the task
 * on success, and what 1 with the task on failure or on an exception. The Message is obtained once
 * in the constructor, so each instance can send only one report.
 */
package com.ixlara.book.activityComm;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask2 implements Runnable {
    Message message;
    DownloadTask task;
    final DownloadService service;

    public DownloadTask2(DownloadService service, DownloadTask task1) {
        this.service = service;
        message = service.handler.obtainMessage();
        task = task1;
    }

    public boolean download() {
        try {
            long bytesLength;
            InputStream input = null;
            File file = new File(String.valueOf(task.filePath) + ".tmp");
            long length = 0;
            // With no partial file, a new one and its folders are created. An existing one is
            // resumed from its length only when task.finished is set; otherwise it is deleted and
            // recreated empty.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else if (task.finished) {
                length = file.length();
            } else {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream output = null;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(task.url).openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                // resume after the bytes already in the temporary file
                if (length > 0) {
                    urlConnection.setRequestProperty("RANGE", "bytes=" + length + "-");
                }
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(20000);
                int responseCode = urlConnection.getResponseCode();
                long contentLength = (long) urlConnection.getContentLength();
                if (responseCode == 416 && length > 0) {
                    // nothing left past the partial file, so it is taken as complete
                    File target = new File(task.filePath);
                    target.delete();
                    file.renameTo(target);
                    return true;
                } else if (responseCode != 200 && responseCode != 206) {
                    throw new Exception("fail!");
                } else {
                    // A 200 reply carries the whole body, so the resume offset is dropped and the
                    // file is opened to overwrite instead of append.
                    if (responseCode == 200) {
                        length = 0;
                    }
                    long progress = 0 + length;
                    // The expected total is the bytes still to come plus those already on disk;
                    // for example, 300000 on disk and a 700000 byte reply give 1000000.
                    bytesLength = contentLength + length;
                    input = urlConnection.getInputStream();
                    output = new FileOutputStream(file, length > 0);
                    byte[] buffer = new byte[4096];
                    int lastPercent = 0;
                    while (true) {
                        int readSize = input.read(buffer);
                        if (readSize <= 0) {
                            break;
                        }
                        output.write(buffer, 0, readSize);
                        progress += (long) readSize;
                        int percent = (int) ((((float) progress) * 100.0f) / ((float) bytesLength));
                        // The notification is refreshed on the first chunk, then whenever the
                        // percent exceeds lastPercent by more than 5, and lastPercent rises by 5
                        // per refresh: with lastPercent 5, a percent of 12 refreshes it and sets
                        // lastPercent to 10.
                        if (lastPercent == 0 || percent - 5 > lastPercent) {
                            lastPercent += 5;
                            task.notification = DownloadService.setLatestEventInfo(service, task.notification, task.fileName, "正在下载: " + percent + "%", service.contentIntent);
                            service.notificationManager.notify(task.notificationId, task.notification);
                        }
                    }
                    // Completion needs a positive expected total; otherwise the .tmp file stays
                    // where it is and false is returned.
                    boolean completed = bytesLength > 0 && progress >= bytesLength;
                    if (completed) {
                        File target = new File(task.filePath);
                        target.delete();
                        file.renameTo(target);
                    }
                    return completed;
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
        } catch (Throwable th) {
            // Checked exceptions leave unwrapped, and run catches them as Exception and reports
            // failure.
            throw DownloadTask2.<RuntimeException>sneakyThrow(th);
        }
    }

    @Override
    public void run() {
        try {
            if (download()) {
                message.what = 0;
                message.obj = task;
                service.handler.sendMessage(message);
                return;
            }
            message.what = 1;
            message.obj = task;
            service.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 1;
            message.obj = task;
            service.handler.sendMessage(message);
        }
    }

    // rethrows any exception unchecked, so download() declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
