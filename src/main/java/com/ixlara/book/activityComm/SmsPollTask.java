/*
 * Runs one SMS-login polling tick. It shows maxPollCount minus pollCount in the progress dialog,
 * e.g. 25 at count 5 of 30. On counts 5, 8, 11, 15 and 20 it queries the login result; otherwise
 * it calls pollLoginStatus.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.utils.DebugLog;

class SmsPollTask implements Runnable {
	final Cmcc_Login login;

	SmsPollTask(Cmcc_Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		DebugLog.debug("iListenCount = " + login.pollCount);
		DialogHelper.updateDialogText(login.progressDialog, "短信已发送，请稍候", String
				.format("(%d)", login.maxPollCount - login.pollCount));
		if (login.pollCount == 5 || login.pollCount == 8
				|| login.pollCount == 11 || login.pollCount == 15
				|| login.pollCount == 20) { // 轮询登录
			DebugLog.debug("尝试查询结果 iListenCount = " + login.pollCount);
			BookstoreApi.getInstance().requestSmsLogin(login.smsRemark,
					login.encodedUrl, login);
		} else {
			login.pollLoginStatus();
		}
	}
}
