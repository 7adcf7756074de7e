/*
 * Dialog callback for button 0. It sets the downloader's read position from
 * RemoteConfig.batchDownCharpterCountTmp and then calls confirmPurchase(true) on the reader; other
 * buttons do nothing.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;
import com.ixlara.book.layout.ChapterDownloader;

class PurchaseDialogCallback extends SimpleDialogCallback {
	final TextReader reader;

	PurchaseDialogCallback(TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object parent, Object tag,
			int which) {
		if (which == 0) {
			// The read position is set before confirmPurchase runs.
			ChapterDownloader.getInstance().setReadPosition(
					RemoteConfig.batchDownCharpterCountTmp); // 设置阅读起始位置
			reader.confirmPurchase(true);
		}
	}
}
