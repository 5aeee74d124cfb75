/*
 * Handles a missing text-to-speech voice by showing an install dialog. The dialog's Install button
 * sends the system request to install TTS voice data, and Cancel does nothing. Showing the dialog
 * needs an Activity. The install request is started from that Activity's application context.
 */
package com.obrelia.notifyavatar.free.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech.Engine;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.view.DialogView;

public class DependencyResolver
{
	private String logTag = null;
	
	
	public void resolveTtsDependencies(Activity context)
	{
		
		
	}
	
	/**
	 * Shows missing TTS installation dialog box with appropriate ok/cancel actions. 
	 */
	public void showInstallDependencyDialog(final Activity context)
	{
		logMessage("showing TTS notfound dialog!");
		
		Context appContext = context.getApplicationContext();
		
		// The title and message are string resources read through the application context. The
		// button labels are the INSTALL and CANCEL constants.
		new DialogView().showInfoDialog(context,appContext.getString(R.string.voiceSetup), appContext.getString(R.string.voiceSetupDesc)
				, Constants.INSTALL, Constants.CANCEL, new InfoDialogListener()
		{
					
			@Override
			public void onOk() 
			{
				// The Activity captured by the final parameter is used only to reach its
				// application context.
				installTtsEngineFromMarket(context);
			}
					
			@Override
			public void onCancel() {
						
			}
		});
		
	}
	

	/**
	 * Install TTS engine from market.
	 */
	public void installTtsEngineFromMarket(Activity context)
	{
		logMessage("installing TTS engine from market...");
		
		try
		{
			Intent intent = new Intent();
			// This action asks the installed TTS engine to fetch its voice data. If no app handles
			// it, startActivity throws ActivityNotFoundException, and the catch below logs that.
			intent.setAction(Engine.ACTION_INSTALL_TTS_DATA);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Starting an activity from the application context rather than an Activity requires
			// the NEW_TASK flag set above.
			context.getApplicationContext().startActivity(intent);
		}
		catch(Exception e)
		{
			logMessage("# TTS engine installation failed!");
			e.printStackTrace();
		}
	}
	
	/**
	 * @return Utility object
	 */
	public Utility getUtilityInstance()
	{
		return SingletonUtility.getUtilityInstance();
	}
	
	private void logMessage(String message)
	{
		if(logTag == null)
			logTag = DependencyResolver.class.getName();
		
		// The tag is the fully qualified class name, computed on the first log call.
		AppLogger.log(logTag, message);
	}
	
}
