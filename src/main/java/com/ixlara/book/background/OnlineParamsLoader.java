/*
 * Worker that periodically fetches online parameters over HTTP, stores them in private
 * SharedPreferences and reports new announcement data. Message 1 on the worker handler calls
 * fetchParams, which sends a GET carrying the stored update_version when there is a network and no
 * request is in flight. onComplete saves the reply, reloads RemoteConfig, updates
 * RemoteConfig.noticeConfig from json_primemsg and schedules the next fetch. refresh() replaces a
 * scheduled fetch with an immediate one. Changed notices reach the handler given to setHandler as
 * message 2, with arg1 set to the new msgType.
 */
package com.ixlara.book.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.ixlara.book.config.NoticeConfig;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.UiUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 在线参数加载器
 * 
 */
public class OnlineParamsLoader extends BackgroundWorker implements RequestCallback {

	

	private final int requestType = 1;

	private boolean requesting = false;

	private SharedPreferences prefs = null;

	public OnlineParamsLoader() {
		prefs = PluginManager.getInstance().getContext().getSharedPreferences("imread_online_params_config", Context.MODE_PRIVATE);
	}

	private void sendStatus(int status) {
		Message hmsg = Message.obtain();
		hmsg.what = 2;
		hmsg.arg1 = status;
		handler.sendMessage(hmsg);
	}

	// 立即或延迟触发一次参数请求
	private void createHandler(boolean one) {
		// Nothing is queued once the worker has stopped, which ends the periodic cycle.
		if (running) {
			Message wmsg = Message.obtain();
			wmsg.what = 1;
			if (one) {
				// The interval is in minutes and is converted to milliseconds, so a value of 30
				// gives 1,800,000 ms.
				workerHandler.sendMessageDelayed(wmsg, NoticeConfig.primeMsgInternal * 1000 * 60);
			} else {
				workerHandler.sendMessage(wmsg);
			}
		}
	}

	private JSONObject saveParams(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// An empty object leaves the stored params unchanged and returns null, so no reload or
			// notice follows.
			if (obj.length() > 0) {
				// getInt throws when update_version is missing; the catch then returns null before
				// anything has been written.
				int uv = obj.getInt("update_version");
				Iterator<String> keys = obj.keys();
				SharedPreferences.Editor e = prefs.edit();
				// Clearing first means keys missing from the reply do not survive.
				e.clear();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!key.equalsIgnoreCase("update_version"))
						e.putString(key, obj.getJSONObject(key).optString("parameter_value", ""));
				}
				e.putInt("update_version", uv).commit();
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void fetchParams() {
		// requesting prevents overlapping requests; onComplete resets it whatever the status code.
		if (!requesting && (UiUtils.getNetworkType() != 0)) { // 有网络时才请求
			// The default of 0 is sent when nothing has been saved yet.
			int uv = prefs.getInt("update_version", 0);
			DownloadClient.getInstance().submitTask(
					new HttpRequest(requestType, "http://sdkapi.bookapp.example:8081/client_books/online_parameters?type=0&update_version=" + uv, HttpMethod.METHOD_GET, this));
			requesting = true;
		}
	}

	public String getParam(String key) {
		return prefs.getString(key, "");
	}

	@Override
	public void onProgress(int type, int finished, int total) {
	}

	@Override
	public void onComplete(int type, int statusCode, Object ret, Object obj) {
		switch (type) {
		case requestType:
			requesting = false;
			if (statusCode == 200 && ret != null) { // 参数更新成功
				JSONObject obj1 = saveParams((String) ret);
				if (obj1 != null) {
					RemoteConfig.loadRemoteConfig(PluginManager.getInstance().getContext(), 1);
					RemoteConfig.loadCmccParams(PluginManager.getInstance().getContext(), 2);
					if (obj1 != null) {
						try {
							// 主推信息
							String json = obj1.optString("json_primemsg", "");
							if (json != null && json.length() > 0) {
								String temp = new JSONObject(json).optString("parameter_value", "");
								if (temp != null && temp.length() > 0) {
									JSONObject msgObj = new JSONObject(temp);
									int type2 = msgObj.optInt("msgtype_2", -1);
									if (type2 != -1) {
										RemoteConfig.noticeConfig.msgType2 = type2;
									}
									String title2 = msgObj.optString("title_2", null);
									if (title2 != null)
										RemoteConfig.noticeConfig.title2 = title2;
									String url2 = msgObj.optString("url_2", null);
									if (url2 != null)
										RemoteConfig.noticeConfig.url2 = url2;
									// getInt and getString throw when msgtype or msg is absent;
									// the catch leaves any _2 fields that were already assigned in
									// place.
									int msgType = msgObj.getInt("msgtype");
									String msgText = msgObj.getString("msg");
									// Only a different type, or text that differs ignoring case,
									// replaces the url, title and bookstore tab and notifies the
									// handler.
									if (msgType != RemoteConfig.noticeConfig.msgType || !msgText.equalsIgnoreCase(RemoteConfig.noticeConfig.msgText)) {
										RemoteConfig.noticeConfig.msgType = msgType;
										RemoteConfig.noticeConfig.msgText = msgText;
										RemoteConfig.noticeConfig.msgUrl = msgObj.getString("url");
										RemoteConfig.noticeConfig.msgTitle = msgObj.optString("title", "公告栏");
										RemoteConfig.noticeConfig.bookstoreTab = msgObj.optInt("bookstore", 1);
										RemoteConfig.noticeConfig.altMode = false;
										sendStatus(RemoteConfig.noticeConfig.msgType); // 有新的主推信息时通知
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reschedules after every completion, success or failure, so a failed fetch is retried
			// after the same delay.
			createHandler(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fetchParams();
			break;
		default:
			break;
		}
	}

	@Override
	public void stop() {
		if (running) {
			// Drops queued fetches so none runs after the stop message.
			workerHandler.removeMessages(1);
			super.stop();
		}
	}

	public void refresh() {
		if (running) {
			// Removing the delayed fetch before queueing an immediate one keeps only one fetch
			// pending.
			workerHandler.removeMessages(1);
			createHandler(false);
		}
	}

}
