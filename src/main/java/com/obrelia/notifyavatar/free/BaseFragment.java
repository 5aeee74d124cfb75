/*
 * Abstract base for fragments, handling Mobile Ads banner and interstitial ads, a taskbar status
 * notice and a feedback email. Subclasses must set context and view before the ad and preference
 * helpers run, because preferences load from context and the banner is looked up in view. Ads wait
 * until preferences report the showcase as completed. Interstitials are limited by a shown time
 * that is saved in preferences when one opens and checked against a 10 minute gap. Messages to
 * handle start ad loading or post the taskbar notice.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.plugins.EmailPlugin;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseFragment extends Fragment implements Constants {

	protected AdView adView;
	/**
	 * initInterstitialAdMob creates this once and never resets it here, so later calls return
	 * early even after the ad closes.
	 */
	private InterstitialAd interstitialAd;
	protected MainActivity activity;
	protected ViewGroup view;
	protected ImageView fav_page_nav_iv;
	protected Context context;
	protected int currentPagePosition, showcaseScreenCount;
	protected Tracker tracker;
	protected static final int SHOW_ADS = 1;
	protected static final int SHOWCASE_INTRO = 100;
	protected static final int UPDATE_DEACTIVE_STATUS = 3;
	/**
	 * The Handler is bound to the looper of the thread that builds the fragment. SHOW_ADS loads
	 * the banner and prepares an interstitial, UPDATE_DEACTIVE_STATUS posts the inactive label to
	 * the taskbar, and SHOWCASE_INTRO does nothing.
	 */
	protected final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case SHOW_ADS:
					showAdBannerAdMob();
					initInterstitialAdMob();
					break;
				case UPDATE_DEACTIVE_STATUS:
					SingletonUtility.notifyToTaskBar(context, getString(R.string.label_inactive));
					break;
				case SHOWCASE_INTRO:
					break;
				default:
					break;
			}
		}
	};
	/**
	 * The loaded flag turns true when the interstitial loads and false when it closes or fails.
	 * The shown flag is set when the ad opens and is never cleared here.
	 */
	public boolean isInterstitialAdLoaded = false;
	public boolean isInterstitialAdShown = false;
	AccessPreferences settingsPreferences = null;

	protected abstract void cleanObjects();

	public void showAdBannerAdMob() {
		if (!getSettingsPreferencesInstances().isShowcaseCompleted()) {
			return;
		}
		try {
			// The banner is looked up in view only once, and a layout without R.id.adView makes
			// this method a no-op.
			if (null == adView) {
				adView = (AdView) view.findViewById(R.id.adView);
				if(null == adView){
					return;
				}
			}

			// Four fixed test device ids are registered, so those devices receive test ads.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("D695B93A62FBFF5070F8E16BC36871A4")
					.addTestDevice("77114AE7A797141C9D578B5F47B50E39")
					.addTestDevice("078D0A4786E0710ED68B87D7B4E84FB0")
					.build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These callbacks only log, and a failure code is turned into text by getAdErrorMessage.
		adView.setAdListener(new AdListener() {
			public void onAdClosed() {
				logMessage("AdMob- Banner ad closed");
				super.onAdClosed();
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				logMessage("AdMob- ### Banner ad failed: " + getAdErrorMessage(errorCode));
			}

			public void onAdLeftApplication() {
				logMessage("AdMob- Banner ad leftApplication");
				super.onAdLeftApplication();
			}

			public void onAdLoaded() {
				logMessage("AdMob- Banner ad loaded");
				super.onAdLoaded();
			}

			public void onAdOpened() {
				logMessage("AdMob- Banner ad opened");
				super.onAdOpened();
			}
		});
	}

	public void initInterstitialAdMob() {
		if (!canShowInterstitial()) {
			return;
		}

		if (null != interstitialAd) {
			logMessage("AdMob- Interstitial Ad has been already initialized!");
			return;
		}

		logMessage("AdMob- Initializing admob Interstitial ads...");
		try {
			interstitialAd = new InterstitialAd(context);
			// The ad unit id comes from a string resource. Loading starts right away, and the
			// listener below updates the loaded and shown flags.
			interstitialAd.setAdUnitId(getResources().getString(R.string.NAL_interstitial_ad_unit_id));
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice("D695B93A62FBFF5070F8E16BC36871A4")
					.addTestDevice("77114AE7A797141C9D578B5F47B50E39")
					.addTestDevice("078D0A4786E0710ED68B87D7B4E84FB0")
					.build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
					logMessage("AdMob- Interstitial ad closed");
					isInterstitialAdLoaded = false;
					super.onAdClosed();
				}

				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					logMessage("AdMob- ### Interstitial ad failed: " + getAdErrorMessage(errorCode));
					isInterstitialAdLoaded = false;
				}

				public void onAdLeftApplication() {
					logMessage("AdMob- Interstitial ad leftApplication");
					super.onAdLeftApplication();
				}

				public void onAdLoaded() {
					logMessage("AdMob- Interstitial ad loaded");
					isInterstitialAdLoaded = true;
					super.onAdLoaded();
				}

				public void onAdOpened() {
					logMessage("AdMob- Interstitial ad opened");
					isInterstitialAdShown = true;
					// Saving the open time here starts the 10 minute gap that canShowInterstitial
					// checks before the next init or show.
					getSettingsPreferencesInstances().setAdShownTime((new Date()).getTime());
					super.onAdOpened();
				}
			});
		} catch (Exception e) {
			logMessage("### Exception at showAdInterstitialAdMob: " + e.getMessage());
		} catch (Error e) {
			logMessage("### Error at showAdInterstitialAdMob: " + e.getMessage());
		}
	}

	public void showInterstitialAd() {
		if (!canShowInterstitial()) {
			return;
		}

		if (!getSettingsPreferencesInstances().isShowcaseCompleted()) {
			return;
		}

		// Nothing happens when no ad has finished loading, and no new load is started here.
		if (null != interstitialAd && interstitialAd.isLoaded()) {
			logMessage("Showing amob interstitial Ad...");
			interstitialAd.show();
		}
	}

	/**
	 * Only the banner is destroyed. adView keeps its reference and the interstitial is left alone.
	 */
	protected void destroyAdsObject() {
		logMessage("call to destroying ads object...");
		try {

			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
			logMessage("### Exception at destroying admob ads object: " + e.getMessage());
		}
	}

	private boolean canShowInterstitial() {
		if (!getSettingsPreferencesInstances().isShowcaseCompleted()) {
			return false;
		}

		// A value of -1 means no interstitial has opened yet. Otherwise the shown time plus 10
		// minutes is compared with now. Opened 5 minutes ago, that time is still ahead, so the
		// result is false. Opened 10 or more minutes ago, the result is true, since after() is
		// false at exact equality.
		long time = getSettingsPreferencesInstances().getAdShownTime();
		if (time != (-1)) {
			Date oldDate = new Date(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(oldDate);
			cal.add(Calendar.MINUTE, 10);
			if (cal.getTime().after(new Date()))
				return false;
		}
		return true;
	}

	protected void checkForFullVersion() {
		try {
			// A pro build only logs, while a free build requests the banner, which still waits for
			// the showcase check.
			if (SingletonCommonUtil.isProVersion(context)) {
				applyVersionFeatures(true);
			} else {
				applyVersionFeatures(false);

			}
		} catch (Exception e) {
			logMessage("### Exception at checkForFullVersion: " + e.getMessage());
		}
	}

	private void applyVersionFeatures(boolean isFull) {
		if (isFull) {
			logMessage("applying full version features");
		} else {
			logMessage("applying free version features");
			showAdBannerAdMob();
		}
	}

	protected void openNotificationServiceView() {
		logMessage("openAccessibilityServiceView() will open accessibility/NotifyAccess view if disabled.");
		if (!getSettingsPreferencesInstances().isShowcaseCompleted()) {
			return;
		}

		// The toast appears only when openNotificationAccessPanel returns true.
		boolean alreadyOpened = getUtilityInstance().openNotificationAccessPanel(context);
		if (alreadyOpened) {
			SingletonCommonUtil.showToastMessage(context, getString(R.string.toast_enable_accessibility));
		}
	}

	public void reportAnIssue() {
		try {
			// If getPackageInfo fails, the error is printed and neither the dialog nor the toast
			// appears. The email body is null here, with no device summary.
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			EmailPlugin emailObject = new EmailPlugin();
			emailObject.openEmailDialog(getActivity(), getString(R.string.NAL_developerEmailId), getString(R.string.app_name) + " - v" + version, null);
			SingletonCommonUtil.showToastMessage(context, "Please write to us your feedback.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Utility getUtilityInstance() {
		return SingletonUtility.getUtilityInstance();
	}

	public AccessPreferences getSettingsPreferencesInstances() {
		if (null == settingsPreferences) {
			// The preferences are loaded on the first call through the service variant, from the
			// context field, and reused afterwards.
			settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(context);
		}
		return settingsPreferences;
	}

	/***********************
	 * Logging Details
	 ***********************/

	private static final void logMessage(String txt) {
		AppLogger.log("BaseFragment", "BF - " + txt);
	}

	private String getAdErrorMessage(int errorCode) {
		String messenge = "";
		// Codes outside the four handled ones return an empty string, so the log line ends right
		// after the colon.
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				messenge = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				messenge = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				messenge = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				messenge = "No fill. Try after sometime to get ads";
				break;
			default:
				break;
		}
		return messenge;
	}
}
