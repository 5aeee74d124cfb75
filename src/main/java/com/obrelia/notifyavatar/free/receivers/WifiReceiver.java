/*
 * On each broadcast, waits 15 seconds, then reads whether Wi-Fi is enabled and logs only when that
 * differs from the last state seen. The last state is static, shared by all receiver instances,
 * and starts as false, so a first reading of disabled logs nothing.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

public class WifiReceiver extends BroadcastReceiver 
{
	
	AccessPreferences accessPreferences;
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		// Check the wifi state 15 seconds later
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				checkWifiState(context);
			}
		};
		
		handler.sendEmptyMessageDelayed(0, 15000);
	}
	
	private void checkWifiState(Context context)
	{
		try
		{
			boolean isEnabled = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
			
			// An unchanged state returns here without logging.
			if (isEnabled == lastWifiState)
				return;
			
			lastWifiState = isEnabled;
			
			if (lastWifiState)
			{
				log("Wifi Enabled");
			}
			else
			{
				log("Wifi Disabled");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static boolean lastWifiState = false;
	
	public AccessPreferences getsettingsPreferencesInstances(Context context) 
	{

		// Cached on the first call; later calls return the same preferences whatever context is
		// passed.
		if (accessPreferences == null) 
		{
			accessPreferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}
		return accessPreferences;
	}
	
	
	private static final void log(String message) {
		AppLogger.log("WifiReceiver", " WR- " + message);
	}
}
