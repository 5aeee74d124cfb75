/*
 * Helpers for messages: log discards its arguments because its body is empty, while toastMsg
 * passes the message to SingletonCommonUtil.showToastMessage.
 */
package com.obrelia.notifyavatar.free.access;

import android.content.Context;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.access.Constant;

public class AppLogger implements Constant {

	public static void log(String tag, String msg) {
	}

	public static void toastMsg(Context context, String msg) {
		SingletonCommonUtil.showToastMessage(context, msg);
	}
}
