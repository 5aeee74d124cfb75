/*
 * Records whether a package broadcast names this app's own package, by comparing the intent data
 * with "package:" plus the package name.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.Constants;

public class UpgradeReceiver extends BroadcastReceiver implements Constants {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String dataString = intent.getData().toString();
		// The comparison is exact, and a broadcast about any other package resets the flag to
		// false.
		String packageName = "package:" + context.getPackageName();

		// SplashScreenActivity shows the upgrade alert while this is set.
		Access.isUpgradeAlert = dataString.equals(packageName);
	}
}
