/*
 * An accessibility service that prints to standard output the text of each
 * notification-state-changed event it receives. The subscription is set only when the system
 * connects the service, so events arrive only after onServiceConnected has run. onInterrupt does
 * nothing.
 */
package com.obrelia.notifyavatar.free.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;

/**
 * A test accessibility service which prints notification accessibility events.
 *
 */
public class AccessibilityServiceMemTest extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		
		System.out.println("##### 1 Mem Test accessibility Event: "+event.getText().toString());
	}

	@Override
	protected void onServiceConnected() {
		
		System.out.println("##### 1 Mem Test setServiceInfo connected");
		
		// A notificationTimeout of 100 ms is the shortest gap between two delivered events of the
		// same type. A null packageNames list means events from every app are delivered.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        info.packageNames = null;
        setServiceInfo(info);
        
	}

	@Override
	public void onInterrupt() {
		
	}

	

}
