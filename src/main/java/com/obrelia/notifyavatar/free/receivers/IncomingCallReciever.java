/*
 * Announces incoming calls by speech and shows missed-call notifications by following the phone's
 * call state. The first broadcast registers this instance's PhoneStateListener. On ringing, the
 * listener checks the enabled, silent and proximity settings, then after one second looks up the
 * caller name on a background thread. eventHandler then speaks the name every five seconds until
 * the call is answered or ends. Static flags carry call state between callbacks: callIdle stays
 * false only between an announced ring and the next state change, so reaching idle from there
 * means a missed call. That triggers a call-log check ten seconds later and, for a call logged
 * within five minutes, a visual notification.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.bean.CallLogBean;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.plugins.ContactsPickerPlugin;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IncomingCallReciever extends BroadcastReceiver implements Constant
{
	/**
	 * Created from the first context seen and then shared by all instances.
	 */
	private static PhoneStatePlugin		phoneStatePlugin;
	
	private Context	context;
	/**
	 * Ringing sets this false just before announcing; answering or hanging up sets it true, which
	 * also stops repeatSpeakCallerName.
	 */
	private static boolean callIdle;
	/**
	 * Keeps a call from being announced twice when RINGING is reported more than once; the idle
	 * state resets it.
	 */
	private static boolean callerNameSpoken;
	/**
	 * Saved from preferences at each ring and read later by checkMissedCalls, so that check uses
	 * the setting as it was when the call rang.
	 */
	private static boolean appEnabled;
	/**
	 * Holds the one listener handed to TelephonyManager; because it is static and is not cleared
	 * in this class, later receiver instances skip registration.
	 */
	private static PhoneStateListener registeredListener;
	private Intent intent;
	
	/**
	 * True from scheduling a missed-call lookup until lookForMissedCall finishes, even when the
	 * lookup throws.
	 */
	boolean missedCallCheckPending = false;
	/**
	 * Counts down in repeatSpeakCallerName to limit how many times the name is spoken.
	 */
	int repeatCount;
	
	/**
	 * Maps phone number to contact name and is filled by both lookup threads; message 2 empties it
	 * one minute after each new entry. A stored null reads the same as a missing key, so numbers
	 * without a contact are looked up again every time.
	 */
	private Map<String, String> callerNameCache = new HashMap<String, String>(5);
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		this.intent = intent;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	    // The first broadcast registers its instance's listener, which then follows every later
	    // call. Shared call state lives in the static flags and Access.isCallInProgress.
	    if (registeredListener == null)
	    {
	    	registeredListener = phoneStateListener;
	    	telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    }
    }
    
	
	public AccessPreferences settingsPreferences;
	
	/**
	 * The last resolved name, shared by the announcement, the missed-call notice and both lookup
	 * threads.
	 */
	String callerName;
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the receiver, and the lookup threads post here to get back onto it. Message 0 repeats the
	 * announcement, 1 shows the missed-call notice and 2 clears the name cache.
	 */
	private Handler	eventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			switch (msg.what) 
			{
				case 0:
					repeatSpeakCallerName();
					break;
				case 1:
					// With proximity mode on and the sensor reporting near, the missed-call notice
					// is dropped, the same rule the ringing path applies.
					if (getsettingsPreferencesInstances().isProximityMode() && SingletonUtility.isProximityNear())
					{
						log("proximity near! not showing missed call  notification");
						return;
					}
					
					if (callerName != null)
					{
						// Reassigns the shared field, so the prefix stays part of callerName until
						// the next lookup replaces it.
						callerName = context.getString(R.string.tts_missed_call) + callerName;
						getUtilityInstance().showVisualNotification(context.getApplicationContext(), callerName, false, true);
					}
					else
					{
						getUtilityInstance().showVisualNotification(context, "Missed call from unknown number", false, true);
					}
					break;
					
				case 2:
					callerNameCache.clear();
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	/**
	 * Tracks the call state to announce incoming calls and detect missed calls.
	 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() 
	{
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
        	switch (state) 
        	{
        		case TelephonyManager.CALL_STATE_IDLE:
        			
        			// isCallInProgress is set only by ringing or off-hook, so idle counts as the
        			// end of a call only when one of those came first.
        			if (Access.isCallInProgress)
            		{
        				// callIdle is still false only if the call was announced and never went
        				// off-hook: ringing then idle is a missed call, while ringing, off-hook,
        				// idle is not.
        				if (!callIdle)
        					checkMissedCalls();  
        				
        				// Dropping the cached preferences makes the next call read the settings
        				// again.
        				settingsPreferences = null;
            		}
        			
        			Access.isCallInProgress = false;
        			callIdle = true;
        			
        			// Reset after the call ends so the next call gets announced
        			callerNameSpoken = false;
        			log("call state is Idle/No calls");
        			
                    break;
                    
                case TelephonyManager.CALL_STATE_RINGING:
                	
                	log("CALL_STATE_RINGING...");
                	// A repeated RINGING while the call is already marked in progress is ignored.
                	if (Access.isCallInProgress) 
                		return; 
                	
                	Access.isCallInProgress = true;
                	// Stops any ongoing speech before this ring is handled, even when the app
                	// turns out to be disabled.
                	SingletonCommonUtil.shutdownTTS(context);
                	
                	appEnabled = getsettingsPreferencesInstances().isEnabled();
                	log("CALL_STATE_RINGING isAppEnabled: " + appEnabled );
                	if (getUtilityInstance().isSilentMode(context) || !appEnabled)
        			{
        				log("Ignoring CALL_STATE_RINGING as phone is in silent or option is disabled!");
        				return;
        			}
                	
                	if (getsettingsPreferencesInstances().isProximityMode() && SingletonUtility.isProximityNear())
        			{
        				log("proximityMode near! not showing icomming notification");
        				return;
        			}
                	
                	// Announce only once per ringing call
                	if (!callerNameSpoken)
                	{
	                	log("Trying to speak caller name..."); 
	                	
	                	callIdle = false;
	                	callerNameSpoken = true;
	                	
	                	if (getsettingsPreferencesInstances().isSpeakCallerName())
	                	{
		                	log("incomming number: " + incomingNumber);
		                	
		                	final String phoneNumber = incomingNumber;
		                	
		                	// The lookup and the first announcement start one second after the
		                	// ring, on a handler bound to the listener's thread.
		                	new Handler()
		                	{
		                		@Override
		                		public void handleMessage(Message msg) 
		                		{
		                			super.handleMessage(msg);
		                			speakCallerName(phoneNumber);
		                		}
		                		
		                	}.sendEmptyMessageDelayed(0, 1000);
	                	}
	                	
	                	// Clears the utility's notification queue for every announced ring, even
	                	// when speaking the caller name is turned off.
	                	getUtilityInstance().clearNotificationQueue();
                	}
                	
                    break;
                    
                case TelephonyManager.CALL_STATE_OFFHOOK:
                	
                	log("Call in progress...");
                	Access.isCallInProgress = true;
                	// Setting callIdle on answer ends the repeat loop and tells the idle branch
                	// that this call was not missed.
                	callIdle = true;
                	
                	// If caller name speaking was not started, stop speaking
                	if (!callerNameSpoken) 
                		SingletonCommonUtil.shutdownTTS(context);
                	
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };
	
	/**
	 * Looks up the caller name, using the cache, and starts the repeated announcement.
	 */
	private void speakCallerName(final String phoneNumber)
	{
		log("speakCallerName...");
		// Ten announcements at most. Each message 0 decrements first, speaks for the values 9 down
		// to 0 and stops at -1. With five seconds between them, the repeats span about 45 seconds.
		repeatCount = 10;
		
		new Thread()
		{
			@Override
			public void run() 
			{
				// The contact lookup runs on this new thread, and only the result is posted back,
				// as message 0.
				if (callerNameCache.get(phoneNumber) == null)
				{
					ContactsPickerPlugin pickerPlugin = new ContactsPickerPlugin(context);
					callerName = pickerPlugin.getContactName(context, phoneNumber);
					
					callerNameCache.put(phoneNumber, callerName);
					
					// Clear the cache after one minute
					eventHandler.sendEmptyMessageDelayed(2,  60 *1000);
				}
				else
				{
					callerName = callerNameCache.get(phoneNumber);
				}
				eventHandler.sendEmptyMessage(0);
				super.run();
			}
		}.start();
	}
	
	private void repeatSpeakCallerName()
	{
		repeatCount--;
		log("speakCallerNameHandle() - repeatCaller: " + repeatCount);
		
		// An answered or ended call stops the loop here, and no further message is posted.
		if (callIdle)
		{
			log("speakCallerNameHandle() - terminating repeate Caller Name 1");
			return;
		}
		
		if (repeatCount < 0)
		{
			log("speakCallerNameHandle() - terminating repeate Caller Name 2");
			return;
		}
		
		int ringerMode = getAudioManager().getRingerMode();
		log("speakCallerNameHandle() - Ringer Mode: "+ ringerMode);
		// A muted ringer skips this announcement and all later ones, because no next message is
		// scheduled.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT)
		{
			log("speakCallerNameHandle() - Ringger is muted! not speaking caller name.");
			return;
		}
		
		getUtilityInstance().speakWord(context.getApplicationContext(),
				callerName != null ? "You have a call from " + callerName : "You have a call", false);
		// Schedules the next repeat five seconds later.
		eventHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	private AudioManager getAudioManager()
	{
		return (AudioManager)  context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Schedules a missed call lookup 10 seconds after the call ended.
	 */
	private void checkMissedCalls()
	{
		log("checking for any missed calls...");
		
		// appEnabled holds the value saved at the most recent ring.
		if (!appEnabled)
		{
			log("App is not enabled for Notification! Missed calls wont be notified.");
			return;
		}
		else
		{
			missedCallCheckPending = true;
			
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					lookForMissedCall();
				}
				
			};
			
			// The timer fires on its own thread, so it posts to the handler, which runs
			// lookForMissedCall on the thread that called checkMissedCalls. Cancelling stops the
			// timer thread after its single run.
			final Timer timer = new Timer();
			
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					timer.cancel();
				}
			}, 10000);   
		}   
	}
	
	/**
	 * Notifies the latest missed call if it is recent.
	 */
	private void lookForMissedCall()
	{
		log("call-looking for missed call");
		
		try
		{
			CallLogBean  callLog = getPhoneStatePlugin().getLatestMissedCall(context);
			
			if (callLog != null)
			{
				
				String latestNumber = callLog.getNumber();
				log("call-missedcall: " + latestNumber);
				if (null != latestNumber)
				{
					// Dates compare against currentTimeMillis, so they are milliseconds. A call
					// logged six minutes ago falls below now minus 300000 and is not notified.
					if (callLog.getDate() > 0 )
					{
						log("call-callLog.getDate(): " + callLog.getDate());
						
						// Only calls from the last five minutes count as new missed calls
						if (callLog.getDate() > System.currentTimeMillis() - 5 * 60 * 1000L)
						{
							showMissedCallNotification(latestNumber);
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally {
			missedCallCheckPending = false;
		}
	}
	
	private void showMissedCallNotification(final String phoneNumber)
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					log("call-showing visual notification");
					
					if (callerNameCache.get(phoneNumber) == null)
					{
						ContactsPickerPlugin pickerPlugin = new ContactsPickerPlugin(context);
						callerName = pickerPlugin.getContactName(context, phoneNumber);
						
						callerNameCache.put(phoneNumber, callerName);
						
						// Clear the cache after one minute
						eventHandler.sendEmptyMessageDelayed(2,  60 *1000);
					}
					else
					{
						callerName = callerNameCache.get(phoneNumber);
					}
					
					// The notification is shown by message 1 one second later, on eventHandler,
					// once callerName has been set here.
					eventHandler.sendEmptyMessageDelayed(1, 1000);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

	}
	
	/**
	 * buttonDown carries the key-down event and buttonUp the key-up, sent in that order. Only
	 * receivers holding CALL_PRIVILEGED get them.
	 */
	public void answerCall(Context context)
	{
		log("answerCall...");
		try 
		{
			// Simulate a press of the "answer" hard button
			Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);

			buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);

			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			log("# Exception occured while answering call: " + e);
		}
	}
	
	public AccessPreferences getsettingsPreferencesInstances() 
	{
		if (settingsPreferences == null && context != null) 
		{
			log("Creating Setting Preference Instance..."); 
			// Uses the service variant of the preferences accessor, unlike BaseReceiver.
			settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(context);
		}
		return settingsPreferences;
	}

	public Utility getUtilityInstance() 
	{
		return SingletonUtility.getUtilityInstance();
	}
	
	private PhoneStatePlugin getPhoneStatePlugin()
	{
		// Created once from the first non-null context; it returns null if called before any
		// context is stored.
		if (phoneStatePlugin==null && context != null)
		{
			phoneStatePlugin = new PhoneStatePlugin(context);
		}
		return phoneStatePlugin;
	}
	
	private static void log(String msg)
	{
		AppLogger.log("IncomingCallReciever", "IC - " + msg);
	}
}
