/*
 * Shows a visual power-connected notification when the charger is plugged in, provided the app and
 * the power-status option are both enabled. With proximity mode on, a far sensor reading shows the
 * notification, while a near one only posts a proximity-mode message to the task bar. With
 * proximity mode off, the notification always appears.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.Context;
import android.content.Intent;

import com.obrelia.common.util.access.Constant;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

public class PowerConnectReceiver extends BaseReceiver implements Constant {
	/**
	 * Kept separately from BaseReceiver's context, since this onReceive does not call super.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		try   {
			// If either setting is off, every broadcast is dropped here.
			if(
				!getsettingsPreferencesInstances(context).isEnabled()
				||
				!getsettingsPreferencesInstances(context).isPowerStatusEnabled()
			 )
			{
				return;
			}
			
			// Matched by substring, so any action containing ACTION_POWER_CONNECTED counts; other
			// actions fall through and do nothing.
			if(intent.getAction().contains("ACTION_POWER_CONNECTED"))
			{		
				
				if (getsettingsPreferencesInstances(context).isProximityMode())
    			{
    				if (!SingletonUtility.isProximityNear())
    				{
	    				String text = context.getString(R.string.tts_power_connected);
	    				getUtilityInstance().showVisualNotification(context, text,false,true);
						   
					}
					else
					{
						String text = context.getString(R.string.msg_proximity_mode_active);
		                SingletonUtility.notifyToTaskBar(context, text);
					}
					return;
				}
				else
				{
					log("Proximity near detected! not showing notification");
					String text = context.getString(R.string.tts_power_connected);
    				getUtilityInstance().showVisualNotification(context, text,false,true);
					return;
				}
				
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private static final void log(String message) {
		AppLogger.log("PowerConnectReceiver", "PCR - " + message);
	}

	
}
