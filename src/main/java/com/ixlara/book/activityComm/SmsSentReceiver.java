/*
 * Counts sent-SMS results for Cmcc_Login. Once successes equal the message count, it unregisters
 * itself, resets pollCount and starts polling; any failure unregisters it and shows login error 2.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.utils.DebugLog;

import java.util.List;

class SmsSentReceiver extends BroadcastReceiver {
	private final List list;
	final Cmcc_Login login;

	SmsSentReceiver(Cmcc_Login login, List list) {
		this.login = login;
		this.list = list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (!intent.getAction().equals("SENT_SMS_ACTION")) {
			return;
		}
		
		switch (getResultCode()) {
		case Activity.RESULT_OK: // 发送成功，则轮询
			login.pollCount++;
			// pollCount counts sent messages until here, then restarts at 0 as the poll counter.
			// With three messages, polling begins after the third success.
			if (list.size() == login.pollCount) { // 全部发完之后，才开始登录的监听
				login.unregisterReceiver(login.smsSentReceiver); 
				login.smsSentReceiver = null;
				DebugLog.debug("发送短信成功，开始侦听 iListenCount = " + login.pollCount);
				login.pollCount = 0;
				DialogHelper.updateDialogText(login.progressDialog,
						"短信已发送，请稍候", String.format("(%d)", login.maxPollCount
								- login.pollCount));
				login.pollLoginStatus();
			}
			break;
		default: // 发送失败
			login.unregisterReceiver(login.smsSentReceiver);
			login.smsSentReceiver = null;
			login.showLoginError(2);
			break;
		}
	}
}
