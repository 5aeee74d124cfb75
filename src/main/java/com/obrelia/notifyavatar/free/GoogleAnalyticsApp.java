/*
 * Application-level class that keeps the application context in a static field once onCreate runs.
 * It also hands out one Analytics Tracker per TrackerName and creates each tracker lazily on first
 * request.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obrelia.common.util.access.Constant;
import com.obrelia.notifyavatar.free.access.AccessGlobal;

import java.util.HashMap;

public class GoogleAnalyticsApp extends AccessGlobal implements Constant {
	
	private static Context  appContext;
	
    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    
    @Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

    /**
     * Returns null until onCreate has run.
     */
    public static final synchronized Context getAppContext() {
    	return appContext;
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Synchronized, so concurrent first calls for the same name cannot both build and store a
     * tracker. Each name still gets its own Tracker instance, all made from the same XML
     * configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId))
        {

            GoogleAnalytics analytics = GoogleAnalytics .getInstance(this);
            // every tracker name is backed by the same tracker configuration
            Tracker t = analytics.newTracker(R.xml.analytics);
            mTrackers.put(trackerId, t);
        }
        
        return mTrackers.get(trackerId);
    }
    
	
}
