/*
 * Watches GSM signal strength through a PhoneStateListener and reports loss and return of signal
 * to a SignalStrengthListener. A reading below 1 schedules a check 30 seconds later, which reports
 * no signal only if the latest reading is still below 1. While no signal is flagged, a reading
 * above 4 schedules a check that reports restoration if the latest reading is then above 1. The
 * flag, the latest reading and the listener are static, so all instances share them.
 */
package com.obrelia.notifyavatar.free.receivers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.obrelia.notifyavatar.free.listeners.SignalStrengthListener;

import java.util.Timer;
import java.util.TimerTask;

public class SignalStrengthReceiver extends PhoneStateListener {

	/**
	 * Set only by the delayed checks: onNoSignal needs it false and sets it, and onSignalRestored
	 * needs it true and clears it, so the two callbacks always alternate.
	 */
	private static boolean noSignal;

	static int signalStrength;
	private static TelephonyManager telephonyManager;
	private static SignalStrengthListener listener;

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) 
	{
		super.onSignalStrengthsChanged(signalStrength);

		SignalStrengthReceiver.signalStrength = signalStrength.getGsmSignalStrength();

		// No loss check is scheduled without a listener, because the check would call it.
		if (listener != null && !noSignal && SignalStrengthReceiver.signalStrength < 1)
		{
			scheduleNoSignalCheck();
		}

		if (noSignal && SignalStrengthReceiver.signalStrength > 4)
		{
			scheduleSignalRestoredCheck();
		}
	}

	/**
	 * No signal checking should be performed only if signal strength is below
	 * selected threshold and should be checked after 30 seconds
	 */
	private void scheduleNoSignalCheck() 
	{
		final Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Rechecks the newest reading, so a drop that recovers within 30 seconds is not
				// reported; for example, a reading of 0 followed by 7 leaves noSignal false.
				if (!noSignal && signalStrength < 1)
				{
					noSignal = true;
					listener.onNoSignal();
				}
			}		
		};

		final Timer timer = new Timer();

		timer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 30 * 1000);   
	}

	/**
	 * Signal restore check should be performed only if signal strength is above
	 * selected threshold and should be checked after 30 seconds
	 */
	private void scheduleSignalRestoredCheck() {

		final Handler handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				// This threshold, above 1, is lower than the above 4 needed to schedule the check,
				// so a reading of 6 followed by 3 still reports restoration, with strength 3.
				if (noSignal && signalStrength > 1)
				{
					noSignal = false;
					listener.onSignalRestored(signalStrength);
				}
			}		
		};

		final Timer timer = new Timer();

		timer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 30 * 1000);   
	}

	public SignalStrengthReceiver registerSignalStrengthListener(Context context, SignalStrengthListener listener) 
	{	
		SignalStrengthReceiver.listener = listener;

		// Without a context nothing is registered, but the listener is still stored and this
		// instance is returned.
		if (context != null)
		{
			telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, SignalStrengthReceiver.LISTEN_SIGNAL_STRENGTHS);
		}

		return this;	
	}
	
	public void unRegisterSignalStrengthListener()
	{
		if (telephonyManager != null)
		{
			// LISTEN_NONE detaches this listener, and clearing the field makes a second call do
			// nothing.
			telephonyManager.listen(this, SignalStrengthReceiver.LISTEN_NONE);
			telephonyManager = null;
		}
	}
}
