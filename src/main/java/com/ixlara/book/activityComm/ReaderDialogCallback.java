/*
 * Handles a reader dialog's buttons. Button index 1 first restores optionFlag from
 * savedOptionFlag. Then, unless handleExit returns true, the activity finishes, starting Bookshelf
 * first when no Bookshelf instance exists.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.SimpleDialogCallback;

class ReaderDialogCallback extends SimpleDialogCallback {
	final TextReader activity;

	/** 只是为了初始化 */
	ReaderDialogCallback(TextReader activity) {
		this.activity = activity;
	}

	@Override
	public void onButtonClick(AppDialog dialog, Object callerTag, Object tag, int btnIndex) {
		if (1 == btnIndex) {
			activity.optionFlag = activity.savedOptionFlag;
		}
		
		if(!activity.handleExit()){
			//看是否需要跳转到书架页面
			if(Bookshelf.getInstance()==null){
				activity.startActivity(new Intent(activity,Bookshelf.class));
				activity.finish();
			}
			else{
				activity.finish();
			}
		}
	}
}
