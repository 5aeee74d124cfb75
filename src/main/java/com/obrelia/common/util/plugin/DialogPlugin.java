package com.obrelia.common.util.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.activity.DialogInfoViewActivity;
import com.obrelia.common.util.activity.DialogOptionsListViewActivity;
import com.obrelia.common.util.bean.DialogDetailsBean;
import com.obrelia.common.util.listener.DialogOptionsBtnListener;
import com.obrelia.common.util.listener.DialogPosNegBtnListener;

import java.util.ArrayList;

/**
 * Class to show different type of alerts.
 *
 */
public class DialogPlugin implements Constant 
{
	/**
	 * Method to show the alert message in dialog and execute the
	 * respective listener actions for positive and negative buttons.
	 * 
	 * @param context
	 * @param msg
	 * @param title
	 * @param positiveBtnTxt
	 * @param negBtnTxt
	 * @param dialogPosNegBtnListener
	 */
	private void showDialog(final Context context, 
							final String msg, 
							final String title, 
							final String positiveBtnTxt,
							final String negBtnTxt,
							final DialogPosNegBtnListener dialogPosNegBtnListener)
	{
		Intent infoDialogIntent = new Intent(context, DialogInfoViewActivity.class);
		infoDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		infoDialogIntent.putExtra("msg", new DialogDetailsBean(positiveBtnTxt, negBtnTxt, msg, title));
		context.startActivity(infoDialogIntent);
		
		IntentFilter intentFilter = new IntentFilter("com.obrelia.DIALOG_INFO_INTENT");
		BroadcastReceiver broadCastReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(final Context c, final Intent intent) 
			{
				boolean positiveBtnClicked = false;
				try
				{
					LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
					DialogDetailsBean details = (DialogDetailsBean)intent.getExtras().get("msg");
					if(dialogPosNegBtnListener != null && details != null)
					{
						if(details.getButtonClicked().equals(positiveBtnTxt))
						{
							positiveBtnClicked = true;
						}
						dialogPosNegBtnListener.onButtonClick(positiveBtnClicked);
					}
				}
				catch(Exception exception)
				{
					log("showInfoDialog() -> onReceive() - ### Exception on receiving broadcast: " + exception.getMessage());
					exception.printStackTrace();
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(broadCastReceiver, intentFilter);
	}
	
	/**
	 * Method to show info dialog.
	 *
	 * @param context
	 * @param message
	 * @param title
	 * @param positiveBtnStr
	 * @param negativeBtnStr
	 * @param dialogPosNegBtnListener
	 */
	public void showInfoDialog(final Context context, 
							   final String message, 
							   final String title, 
							   final String positiveBtnStr,
							   final String negativeBtnStr,
							   final DialogPosNegBtnListener dialogPosNegBtnListener)
	{
		showDialog(context, message, title, positiveBtnStr, negativeBtnStr, dialogPosNegBtnListener);
	}
	
	/**
	 * Method to show info dialog with default values for button names and title.
	 * 
	 * @param context
	 * @param message
	 */
	public void showInfoDialog(final Context context, final String message)
	{
		showDialog(context, message, "Alert", null, "Ok", null);
	}
	
	/**
	 * Method to show confirmation dialog.
	 * 
	 * @param context
	 * @param message
	 * @param title
	 * @param positiveBtnStr
	 * @param negativeBtnStr
	 * @param dialogPosNegBtnListener
	 */
	public void showConfirmDialog(final Context context, 
								  final String message, 
								  final String title, 
								  final String positiveBtnStr,
								  final String negativeBtnStr,
								  final DialogPosNegBtnListener dialogPosNegBtnListener)
	{
		showDialog(context, message, title, positiveBtnStr, negativeBtnStr, dialogPosNegBtnListener);
	}
	
	/**
	 * Method to show options alert.
	 *
	 * @param context
	 * @param options
	 * @param dialogOptionsBtnListener
	 */
	public void showOptionsListDialog(final Context context, 
									  final ArrayList<String> options, 
									  final DialogOptionsBtnListener dialogOptionsBtnListener)
	{
		Intent infoDialogIntent = new Intent(context, DialogOptionsListViewActivity.class);
		infoDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		infoDialogIntent.putStringArrayListExtra("msg", options);
		context.startActivity(infoDialogIntent);
		
		IntentFilter intentFilter = new IntentFilter("com.obrelia.DIALOG_OPTIONS_INTENT");
		BroadcastReceiver broadCastReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(final Context c, final Intent intent) 
			{
				try
				{
					LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
					DialogDetailsBean details = (DialogDetailsBean)intent.getExtras().get("msg");
					if(dialogOptionsBtnListener != null && details != null)
					{
						dialogOptionsBtnListener.onButtonClicked(details.getButtonClicked());
					}
				}
				catch(Exception exception)
				{
					log("showOptionsListDialog() -> onReceive() - ### Exception on receiving broadcast: " + exception.getMessage());
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(broadCastReceiver, intentFilter);
	}
	
	private static final void log(final String logMessage)
	{
		AppLogger.log("DialogPlugin", "DP - " + logMessage);
	}
}
