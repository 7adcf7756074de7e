/*
 * Relays media mount and eject broadcasts to its DeviceEnvironment: it refreshes storage state
 * and, once storage is available, dismisses and clears the shared alert dialog.
 */
package com.ixlara.book.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StorageReceiver extends BroadcastReceiver {
	final DeviceEnvironment owner;

	StorageReceiver(DeviceEnvironment env) {
		owner = env;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshStorageState();

		if (owner.storageAvailable && DeviceEnvironment.instance.alertDialog != null) {
			DeviceEnvironment.instance.alertDialog.dismiss();
			DeviceEnvironment.instance.alertDialog = null;
		}
	}
}
