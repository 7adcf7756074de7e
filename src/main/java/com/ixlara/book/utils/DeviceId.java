/*
 * Supplies a persistent device identifier, a model check and a carrier code from the telephony and
 * settings services. getUniqueId returns the stored ID when it passes isValidId. Otherwise it
 * takes the first valid value among the telephony device ID, ANDROID_ID and the current time, then
 * stores it so later calls return the same value.
 */
package com.ixlara.book.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlara.book.config.LocalBookData;

public class DeviceId {

	public static String getUniqueId() {
		String id = LocalBookData.getPrefString("local_imei", "");
		if (!isValidId(id)) {
			id = ((TelephonyManager) PluginManager.getInstance().getContext()
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (!isValidId(id)) {
				id = Settings.Secure.getString(PluginManager.getInstance().getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (!isValidId(id)) {
					// Zero-padding to at least 15 digits makes the time-based value pass the
					// length check.
					id = String.format("%015d", System.currentTimeMillis());
				}
			}

			LocalBookData.putPrefString("local_imei", id);
		}

		return id;
	}

	/*
	 * 检查IMEI或ANDROID_ID是否有效。
	 * 为空、少于13位或全部都是同一个字符时认为无效，否则有效。
	 */
	private static boolean isValidId(String id) {
		if (StringUtils.isBlank(id) || id.trim().length() < 13) {
			return false;
		} else {
			// The loop stops i at the first character that differs from the first one; i reaching
			// the length means every character repeats.
			char c1 = id.charAt(0);
			int i = 1;
			for (; i < id.length(); ++i) {
				if (c1 != id.charAt(i)) {
					break;
				}
			}
			if (i == id.length()) {
				return false;
			} else {
				return true;
			}
		}
	}

	public static boolean isMeizuDevice() {
		// True when the model has more than two characters, starts with 'M' and has a digit
		// second: M351 matches, MX4 does not.
		return Build.MODEL.length() > 2
				&& Build.MODEL.charAt(0) == 'M'
				&& (Build.MODEL.charAt(1) >= '0' && Build.MODEL.charAt(1) <= '9');
	}


	// -1: 无法获取 0: 其他 1: 移动 2: 联通 3: 电信
	public static int getCarrierCode() {
		TelephonyManager tm = ((TelephonyManager) PluginManager
				.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// The subscriber ID is read only when the SIM is ready or its state is unknown. Any other
		// SIM state, or a prefix not listed below, returns 0, and a blank ID returns -1.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
				|| tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
			String imsi = tm.getSubscriberId();
			if (StringUtils.isBlank(imsi))
				return -1;
			if (imsi.startsWith("46001"))
				return 2; // 联通
			if (imsi.startsWith("46003"))
				return 3; // 电信
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				return 1; // 移动
		}
		return 0;
	}

}
