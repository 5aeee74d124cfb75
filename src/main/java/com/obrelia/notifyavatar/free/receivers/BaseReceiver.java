/*
 * Base broadcast receiver that keeps the context of its latest broadcast and gives subclasses the
 * shared Utility and an AccessPreferences fetched lazily for each receiver instance.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

public class BaseReceiver extends BroadcastReceiver {
	private Context context;
	
	AccessPreferences	accessPreferences = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	this.context = context;
    }
    
    public Utility getUtilityInstance()
    {
    	return SingletonUtility.getUtilityInstance();
    }
    
    /**
     * Fetches the preferences once per receiver instance and reuses them. While nothing is cached
     * and context is null it returns null, so the first call needs a live context.
     */
    public AccessPreferences getsettingsPreferencesInstances(Context context)
    {
    	if(accessPreferences == null && context != null)
    	{
    		accessPreferences = SingletonUtility.getsettingsPreferencesInstances(context);
    	}
    
    	return accessPreferences;
    }
}
