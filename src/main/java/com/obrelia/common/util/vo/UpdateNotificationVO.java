package com.obrelia.common.util.vo;

/**
 * An update check request (this app's version and package) and the reply's message to show.
 */
public class UpdateNotificationVO {

	private int versionCode;
	private String packageName;
	private String notifyMsg;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getNotifyMsg() {
		return notifyMsg;
	}
}
