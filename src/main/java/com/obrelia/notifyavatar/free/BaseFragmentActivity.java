/*
 * Gives its subclass screens banner ads, an interstitial shown on the UI thread, and the rate-me,
 * share, more-apps and report-issue flows, plus teardown. Helpers get the shared Utility from
 * SingletonUtility on every call, but the preferences object is cached in a field after the first
 * call. Report-issue runs in this order: build the subject, ask Utility for TTS details through a
 * listener, and open the email only in its propertyLoaded callback. The body comes from
 * getDeviceInfo, which reads the engine and language fields that the listener's other callbacks
 * set. Every finish also destroys the banner and asks Utility to restart the app process.
 */
package com.obrelia.notifyavatar.free;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.common.util.listener.TtsPropertyListener;
import com.obrelia.notifyavatar.free.plugins.EmailPlugin;
import com.obrelia.common.util.plugin.PhoneStatePlugin;
import com.obrelia.notifyavatar.free.plugins.VibratorPlugin;
import com.obrelia.notifyavatar.free.service.NotifyAccessibilityService;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;
import com.obrelia.notifyavatar.free.view.DialogView;

public class BaseFragmentActivity extends FragmentActivity implements Constants {
	
	/**
	 * Looked up by id on the first showAdBannerAdMob call and null before that; destroyed in
	 * finish and destroyAdsObject and set to null in destroyObjects.
	 */
	protected AdView adView;
	/**
	 * Shown only when non-null and already loaded; destroyObjects sets it back to null.
	 */
	protected InterstitialAd interstitial;
	protected static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	protected LinearLayout adLinearLayout;
	public boolean isInterstitialAdLoaded= false;
	public boolean isInterstitialAdShown= false;
	public AccessPreferences settingsPreferences;
	/**
	 * Static, so it is shared by every instance, and destroyObjects clears it for all of them.
	 */
	private static VibratorPlugin vibrate;
	/**
	 * Written by the TTS listener in reportAnIssue.
	 */
	private boolean isTtsDataAvailable= false;
	/**
	 * Set by the getDefaultTtsEngine callback and read by getDeviceInfo; until that callback runs,
	 * the report prints "null".
	 */
	private String ttsEngine= null;
	public PhoneStatePlugin phoneStatePlugin;
	/**
	 * Set by the getTtsLang callback and printed by getDeviceInfo, showing "null" if that callback
	 * has not run.
	 */
	private String ttsLang = null;
	private LinearLayout layout_2;
	
	/**
	 * Filled in lazily by log, always with this base class's name, so messages from subclasses
	 * carry the same tag.
	 */
	private String className= null;
	
	
	public BaseFragmentActivity() {
		
	}
	
	
	public void showLowMemoryAlert() {
		// Passes only an "Ok" button and a null listener, so dismissing the dialog triggers
		// nothing.
		new DialogView().showInfoDialog(this, "Alert", getString(R.string.low_memory), null, "Ok", null);
	}
	
	

	
	/**
	 * The layout must contain a view with id adView. The lookup and loadAd happen only while
	 * adView is null, but the listener below is set again on every call and replaces the earlier
	 * one.
	 */
	public void showAdBannerAdMob() {
		if(adView==null) {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
	        .build();
			adView.loadAd(adRequest);
		}
		
		// Set an AdListener.
		adView.setAdListener(new AdListener() {
		  	@Override
		  	public void onAdClosed() {
		  		log("AdMob- Banner ad closed");
		  		super.onAdClosed();
		  			
		  	}
		  	
		  	@Override
		  	public void onAdFailedToLoad(int errorCode) {
		  		super.onAdFailedToLoad(errorCode);
		  		log("AdMob- ### Banner ad failed: " + getAdErrorReason(errorCode));
		  			
		  	}
		  	
		  	@Override
		  	public void onAdLeftApplication() {
		  		log("AdMob- Banner ad leftApplication");
		  		super.onAdLeftApplication();
		  			
		  	}
		  	
		  	@Override
		  	public void onAdLoaded() {
		  		log("AdMob- Banner ad loaded");
		  		super.onAdLoaded();
		  			
		  	}
		  	
		  
		  	
		  	@Override
		  	public void onAdOpened() {
		  		log("AdMob- Banner ad opened");
		  		super.onAdOpened();
		  			
		  	}
		});
		

	}
	
	public void initInterstitialAdMob() {
	}
	
	/**
	 * Posts to the UI thread so the interstitial is shown there, whichever thread calls this.
	 */
	public void showInterstitialAd() {
		
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		  		if (interstitial != null && interstitial.isLoaded()) {
		  		    log("Showing amob interstitial Ad...");
		  		    interstitial.show();
		  		}	
			}
		});

	}

		
	/**
	 * Maps the four AdRequest error codes to text; any other code returns the empty string, so the
	 * log line ends right after "Banner ad failed: ".
	 */
	private String getAdErrorReason(int errorCode) {
		
		String errorReason= "";

		switch(errorCode) {
		
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason= "Internal error";
				break;
				
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason= "Invalid request";
				break;
				
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason= "Network Error";
				break;
				
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason= "No fill. Try after sometime to get ads";
				break;
		}

		return errorReason;
	}

	
	/**
	 * The Utility teardown runs first, then the ad container is emptied, then the banner is
	 * destroyed. Any exception is logged and swallowed, which skips the remaining steps.
	 */
	protected void destroyAdsObject() {
		log("call to destroying ads object...");
			
		try {
			getUtilityInstance().destroyAdsObject(getApplicationContext());
			
			if(adLinearLayout!=null)
				adLinearLayout.removeAllViews();
			adView.destroy();
		} catch (Exception e) {
			log("### Exception at destroying admob ads object: " + e.getMessage());
		}
		
	}

	
	/**
	 * A null msg skips the dialog and opens the market page directly; otherwise Yes opens the
	 * market page and No starts reportAnIssue.
	 */
	public void showRateMeDialog(String msg) {
		log("opening market page...");
		if(msg!=null) {
			new DialogView().showInfoDialog(this, "Info", msg, getString(R.string.label_yes), getString(R.string.label_no),  new InfoDialogListener() {
			
				@Override
				public void onOk() {
					openMarketPage();
				}
				
				@Override
				public void onCancel() {
					reportAnIssue();
					
				}
			});
		} else {
			openMarketPage();
		}
	}
	
	public void openMarketPage() {
		try {
			// The pro listing is chosen only when ads-free is set and the type is exactly "pro"
			// (case-sensitive); a null type or any other value goes to the free listing.
			String type= getsettingsPreferencesInstances().getAdsFreeType();
			if(getsettingsPreferencesInstances().isAdsFree() && type!=null && type.equals("pro"))
				openMarketPagePro();
			else
				openMarketPageFree();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * The toast appears first, then the email is composed asynchronously once Utility reports the
	 * TTS details.
	 */
	public void reportAnIssue() {
	
		try {
			AppLogger.toastMsg(BaseFragmentActivity.this, "Please write to us your issue");
			
			// getting app version
			PackageInfo pinfo = BaseFragmentActivity.this.getPackageManager().getPackageInfo(BaseFragmentActivity.this.getPackageName(), 0);
			// Stays null if no PackageInfo comes back, so the subject then reads "vnull".
			String versionNumber = null;
			
			if(pinfo!=null) {
				versionNumber= pinfo.versionName;
			}	
			
			String sourceType= getsettingsPreferencesInstances().getAdsFreeType();
			
			// An ads-free user with any non-null type other than "airpush", including "pro", is
			// tagged "Pro". Otherwise the tag is empty; for example, ads-free with type "airpush"
			// gives "".
			if(getsettingsPreferencesInstances().isAdsFree() && sourceType!=null && !sourceType.equals("airpush")) {
				sourceType= "Pro";
			} else {
				sourceType= "";
			}
	
			// Example: version name 2.0 with the Pro tag ends the subject with " - v2.0 Pro".
			final String subject= getString(R.string.label_issue)+ getsettingsPreferencesInstances().getAvatarName()+" - v"+ versionNumber+" "+sourceType;
			
			// The email opens only from propertyLoaded; its body includes the engine and language
			// only if those callbacks fired before it.
			getUtilityInstance().getTtsDetails(BaseFragmentActivity.this, new TtsPropertyListener(){
				
				@Override
				public void propertyLoaded() {
					EmailPlugin emailPlugin= new EmailPlugin(); 
					emailPlugin.openEmailDialog(BaseFragmentActivity.this, getString(R.string.developerEmailId), subject, getDeviceInfo());
				}

				@Override
				public void isTtsDataAvailable(boolean isDataAvailable) {
					BaseFragmentActivity.this.isTtsDataAvailable= isDataAvailable;
				}

				@Override
				public void getTtsLang(String language) {
					BaseFragmentActivity.this.ttsLang= language;
				}

				@Override
				public void getDefaultTtsEngine(String defaultEngine) {
					BaseFragmentActivity.this.ttsEngine= defaultEngine;
				}
			});
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if any read throws, because both Error and Exception are caught after the
	 * string is still unset. The null is logged and returned as the email body.
	 */
	private String getDeviceInfo() {
		String deviceInfo= null;
		
		try {
			String appName= getsettingsPreferencesInstances().getAvatarName();
			String myDeviceModel = Build.MODEL;
			String brand= Build.BRAND;
			int sdkVersion= android.os.Build.VERSION.SDK_INT;
			String releaseVersion = android.os.Build.VERSION.RELEASE;	
			
			boolean isSdCardMounted= getUtilityInstance().isSdCardMounted();
			boolean isProximityModeEnabled = getsettingsPreferencesInstances().isProximityMode();
			boolean isAllNotificationsEnabled= getsettingsPreferencesInstances().isAllNotifyStatusEnabled();
			boolean isOptimizedNotificationsEnabled= getsettingsPreferencesInstances().isOptimizeNotification();
			boolean isAccessibilityServiceEnabled= isAccessibilityServiceEnabled();
			boolean isNotificationEnabled= getsettingsPreferencesInstances().isEnabled();
			int customVolume= getsettingsPreferencesInstances().getNotificationVolume();
			boolean isDefaultVolume= getsettingsPreferencesInstances().isDefaultVolumeEnabled();
			int defaultVolume= getUtilityInstance().getDefaultVolume(getApplicationContext());
			String defaultVolumeStream= getUtilityInstance().getVolumeStreamName(getApplicationContext());
			
			
			PackageInfo packageInfo = getPackageManager().getPackageInfo(BaseFragmentActivity.this.getPackageName(), 0);
			// The numeric versionCode is reported next to the versionName string.
			String appVersion = String.valueOf(packageInfo.versionCode);
			String appVersionName = packageInfo.versionName;
			
			deviceInfo= "\n"
					+ "-----------------------------------------------------\n"
					+ "Device Info:-\n"
					+ "App Name: "+ appName+ "\n"
					+ "App Version: "+ appVersion +"\n"
					+ "App Version Name: "+ appVersionName+ "\n"
					+ "Device Model: "+ myDeviceModel+ "\n"
					+ "Brand: "+ brand +"\n"
					+ "SDK Version: "+ sdkVersion+ "\n"
					+ "OS Version: "+ releaseVersion+ "\n"
					+ "SD Card Mounted in Phone: "+ isSdCardMounted +"\n"
					+ "TTS Engine: "+ ttsEngine +"\n"
					+ "TTS Lang: "+ ttsLang +"\n"
					+ "Is Accessibility Service Enabled: "+ isAccessibilityServiceEnabled +"\n"
					+ "Is Notifications Enabled: "+ isNotificationEnabled +"\n"
					+ "Notification Volume Custom: "+ customVolume+ "\n"
					+ "Notification Volume Default: "+ defaultVolume+ "\n"
					+ "Is Default Volume Mode: "+ isDefaultVolume +"\n"
					+ "Default Volume Stream: "+ defaultVolumeStream +"\n"
					+ "Is All Notifications Enabled: "+ isAllNotificationsEnabled +"\n"
					+ "Speak only when screen is off: "+ isOptimizedNotificationsEnabled +"\n"
					+ "Is Proximity Mode Enabled: "+ isProximityModeEnabled+"\n"
					+ "-----------------------------------------------------\n";
			
			
		} catch(Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		log("deviceInfo: "+deviceInfo);
		return deviceInfo;
	}


	
	
	/**
	 * Returns false if the check throws; the service is identified by the canonical class name of
	 * NotifyAccessibilityService.
	 */
	public boolean isAccessibilityServiceEnabled() {
		
		boolean isEnabled= false;
		try {
			isEnabled= getUtilityInstance().isAccessibilityServiceEnabled(getApplicationContext(), NotifyAccessibilityService.class.getCanonicalName());
			
		} catch (Exception e) {
			log( "### Exception at isAccessibilityServiceEnabled: "+ e.getMessage());
		}

		return isEnabled;
	}
	
	
	public void openMarketPageFree() {
		
		try {
			// Uses the app and web rate-me links stored in preferences; the toast appears only if
			// opening the page did not throw.
			getUtilityInstance().openMarketPage(getApplicationContext(), getsettingsPreferencesInstances().getAvatarRatemeLinkApp(), getsettingsPreferencesInstances().getAvatarRatemeLinkWeb());
			AppLogger.toastMsg(BaseFragmentActivity.this, getString(R.string.label_opening_market_page));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fixed app and web links to the pro listing, with the same toast-after-success order as the
	 * free variant.
	 */
	public void openMarketPagePro() {
		try {
			getUtilityInstance().openMarketPage(getApplicationContext(), "market://details?id=com.example.notifyavatar.pro", "http://market.android.com/details?id=com.example.notifyavatar.pro");
			AppLogger.toastMsg(BaseFragmentActivity.this, getString(R.string.label_opening_market_page));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void moreAppsFromDeveloper() {
		try {
			getUtilityInstance().openMarketPage(getApplicationContext(), "market://store/apps/developer?id=ExampleDeveloper", "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
			AppLogger.toastMsg(BaseFragmentActivity.this, getString(R.string.label_opening_market_page));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Vibrates first, then picks the pro or free share text from the ads-free flag and lets the
	 * system chooser pick the target app. Both Exception and Error are logged rather than thrown.
	 */
	public void showShareOptionsDialog() {
		getUtilityInstance().vibrate(getApplicationContext());
		
		String shareMessage= null;
		if(getsettingsPreferencesInstances().isAdsFree()) {
			shareMessage= getString(R.string.msg_share_link_pro);
		} else {
			shareMessage= getString(R.string.msg_share_link_free);
		}
			
		try {
			log("show sharing options..");
		    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    sharingIntent.setType("text/plain");
		    
		    // Add data to the intent, the receiving app will decide what to do with it.
		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Notification Girl Android app");
		    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		    sharingIntent.putExtra(Intent.EXTRA_TITLE, "Notification Girl Android app");
		    startActivity(Intent.createChooser(sharingIntent, "Share using"));
		    
		} catch(Exception e) {
			log("Exception- showShareOptionsDialog: "+ e.getMessage());
		} catch(Error e) {
			log("Error- showShareOptionsDialog: "+ e.getMessage());
		}
	
	}
	
	
	
	/**
	 * Starts a new copy from the same intent before finishing this one. That finish also runs the
	 * overridden finish, which requests an app-process restart.
	 */
	protected void restartActivity() {
		
		try {
			startActivity(getIntent());
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Every finish of this activity or a subclass destroys the banner and calls restartAppProcess
	 * with true before the normal finish.
	 */
	@Override
	public void finish() {
		if(adView!=null)
			adView.destroy();
		log("Restarting app...");
		getUtilityInstance().restartAppProcess(getApplicationContext(), true);
		super.finish();
	}
	
	
	
	/**
	 * Ads are destroyed before their fields are cleared, because destroyAdsObject uses adView and
	 * adLinearLayout. Preferences are fetched again on the next getsettingsPreferencesInstances
	 * call, since that field becomes null.
	 */
	public void destroyObjects() {
		log("@@@ BaseFragmentActivity- Destroying objects...");
		destroyAdsObject();
		
		adView= null;
		interstitial= null;
		layout_2= null;
		settingsPreferences= null;
		vibrate= null;
		adLinearLayout= null;
		phoneStatePlugin= null;
		ttsEngine= null;
		ttsLang= null;
		
		SingletonUtility.destroy();
		System.gc();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Nothing is cached here; each call goes through SingletonUtility, so it follows any reset
	 * made by SingletonUtility.destroy.
	 */
	public Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}
	
	
	/**
	 * Fetches once and then reuses the field until destroyObjects clears it.
	 */
	public AccessPreferences getsettingsPreferencesInstances() {
		
		if(settingsPreferences== null)
			settingsPreferences= SingletonUtility.getsettingsPreferencesInstances(getApplicationContext());
		
		return settingsPreferences;
	}
	
	
	protected void log(String msg) {
		
		if(className== null)
			className= BaseFragmentActivity.class.getName();
		
		AppLogger.log(className, msg);
	}

}
