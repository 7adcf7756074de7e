/*
 * Closes the dialog it was built with, then has Cmcc_Login send the verification SMS with choice
 * 2; the sibling listeners pass 1 and 3.
 */
package com.ixlara.book.activityComm;

import android.view.View;

import com.ixlara.book.dialog.AppDialog;

class LoginDialogSecondListener implements View.OnClickListener {
	private final AppDialog dialog;
	final Cmcc_Login login;

	LoginDialogSecondListener(Cmcc_Login login, AppDialog dialog) {
		this.login = login;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
		login.sendVerificationSms(2);
	}
}
