/*
 * Splash screen that shows the app icon and name, then moves on through two delayed messages.
 * Message 100 is posted one second after the background load reports back through onCallback.
 * Message 101, posted two seconds after creation, acts as a fallback that moves on only if loading
 * has not reported yet. Moving on means an optional upgrade dialog, then starting MainActivity and
 * finishing.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.listener.DialogPosNegBtnListener;
import com.obrelia.notifyavatar.free.access.Access;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.LoadCallback;

public class SplashScreenActivity extends BaseActivity implements LoadCallback {

	private CircleImageView appIconView;
	private TextView appNameView;
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what) {

			case 100  : showUpgradeAlertOrLaunch();
			break;

			case 101 : {
				// Loading has already reported, so message 100 is pending or has run and this
				// timeout does nothing.
				if(!loadFinished) {
					showUpgradeAlertOrLaunch();
				}
			}
			break;
			}
		}
	};

	private boolean loadFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_screen_layout);

		context = getApplicationContext();
		loadFinished = false;
		
		appIconView = (CircleImageView)findViewById(R.id.app_icon_cv);
		appNameView = (TextView)findViewById(R.id.app_name_tv);
		
		if(SingletonCommonUtil.isProVersion(context))
			appIconView.setImageResource(R.mipmap.ic_app_intro_pro);	
	
		try {
			// If the font asset cannot be loaded, the exception is swallowed and the default
			// typeface stays.
			Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/dax.ttf");
	    	appNameView.setTypeface(customFont);
		} catch(Exception e) {
			
		}
		
		handler.sendEmptyMessageDelayed(101, 2000);
		new LoadApp(context, this).execute();
	}

	@Override
	public void onCallback() {

		loadFinished = true;
		// Because doInBackground returns at once, this usually fires well before the two-second
		// fallback, giving roughly a one-second splash.
		handler.sendEmptyMessageDelayed(100, 1000);
	}

	private void showUpgradeAlertOrLaunch() {
		
		if(Access.isUpgradeAlert) {

			// Show this alert only two time to app start
			if(Access.upgradeAlertLimitCounter >= 2) {
				Access.isUpgradeAlert = false;
			} else {
				Access.upgradeAlertLimitCounter++;
			}
			
			SingletonCommonUtil.getDialogPluginInstance().showInfoDialog(
					context, getString(R.string.info_upgrade_alert), "Alert", 
					getString(R.string.ok), null, new DialogPosNegBtnListener() {

						@Override
						public void onButtonClick(boolean isPositive) {
							
							launchMainActivity();
						}
					});
		} else {
			launchMainActivity();
		}
	}
	
	private void launchMainActivity() {
		
		try {
			Intent intent = new Intent(context,
					MainActivity.class);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);   	
		} catch(Exception e) {}

		// Runs even when starting MainActivity throws, so the splash always closes.
		finish();		
	}


	public static class LoadApp extends AsyncTask<Void, Void, Void> {

		private final Context context;
		private final LoadCallback callback;


		/**
		 * Takes the context and the callback that is called once loading has finished.
		 */
		public LoadApp (Context context, LoadCallback callback){

			this.context = context;
			this.callback = callback;

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// No work is done here; the task only serves to call back on the UI thread in
			// onPostExecute.
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {      
			super.onPostExecute(result);
			callback.onCallback();
		}
		@Override
		protected void onPreExecute() {      
			super.onPreExecute();
		}
	}
}
