/*
 * Runs the app's main screen as a four-tab pager (home, settings, avatars, installed apps), with
 * each tab built by SectionFragment. SectionFragment inflates the tab's layout into the shared
 * static rootView, then calls the activity's own init for the home tab, or makes a SettingsPage,
 * MoreAvatars or InstalledAppsListView instance and calls its init. Each init must read rootView
 * right after the inflate, because the next page's creation overwrites it. Settings are read and
 * written through getsettingsPreferencesInstances(). mHandler brings results from the update-check
 * thread and delayed actions back to the UI thread. destroyObjects clears every static and view
 * reference.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obrelia.notifyavatar.free.access.Access;
import com.obrelia.notifyavatar.free.access.AccessGlobal;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.listeners.LoadingDialogListener;
import com.obrelia.notifyavatar.free.plugins.RemoteDbPlugin;
import com.obrelia.notifyavatar.free.util.DependencyResolver;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.view.DialogView;
import com.obrelia.notifyavatar.free.view.DonotDisturbView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentedActivity extends BaseFragmentActivity {

	/**
	 * Message codes switched on in mHandler: the update-check thread posts
	 * SHOW_UPDATE_NOTIFIER_DIALOG, applyFullVersionFeature(false) posts SHOW_ADS, and the demo
	 * click posts UPDATE_DEACTIVE_STATUS after a delay.
	 */
	private static final int SHOW_UPDATE_NOTIFIER_DIALOG = 0;
	private static final int SHOW_ADS = 1;
	private static final int UPDATE_DEACTIVE_STATUS=3;
	/**
	 * Request code given to startActivityForResult for the TTS data check and matched again in
	 * onActivityResult.
	 */
	private static final int TTS_AVAILABILITY_CHECK = 111;
	/**
	 * These static helper references are assigned in SectionFragment.onCreateView when their page
	 * is created and set to null in destroyObjects.
	 */
	static MoreAvatars moreAvatars;
	static SettingsPage settingsPage;
	static InstalledAppsListView installedAppsListView;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Holds the most recently inflated page view. The value is only the right page during that
	 * page's SectionFragment.onCreateView call.
	 */
	static View rootView=null;	
	AccessGlobal accessGlobal;
	/**
	 * Copy of the stored default-volume preference, loaded in init and updated by the checkbox
	 * listener; updateVolumeInfo uses it to choose its branch.
	 */
	private boolean isDefaultVolumeEnabled = false;
	/**
	 * Reset to 0 in every onResume and incremented on the exit path that restarts the process.
	 */
	private int exitRepeatCount = 0;
	int mediaMaxVolume;
	/**
	 * Filled only by the custom branch of updateVolumeInfo from the STREAM_MUSIC maximum; the
	 * default branch reuses the last value stored here.
	 */
	int maxVolume = 0;
	int maxVolume_notify = 0;
	int maxVolume_music = 0;
	int maxVolume_ring = 0;
	/**
	 * When true, onResume clears it and finishes the activity.
	 */
	private boolean isExitOnResume = false;
	
	LinearLayout start_stop_ll,preview_nav_ll,donot_disturb_ll,exit_ll;
	TextView status_text_tv,volume_info_tv,title_app_tv;
	ImageView start_stop_iv,donot_disturb_iv;
	CheckBox defaultVolume;
	RemoteDbPlugin remoteDbPlugin;
	SeekBar volume_bar;
	
	/**
	 * Static self-reference that lets the static SectionFragment call init and create the inner
	 * helper classes. It is set in onCreate and cleared in destroyObjects.
	 */
	protected static FragmentedActivity fragmentedActivity;
	
	/**
	 * Created with the no-argument constructor on the UI thread, so it is bound to the main Looper
	 * and its messages run on the UI thread even when posted from a worker thread.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ){
			case UPDATE_DEACTIVE_STATUS:
				SingletonUtility.getNotificationPluginInstance(getApplicationContext()).notifyOffStatus("Deactive!");
				break;
			case SHOW_ADS:
				showAdBannerAdMob();
				break;
			case SHOW_UPDATE_NOTIFIER_DIALOG :
				log("SHOW_UPDATE_NOTIFIER_DIALOG...");
				// Falls back to a fixed text when no plugin exists yet or the plugin returns no
				// message.
				String user_message = null;
				if( remoteDbPlugin != null )
					user_message = remoteDbPlugin.getUserInfoForLatestUpdate();
				if( user_message == null )
					user_message = "New Updates Available";
				log("user_message: "+ user_message);
				DialogView dialog = new DialogView();
				// The "Update" button opens the market page; "Not Now" only closes the dialog.
				dialog.showConfirmDialog(FragmentedActivity.this, "Info", user_message, "Update", "Not Now", new InfoDialogListener(){
				@Override
				public void onOk() {
					openMarketPage();
				}

				@Override
				public void onCancel() {
				}
				});
				break;
			}// switch ends here
		}
 };// handler class ends here

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//Sending TTS terminate broadcast
		log("Sending TTS terminate broadcast on startup");
		// This broadcast is sent before any UI is set up, so any receiver for this action gets it
		// once per activity creation.
		Intent intent = new Intent();
		intent.setAction("com.obrelia.notifyavatar.TTS_TERMINATE_INTENT");
		this.sendBroadcast(intent);
		log("onCreate...");
		// This must be assigned before the adapter is attached, because
		// SectionFragment.onCreateView dereferences fragmentedActivity as soon as the pager
		// creates its first page.
		fragmentedActivity = this;
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		PagerTabStrip ptStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		ptStrip.setTabIndicatorColor(0xAAFFAA);
	}
	
	@Override
	public void onBackPressed(){
		// Each condition below that holds calls super.onBackPressed and finish. When none holds
		// (online, interstitial loaded, not ads-free), the back press is consumed and nothing
		// happens here.
		boolean isInternetAvailable = true;
		isInternetAvailable = getUtilityInstance().isInternetAvailable(getApplicationContext());
		if( !isInternetAvailable ){
			log("!!! no internet is active");
			super.onBackPressed();
			this.finish();
		}
		if(!isInterstitialAdLoaded){
			log("Ad is not loaded yet!!!");
			super.onBackPressed();
			this.finish();
		}		
		if( getsettingsPreferencesInstances().isAdsFree()){
			log("!!! direct exit on pro version");
			super.onBackPressed();
			this.finish();
		}
	}

	@Override
	protected void onResumeFragments() {
		// Runs before super so the volume controls show the current stream volume whenever
		// fragments resume. Before the home page exists it does nothing, because of the null check
		// in updateVolumeInfo.
		updateVolumeInfo();
		super.onResumeFragments();
	}
	
	/**
	 * Does nothing until init has bound defaultVolume. In default mode the bar shows the live
	 * music-stream volume against maxVolume. In custom mode it shows the stored notification
	 * volume against the music stream's maximum; for example, a maximum of 15 and a stored value
	 * of 7 give setMax(15) and setProgress(7).
	 */
	private void updateVolumeInfo(){
		if (defaultVolume != null) {
			try { 
				int volume=0;
				String volumeType = null;
				AudioManager audioManager=(AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				// The label always names the music stream, because both branches use STREAM_MUSIC.
				volumeType = "Music";
				defaultVolume.setText(" Use "+volumeType + " volume");
				if (isDefaultVolumeEnabled ) {
					volume_info_tv.setText("Music Volume");
					volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					volume_bar.setMax(maxVolume);
					volume_bar.setProgress(volume);
					log("Default - maxVolume: "+maxVolume+", volume: "+volume+", volumeType: "+volumeType);
				} else {
					volume_info_tv.setText("Custom Volume");
					maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
					volume = getsettingsPreferencesInstances().getNotificationVolume();
					volume_bar.setMax(maxVolume);
					volume_bar.setProgress(volume);
					log("Custom - maxVolume: "+maxVolume+", volume: "+volume);
				}
			} catch (Exception e) {
				// Exceptions and Errors are only logged, so a failure leaves the bar and label as
				// they were.
				log("Exception @ updateVolumeInfo : " + e.getMessage());
			} catch (Error e) {
				log("Error @ updateVolumeInfo : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Called from SectionFragment for page 1 right after rootView is inflated with home_page. It
	 * binds the widgets, restores stored state and then attaches the click and change listeners,
	 * which all depend on those bindings.
	 */
	private void init() {
		try {
			log("Initializing widgets...");
			defaultVolume = (CheckBox)rootView.findViewById(R.id.default_volume_cb);
			volume_bar = (SeekBar)rootView.findViewById(R.id.volume_seekBar);
			volume_info_tv = (TextView)rootView.findViewById(R.id.volume_info_tv);
			
			// status_text_tv and title_app_tv are looked up in the activity's view tree; every
			// other widget here comes from rootView.
			status_text_tv = (TextView)findViewById(R.id.status_text_tv);
			preview_nav_ll = (LinearLayout)rootView.findViewById(R.id.preview_nav_ll);
			start_stop_ll = (LinearLayout)rootView.findViewById(R.id.start_stop_ll);
			donot_disturb_ll = (LinearLayout)rootView.findViewById(R.id.donot_disturb_ll);
			start_stop_iv = (ImageView)rootView.findViewById(R.id.start_stop_iv);
			exit_ll = (LinearLayout)rootView.findViewById(R.id.exit_ll);
			title_app_tv = (TextView)findViewById(R.id.title_app_tv);
			donot_disturb_iv = (ImageView)rootView.findViewById(R.id.donot_disturb_iv);
			// This call runs before isDefaultVolumeEnabled is loaded below, so it uses the field's
			// previous value. SectionFragment calls updateVolumeInfo again right after init, once
			// the flag is loaded.
			updateVolumeInfo();
			changeDonotDisturbStatus();
			isDefaultVolumeEnabled = getsettingsPreferencesInstances().isDefaultVolumeEnabled();
			defaultVolume.setChecked(isDefaultVolumeEnabled);
			// The bar can be dragged only in custom mode; in default mode it only displays the
			// stream volume.
			volume_bar.setEnabled(!isDefaultVolumeEnabled);
			getUtilityInstance().saveScreenDimention(this);
			title_app_tv.setText(getString(R.string.app_name));
	    } catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		// Kept outside the first try block so ads are still set up even if a widget lookup failed.
		checkForFullVersion();
		try {
			openAccessibilityServiceView();
			// Restores the power icon and status text from the stored flag; setAppEnabledStatus
			// writes the same flag back.
			setAppEnabledStatus(getsettingsPreferencesInstances().isEnabled());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		defaultVolume.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Saves the new mode, locks or unlocks the bar, and redraws it so the bar switches
			// between the live stream volume and the stored custom value.
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isDefaultVolumeEnabled = isChecked;
				volume_bar.setEnabled(!isChecked);
				getsettingsPreferencesInstances().setDefaultVolumeOption(isChecked);
				updateVolumeInfo();
			}
		});
		
		volume_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// The custom volume is saved only when the drag ends, not on every progress step.
				// Its range is 0 to the bar's current max.
				int custom_vol = seekBar.getProgress();
				log("Setting custom volume: "+custom_vol);
				getsettingsPreferencesInstances().setNotificationVolume(custom_vol);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
		
		preview_nav_ll.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				getUtilityInstance().vibrate(getApplicationContext());
				// A non-empty notification queue means one is already being shown or spoken, so
				// the demo is skipped.
				if(getUtilityInstance().getNotificationQueueSize()>0){
					AppLogger.toastMsg(FragmentedActivity.this, "Please Wait...");
				}else{
					AppLogger.toastMsg(FragmentedActivity.this, "Loading Demo...");
					showIntro(getString(R.string.tts_test_message));
					// When notifications are off, the off status is posted again 10000 ms after
					// the demo starts, through UPDATE_DEACTIVE_STATUS.
					if( !getsettingsPreferencesInstances().isEnabled() )
						mHandler.sendEmptyMessageDelayed(UPDATE_DEACTIVE_STATUS, 10000);
				}
			}
		});
		
		start_stop_ll.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				getUtilityInstance().vibrate(getApplicationContext());
				log("power-clicked");
				// Toggles by negating the stored flag, so the preference, not the icon, decides
				// the new state.
				enableNotifications(!getsettingsPreferencesInstances().isEnabled());
			}
		});
		
		donot_disturb_ll.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				getUtilityInstance().vibrate(getApplicationContext());
				log("Sleep timer - cliked");
				startActivity(new Intent(getApplicationContext(), DonotDisturbView.class));
			}
		});
		
		exit_ll.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				log("Exit icon clicked");
				getUtilityInstance().vibrate(getApplicationContext());
				boolean isInternetAvailable = false;
				isInternetAvailable = getUtilityInstance().isInternetAvailable(getApplicationContext());
				// Offline or ads-free: the activity only finishes. Otherwise it finishes, asks the
				// utility to restart the app process with true, and increments exitRepeatCount.
				if( !isInternetAvailable ){
					log("!!! no internet is active. finishing activity");
					FragmentedActivity.this.finish();
				}else if (getsettingsPreferencesInstances().isAdsFree()) {
					log("Exiting App");
					FragmentedActivity.this.finish();
				} else {
					FragmentedActivity.this.finish();
					getUtilityInstance().restartAppProcess(getApplicationContext(), true);
					exitRepeatCount++;
				}
			}
		});
	}
	
	/**
	 * The null check makes calls from onResume before the home page exists harmless.
	 */
	private void changeDonotDisturbStatus() {
		log("changing sleep status icon");
		if(donot_disturb_iv != null ){
			if (getsettingsPreferencesInstances().isDonotDisturbEnabled()) {
				log("changing sleep status icon to ON");
				donot_disturb_iv.setImageResource(R.drawable.ic_timer_on);
			} else {
				log("changing sleep status icon to OFF");
				donot_disturb_iv.setImageResource(R.drawable.ic_timer_off);
			}
		}
	}
	
	/**
	 * Ads-free users get the full-version path. Everyone else gets the free path, which posts
	 * SHOW_ADS. Exceptions are only logged.
	 */
	private void checkForFullVersion(){
		try {
			if( getsettingsPreferencesInstances().isAdsFree() ) {
				applyFullVersionFeature(true);
			}else {
				applyFullVersionFeature(false);
			}
		} catch (Exception e) {
			log("### Exception at checkForFullVersion: "+e.getMessage());
		}
	}
	
	/**
	 * Stores the day of the month (Date.getDate returns 1 to 31) as the last check time, then runs
	 * the network check on a worker thread. A positive result is posted to mHandler so the dialog
	 * is shown on the UI thread. Failures on the thread are swallowed.
	 */
	private void checkForNewVersionApp() {
		int dateToday = Calendar.getInstance().getTime().getDate();
		getsettingsPreferencesInstances().setLastUpdateCheckTime(dateToday);
		new Thread() {
			@Override
			public void run() {
				try {
					// Assigned on the worker thread and read later by mHandler when it builds the
					// dialog text.
					remoteDbPlugin = new RemoteDbPlugin();
					boolean isNewVersionAvailable = remoteDbPlugin.isNewVersionAppAvailable(getApplicationContext());
					if (isNewVersionAvailable) {
						log("updates found!");
						mHandler.sendEmptyMessage(SHOW_UPDATE_NOTIFIER_DIALOG);
					}
				} catch (Exception e) {
				}
				super.run();
			}
		}.start();
	}
	
	private void applyFullVersionFeature(boolean isApply) throws Exception{
		if( isApply ){
			log("applying full version features");
		}else{
			log("applying free version features");
			// Ads are shown through the handler rather than directly, so showAdBannerAdMob runs on
			// the next UI-thread loop.
			mHandler.sendEmptyMessage(SHOW_ADS);
		}
	}
	
	/**
	 * Enabling stores the flag, starts the service and opens the accessibility settings. Disabling
	 * stores the flag, stops the service and shows the off status.
	 */
	private void enableNotifications(boolean isEnable) {
		log("enableNotifications: " + isEnable);
		try {
			if (isEnable) {
				// Steps run in order inside one try block, so if a later step throws, the stored
				// flag and icon already show the new state.
				setAppEnabledStatus(true);
				getUtilityInstance().startService(getApplicationContext());
				getUtilityInstance().openAccessibilityServiceView(this, true, false);
			} else {
				setAppEnabledStatus(false);
				getUtilityInstance().stopService(getApplicationContext());
				SingletonUtility.getNotificationPluginInstance(getApplicationContext()).notifyOffStatus("Deactivated!");
			}
			
		}  catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Writes the enabled preference and updates the power icon and status text together. It needs
	 * the home page widgets bound; otherwise the NullPointerException goes to the caller.
	 */
	private void setAppEnabledStatus(boolean isEnabled){
		if (isEnabled) {
			getsettingsPreferencesInstances().setNotificationEnable(true);
			start_stop_iv.setImageResource(R.drawable.ic_power_on);
			status_text_tv.setText(getString(R.string.label_desc_notification_active));
		} else {
			getsettingsPreferencesInstances().setNotificationEnable(false);
			start_stop_iv.setImageResource(R.drawable.ic_power_off);
			status_text_tv.setText(getString(R.string.label_desc_notification_deactive));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TTS_AVAILABILITY_CHECK) {
				// Only result codes other than CHECK_VOICE_DATA_PASS and CHECK_VOICE_DATA_FAIL
				// lead to ttsFailedAction; FAIL by itself does not.
				if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS &&
					resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL) {
					ttsFailedAction();
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void checkForTtsEngineAvailability() {
		log("checking for TTS availability....");
		try {
			Intent ttsCheckIntent = new Intent();
			ttsCheckIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(ttsCheckIntent, TTS_AVAILABILITY_CHECK);
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With the SD card mounted, it offers to install the dependency. Otherwise it shows an alert
	 * whose text changes to the USB message when USB is connected.
	 */
	private void ttsFailedAction(){
		try {
			if( getUtilityInstance().isSdCardMounted() ){
				DependencyResolver resolver = new DependencyResolver();
				resolver.showInstallDependencyDialog(this);
			}else{
				String infoMessage = getString(R.string.msg_sdcard_not_mounted);
				if( getUtilityInstance().isUsbConnected() )
					infoMessage = getString(R.string.msg_tts_wont_work_if_usb_connected);
				new DialogView().showInfoDialog(this, "Alert", infoMessage, null, "Ok",null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null argument means the default intro text. Either way the text is put in the static
	 * Access.ttsText before it is shown or spoken, so other components reading that field see the
	 * same text.
	 */
	private void showIntro(String tts) {
		log("showIntro...");
		if( tts == null){
			tts = getString(R.string.tts_intro);
			Access.ttsText = tts;
		}
		else 
			Access.ttsText = tts;
		boolean isshowGirlEnable = getsettingsPreferencesInstances().isShowGirlEnabled();

		// The stored show-girl setting chooses between a visual notification with the text and
		// speech only.
		if( isshowGirlEnable )
			getUtilityInstance().showVisualNotification(getApplicationContext(), tts, true, false);
		else
			getUtilityInstance().speakWord(getApplicationContext(), tts, false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground starts the exit count from zero.
		exitRepeatCount = 0;
		try {
		// The flag is cleared before finish so the early exit happens only once.
		if(isExitOnResume){
			log("### Exiting app on resume");
			isExitOnResume = false;
			this.finish();
		}
		changeDonotDisturbStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		log("onPause...");
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		log("onDestroy....");
		// Ad objects are released before the superclass tears down the activity.
		destroyAdsObject();
		super.onDestroy();
	}

	private void openAccessibilityServiceView() throws Exception, Error {
		getUtilityInstance().openAccessibilityServiceView(this, true, false);
	}
	
	@Override
	public void destroyObjects() {
		log("@@@ FragmentedActivity- Destroying objects...");
		if( moreAvatars != null )
			moreAvatars.destroyObjects();
		if( settingsPage != null )
			settingsPage.destroyObjects();
		if( installedAppsListView != null )
			installedAppsListView.destroyObjects();
		moreAvatars = null;
		settingsPage = null;
		installedAppsListView = null;
		mSectionsPagerAdapter = null;
		mViewPager = null;
		accessGlobal = null;
		fragmentedActivity = null;
		rootView=null;
		start_stop_ll = null;
		preview_nav_ll = null;
		exit_ll = null;
		donot_disturb_ll = null;
		status_text_tv = null;
		title_app_tv = null;
		volume_info_tv = null;
		start_stop_iv = null;
		donot_disturb_iv = null;
		remoteDbPlugin = null;
		volume_bar = null;
		defaultVolume = null;
		mHandler = null;
		super.destroyObjects();
	}
	
	/**
	 * Lazily casts the application context to AccessGlobal. If the cast fails, the exception is
	 * printed and the method keeps returning null.
	 */
	private AccessGlobal getGlobalInstance() {
		if (accessGlobal==null){
			try {
				accessGlobal = (AccessGlobal) getApplicationContext();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return accessGlobal;
	}

	/**
	 * Avatar-picker page. avatarFolderNames runs index-for-index with the icon list given to
	 * ImageAdapter, so a grid position maps straight to a folder name.
	 */
	public class MoreAvatars {
		private final static int AVATARS_UPDATE_AVAILABLE = 0;
		private final static int AVATARS_UPDATE_NOT_AVAILABLE = 1;
		private final static int REFRESH_SCREEN = 2;
		private View currentlyClickedView;
		private View prevClickedView;
		private List<String> avatarFolderNames;
		AvatarPropertiesBean avatar;
		int loadingInfoAttempt;
		DialogView dialogView;
		GridView gridView;
		ImageAdapter adapter;
		int avatarIndex;
		private boolean isItemLongClicked;
		
		Handler mHandler;
		String className;
	
		public MoreAvatars (){
			isItemLongClicked = false;
			className = null;
			avatarFolderNames = new ArrayList<String>();
			avatar = null;
			avatarIndex = 0;
		}
		
		protected void init() {
			try {
				gridView = (GridView) rootView.findViewById(R.id.moreAvatars_gv);
				// Java evaluates arguments left to right, so getAvatarsIcon fills
				// avatarFolderNames before getActiveAvatarIndex searches it.
				adapter = new ImageAdapter(getApplicationContext(), getAvatarsIcon(true),getActiveAvatarIndex());
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// A click that follows a long click is consumed only to reset the flag.
						if (isItemLongClicked) {
							isItemLongClicked = false;
						} else {
							// The previous and current views are kept so highlightAvatar can move
							// the green background to the new view.
							prevClickedView = currentlyClickedView;
							currentlyClickedView = view;
							String folderName = avatarFolderNames.get(position);
							log("clicked on avatar: " + folderName);
							log("current index: " + position);
							
							// The visualizer, which the avatar screens read, is set on every pick.
							// Picking spike does not change the active avatar name.
							getsettingsPreferencesInstances().setVisualizerAvatar(folderName);
							
							if (folderName.equals("reader_avatar")) {
								getsettingsPreferencesInstances().setActiveAvatarName(
										"reader_avatar");
							} else if (folderName.equals("model_avatar")) {
								getsettingsPreferencesInstances().setActiveAvatarName(
										"model_avatar");
							} else if( folderName.equals("spike_avatar")){
							    getsettingsPreferencesInstances().setVisualizerAvatar(
										"spike_avatar");
							}
							highlightAvatar();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Prefers the stored visualizer name and falls back to the active avatar name. It returns
		 * the matching position, or 0 if nothing matches; for example, "spike_avatar" gives 2,
		 * given the order in addDefaultAvatars.
		 */
		private int getActiveAvatarIndex(){
			avatarIndex = 0;
			String activeAvatarName = getsettingsPreferencesInstances().getVisualizerSelected();
			if( activeAvatarName == null )
				 activeAvatarName = getsettingsPreferencesInstances().getActiveAvatarName();
			log("active avatar name: " + activeAvatarName);
			if( avatarFolderNames != null ){
				for (int i = 0; i < avatarFolderNames.size(); i++) {
					if( avatarFolderNames != null){
						String itemName = avatarFolderNames.get(i);
						if (itemName.equals(activeAvatarName)) {
							avatarIndex = i;
							break;
						}
					}
				}
			}
			log("active avatarIndex: " + avatarIndex);
			return avatarIndex;
		}
		
		/**
		 * Resets Access.ttsText to the intro text, clears the background of the first N grid
		 * children, highlights the clicked view and plays a visual notification as a preview of
		 * the choice.
		 */
		private void highlightAvatar() {
			try {
				log("highlighting avatar...");
				String ttsText = getString(R.string.tts_intro);
				Access.ttsText = ttsText;
				
				int i = 0;
				try {
					for(i=0; i<avatarFolderNames.size(); i++){
						log("reset index i: "+i);
						// getChildAt returns null for positions without a child view; the
						// resulting NullPointerException is caught below, so the preview still
						// plays.
						gridView.getChildAt(i).setBackgroundDrawable(null);
					}
					log("highlight position: "+ avatarIndex);
					currentlyClickedView.setBackgroundResource(R.drawable.gradient_green);
				} catch (NullPointerException e) {
					log("### exception at highlightAvatar: "+ e.getMessage());
				}
				getUtilityInstance().showVisualNotification(getApplicationContext(), ttsText, true, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The name list is cleared first so repeated calls rebuild both lists from scratch instead
		 * of appending duplicates.
		 */
		private List<Bitmap> getAvatarsIcon(boolean isResolveConflictIfNotfound) {
			avatarFolderNames.clear();
			List<Bitmap> avatarsIcon = new ArrayList<Bitmap>();

			addDefaultAvatars(avatarsIcon);

			int avatarsIconSize = avatarsIcon.size();
			log("avatarIcons: " + avatarsIconSize);
			return avatarsIcon;
		}

		/**
		 * Fixed order: index 0 is model_avatar, 1 is reader_avatar, 2 is spike_avatar. Each icon
		 * is added together with its name so the two lists stay aligned.
		 */
		private void addDefaultAvatars (List<Bitmap> avatarsIcon) {
			Bitmap icon = null;
			icon = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_ic_1);		
			avatarsIcon.add(icon);	
			avatarFolderNames.add("model_avatar");
			
			icon = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_ic_2);		
			avatarsIcon.add(icon);
			avatarFolderNames.add("reader_avatar");
			
			icon = BitmapFactory.decodeResource(getResources(),R.drawable.avatar_spike_ic);		
			avatarsIcon.add(icon);
			avatarFolderNames.add("spike_avatar");
		}

		/**
		 * The class name is resolved on the first log call and reused, and it is reset to null in
		 * destroyObjects.
		 */
		private void log(String msg) {
			if (className == null) {
				className = MoreAvatars.class.getName();
			}
			 AppLogger.log(className, msg);
		}

		public void destroyObjects() {
			log("@@@ FragmentedActivity.MoreAvatars- Destroying objects...");
			className = null;
			avatarFolderNames = null;
			avatar = null;
			prevClickedView = null;
			currentlyClickedView = null;
			gridView = null;
			adapter = null;
			dialogView = null;
			mHandler = null;
		}
	}
	
	/**
	 * Installed-apps page. It lets the user notify for every app or tick specific packages, which
	 * are stored as one comma-separated preference string.
	 */
	public class InstalledAppsListView {
		private DialogView loadingDialog;
		private LayoutInflater inflater;
		private LinearLayout ll_installed_app_view;
		private String existingPackageList = null;
		private TextView installed_app_comment_tv;
		private String className = null;
		private CheckBox notify_all_apps_cb;

		protected void init() {
			try {
				inflater = LayoutInflater.from(getApplicationContext());
				notify_all_apps_cb = (CheckBox)rootView.findViewById(R.id.notify_all_apps_cb);
				ll_installed_app_view = (LinearLayout) rootView.findViewById(R.id.ll_installed_app_view);
				installed_app_comment_tv = (TextView)rootView.findViewById(R.id.installed_app_comment_tv);
				// On first use, when nothing is stored, the default package list from resources is
				// saved and used.
				existingPackageList = getsettingsPreferencesInstances().getSpecificNotifyPackages();
				if( existingPackageList == null ){
					log("setting default specific packages...");
					existingPackageList = getString(R.string.prop_default_packages_selected);
					getsettingsPreferencesInstances().setSpecificNotifyPackages(existingPackageList, false, true);
				}
				try {
					// The listing is built inside the loading dialog's onProcessing callback.
					// stopLoading is in finally so the dialog closes even when the listing fails,
					// and that failure is swallowed.
					loadingDialog = new DialogView().showLoading(fragmentedActivity, new LoadingDialogListener() {
						@Override
						public void onProcessing() {
							try {
								showInstalledAppListView();
							} catch (Exception | Error e) {
								
							} finally {
								loadingDialog.stopLoading();
							}
						}
						
						@Override
						public void cancel() {
						}
					});
				} catch (Exception e) {
					loadingDialog.stopLoading();
					e.printStackTrace();
				}
				getUtilityInstance().openAccessibilityServiceView(fragmentedActivity, true, false);
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Toggling saves the all-apps flag and rebuilds the view through the same loading
			// dialog.
			notify_all_apps_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					getsettingsPreferencesInstances().setAllNotifyStatusEnabled(isChecked);
					loadingDialog = new DialogView().showLoading(fragmentedActivity, new LoadingDialogListener() {
						@Override
						public void onProcessing() {
							try {
								showInstalledAppListView();
							} catch (Exception | Error e) {
								
							} finally {
								loadingDialog.stopLoading();
							}
						}
						
						@Override
						public void cancel() {
						}
					});
				}
			});
		}

		/**
		 * With all-apps on, the list is hidden. Otherwise it is shown, and it is filled only while
		 * the container has at most one child, so toggling back does not add the rows a second
		 * time. Failures are rethrown as new Exception or Error objects without the original
		 * message.
		 */
		private void showInstalledAppListView() throws Exception, Error {
			log("Installed app list fetch Start");
			boolean isAllNotifcationEnabled = getsettingsPreferencesInstances().isAllNotifyStatusEnabled();
			notify_all_apps_cb.setChecked(isAllNotifcationEnabled);
			if( isAllNotifcationEnabled ){
				ll_installed_app_view.setVisibility(View.INVISIBLE);
				installed_app_comment_tv.setText(R.string.info_select_all_notifications);
			}else {
				ll_installed_app_view.setVisibility(View.VISIBLE);
				installed_app_comment_tv.setText(R.string.info_select_specific_notifications);
				if(ll_installed_app_view.getChildCount() <= 1){
					try {
						List<ApplicationInfo> installedApps = getUtilityInstance().getInstalledAppsList(getApplicationContext());
						for(int i=0; i<installedApps.size(); i++){
							ll_installed_app_view.addView(getViewLayout(installedApps.get(i)));
						}
					}  catch (Exception e) {
						log("### Exception at getting installed App list: "+e.getMessage());
						throw new Exception();
					} catch (Error e) {
						log("### Error at getting installed App list: "+e.getMessage());
						throw new Error();
					}
					log("Installed app list fetch End");
				}
			}
		}
		
		/**
		 * Builds one row: a display name cut to 35 characters, a label, an icon, and a checkbox
		 * pre-checked from existingPackageList. The row click toggles the entry.
		 */
		private View getViewLayout(final ApplicationInfo appInfo) throws Exception, Error {
				final View viewPage = inflater.inflate(R.layout.installed_app_template,null);
				TextView installed_app_name_tv = (TextView) viewPage.findViewById(R.id.installed_app_name_tv);
				ImageView installed_app_icon_iv = (ImageView) viewPage.findViewById(R.id.installed_app_icon_iv);
				final CheckBox installed_app_selected_cb = (CheckBox) viewPage.findViewById(R.id.installed_app_selected_cb);
				TextView installed_app_package_tv = (TextView) viewPage.findViewById(R.id.installed_app_package_tv);
				
				String pkgName = appInfo.packageName;
				// The name is cut to 35 characters for display only. The checked-state match and the
				// click handler use the full appInfo.packageName.
				if(pkgName != null && pkgName.length()>35 )
					pkgName = pkgName.substring(0,35);
				installed_app_package_tv.setText(pkgName);
				installed_app_name_tv.setText(appInfo.loadLabel(getPackageManager()));
				
				try{
					// A failed icon load is only printed, and the row is kept without an icon.
					installed_app_icon_iv.setImageDrawable(appInfo.loadIcon(getPackageManager()));
				}catch (Exception e) {
					e.printStackTrace();
				}		

				// Commas are added around both the list and the name so only whole entries match.
				// "a.b,c.d" becomes ",a.b,c.d,", which contains ",c.d," but not ",c,".
				if( existingPackageList != null && ("," + existingPackageList + ",").contains("," + appInfo.packageName + ",") )
					installed_app_selected_cb.setChecked(true);
				
				viewPage.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAppClick(viewPage,installed_app_selected_cb, appInfo.packageName);
					}
				});
				return viewPage;
		}
		
		/**
		 * Flips the checkbox and passes the state from before the flip to
		 * setSpecificNotifyPackages as its second argument.
		 */
		private void onAppClick(View viewPage, CheckBox installed_app_selected_cb, String packageName){
			try {
				boolean isEnabled = installed_app_selected_cb.isChecked();
				installed_app_selected_cb.setChecked(!isEnabled);
				log("packageName selected: " + packageName);
				if (packageName != null) {
					getsettingsPreferencesInstances().setSpecificNotifyPackages(packageName, isEnabled, false);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void log(String msg) {
			if (className == null) {
				className = InstalledAppsListView.class.getName();
			}
			AppLogger.log(className, msg);
		}
		
		protected void destroyObjects() {
			log("@@@ FragmentedActivity.InstalledAppsListView -  destroyObjects");
			// Removes the inflated rows before the references are dropped.
			if( ll_installed_app_view != null ){
				ll_installed_app_view.removeAllViews();
			}
			ll_installed_app_view = null;
			notify_all_apps_cb = null;
			inflater = null;
			existingPackageList = null;
			loadingDialog = null;
			installed_app_comment_tv = null;
			}
		}
	
	/**
	 * Settings tab. init binds six navigation rows and attaches a click listener to each one; a
	 * lookup failure is printed and stops the listeners that follow it from being attached.
	 */
	public class SettingsPage {
		LinearLayout settings_nav_ll,rateme_nav_ll,share_nav_ll,faq_nav_ll,ads_free_nav_ll,moreapps_nav_ll;
		
		private void init() {
			try {
				settings_nav_ll= (LinearLayout)rootView.findViewById(R.id.settings_nav_ll);
				rateme_nav_ll = (LinearLayout)rootView.findViewById(R.id.rateme_nav_ll);
				share_nav_ll = (LinearLayout)rootView.findViewById(R.id.share_nav_ll);
				faq_nav_ll = (LinearLayout)rootView.findViewById(R.id.faq_nav_ll);
				ads_free_nav_ll = (LinearLayout)rootView.findViewById(R.id.ads_free_nav_ll);
				moreapps_nav_ll =(LinearLayout)rootView.findViewById(R.id.moreapps_nav_ll);
				
				rateme_nav_ll.setOnClickListener( new OnClickListener() {
				 public void onClick(View v) {
					 showRateMeDialog(getString(R.string.label_areYouSatisified)); 
				 }
				 });

				faq_nav_ll.setOnClickListener( new OnClickListener() {					
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), FaqActivity.class));
					}
				});
				
				share_nav_ll.setOnClickListener( new OnClickListener() { 				
					public void onClick(View v) {
						showShareOptionsDialog();
					}

				});
				ads_free_nav_ll.setOnClickListener( new OnClickListener() {
					
					public void onClick(View v) {
						try {
							if( getsettingsPreferencesInstances().isAdsFree() ){	
								AppLogger.toastMsg(getApplicationContext(), "You are using ads free version!");
								log("can not open as it is ads free version");
							}
							else if( !getUtilityInstance().isInternetAvailable(getApplicationContext()) && !getUtilityInstance().isWifiEnabled(getApplicationContext())) {
								AppLogger.toastMsg(FragmentedActivity.this, getString(R.string.info_no_internet));
							}
							else {
								log("Starting ads free activity...");
								startActivity( new Intent(getApplicationContext(),AdsFreeActivity.class));
							}
						} catch (Exception e) {
							log("### Exception at ads_free_nav_ll opening adsfree page: "+e.getMessage());
						}
					}
				});
				
				moreapps_nav_ll.setOnClickListener( new OnClickListener() {
					
					public void onClick(View v) {
						getUtilityInstance().vibrate(getApplicationContext());
						
						// When online, moreAppsFromDeveloper runs whether or not the app is
						// ads-free.
						if( !getUtilityInstance().isInternetAvailable(getApplicationContext()) )
							AppLogger.toastMsg(getApplicationContext(), "Data Network is Offline!");
						else if( getsettingsPreferencesInstances().isAdsFree() ) {
							moreAppsFromDeveloper();
						}
						else {
							moreAppsFromDeveloper();
						}
							
					}
				});
				
				settings_nav_ll.setOnClickListener( new OnClickListener() {
					
					public void onClick(View v) {
						getUtilityInstance().vibrate(getApplicationContext());
						startActivity(new Intent(getApplicationContext(), NotificationPreferences.class));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			} catch(Error e){
				e.printStackTrace();
			}
		}
		
		/**
		 * The restart-phone hint is shown when both the accessibility service and notifications
		 * are on; otherwise the FAQ hint is shown. "Ok" opens the FAQ and "Report Issue" calls
		 * reportAnIssue.
		 */
		private void reportAnIssueDialog() {
			try {
				String msg = null;
				if( isAccessibilityServiceEnabled() && getsettingsPreferencesInstances().isEnabled()){
					msg = getString(R.string.info_restart_phone);
				}else
					msg = getString(R.string.info_faq_lookup);
				
				new DialogView().showInfoDialog(fragmentedActivity, "Info", msg, "Ok", "Report Issue", new InfoDialogListener() {
						@Override
						public void onOk() {
							startActivity(new Intent(getApplicationContext(), FaqActivity.class));
						}
						
						@Override
						public void onCancel() {
							reportAnIssue();	
						}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void destroyObjects() {
			log("@@@ FragmentedActivity.SettingsPage- Destroying objects...");
			settings_nav_ll = null;
			rateme_nav_ll = null;
			share_nav_ll = null;
			faq_nav_ll = null;
			ads_free_nav_ll = null;
			moreapps_nav_ll = null;
		}
	}

	/**
	 * Supplies four pages. Each page is a SectionFragment told its 1-based section number, which
	 * picks its layout in onCreateView.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions are 0-based but section numbers are 1-based, so position 0 becomes section
			// 1 (home).
			final int segment= position+1;
			Fragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt(SectionFragment.ARG_SECTION_NUMBER, segment);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// Positions outside 0 to 3 leave the title null.
			switch (position) {
			case 0:
				title = getString(R.string.fragment_page_home);
				break;
			case 1:
				title = getString(R.string.fragment_page_setting);
				break;
			case 2:
				title = getString(R.string.fragment_page_avatars);
				break;
			case 3:
				title = getString(R.string.fragment_page_apps_list);
				break;
			}
			return title;
		}
	}
	
	/**
	 * Static fragment that reaches the activity only through the static fragmentedActivity. For
	 * each section it inflates the layout into rootView and then runs the matching init, which
	 * reads rootView.
	 */
	public static class SectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			try {
				final int screen_number = getArguments().getInt(ARG_SECTION_NUMBER);
				switch (screen_number) {
				case 1:
					Log.d("","page- home_page created");
					rootView = inflater.inflate(R.layout.home_page, container, false);
					fragmentedActivity.init();
					// Called again after init, because init loads isDefaultVolumeEnabled only
					// after its own first updateVolumeInfo call.
					fragmentedActivity.updateVolumeInfo();
					break;
				case 2:
					Log.d("","page- settings_page created");
					rootView = inflater.inflate(R.layout.settings_page, container, false);
					settingsPage = fragmentedActivity.new SettingsPage();
					settingsPage.init();
					break;
				case 3:
					Log.d("","page- more_avatar_page created");
					rootView = inflater.inflate(R.layout.more_avatar_page, container, false);
					moreAvatars = fragmentedActivity.new MoreAvatars();
					moreAvatars.init();
					break;
				case 4:
					Log.d("","page- installed_app_page created");
					rootView = inflater.inflate(R.layout.installed_app_view, container, false);
					installedAppsListView = fragmentedActivity.new InstalledAppsListView();
					installedAppsListView.init();
					break;
				default:
					rootView = inflater.inflate(R.layout.home_page, container,false);
					break;
				}
			} catch (OutOfMemoryError e) {
			    Log.d("FragmentedActivity","### OutOfMemoryError Error at SectionFragment onCreate: "+e.getMessage());
				// An OutOfMemoryError while building a page ends the whole process. Other failures
				// are only logged, and the method returns whatever rootView holds at that point.
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
			        Log.d("FragmentedActivity","### Exception at SectionFragment onCreate: "+e.getMessage());
			} catch (Error e) {
			        Log.d("FragmentedActivity","### Error at SectionFragment onCreate: "+e.getMessage());
			}
			return rootView;
		}
	}
}
