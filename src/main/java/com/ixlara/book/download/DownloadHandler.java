/*
 * Turns messages from the worker threads into RequestCallback calls on this handler's Looper
 * thread, switching on the message type. Progress passes the task's range start as the current
 * count and its priority as the total. Completion passes the tag path when set, otherwise the
 * body. Errors pass the body, except exceptions whose text contains "Request already aborted",
 * which are only logged. Info-quest messages show a five-second floating toast.
 */
package com.ixlara.book.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixlara.book.activityComm.FloatToast;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;

class DownloadHandler extends Handler {
	final DownloadClient downloader;
	DownloadHandler(DownloadClient downloader){
		this.downloader = downloader;
	}
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case DownloadClient.MSG_PROGRESS: {

			HttpRequest task = (HttpRequest) msg.obj;

			RequestCallback callback = task.getCallback();

			// Progress for an aborted task is dropped unless the task is already completed, and a
			// task without a callback is always dropped.
			if (task.isAborted() && !task.isCompleted() || callback == null) {
				return;
			}

			int reqId = task.getRequestId();
			int current = task.getRangeStart();
			int total = task.getPriority();

			callback.onProgress(reqId, current, total);

		}
			break;

		case DownloadClient.MSG_COMPLETE: {

			HttpRequest task = (HttpRequest) msg.obj;
			RequestCallback callback = task.getCallback();

			if (task.isAborted() || callback == null) {
				return;
			}
			Object s = task.getTag();
			if (s == null) {
				s = task.getBody();
			}

			callback.onComplete(task.getRequestId(), task.getStatusCode(), s,
					task.extra);

		}

			break;

		case DownloadClient.MSG_ERROR: {

			HttpRequest task = (HttpRequest) msg.obj;
			RequestCallback callback = task.getCallback();

			if (task.isAborted() || callback == null) {
				return;
			}

			int statusCode = task.getStatusCode();
			Object obj = task.getBody();

			int reqId = task.getRequestId();

			if (DownloadClient.ERROR_EXCEPTION == statusCode
					&& obj.toString().contains("Request already aborted")) {

				Log.d("pr", "ERROR_EXCEPTION,cancel");

			} else {
				DebugLog.debug("will notify error");
				callback.onComplete(reqId, statusCode, task.getBody(),
						task.extra);
			}
		}

			break;

		case DownloadClient.MSG_INFO_QUEST: {
			String quest = (String) msg.obj;
			FloatToast toast = FloatToast.create(PluginManager.getInstance()
					.getInitContext(), "阅读任务完成提醒", quest, 5000);
			toast.show();
		}
			break;

		}

	}
}
