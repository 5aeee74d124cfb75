package com.obrelia.notifyavatar.free.view;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelia.notifyavatar.free.BaseActivity;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.listeners.LoadingDialogListener;

import java.util.List;

/**
 * 
 * Displays a List of installed Application
 * - Checks the check box of applications which are selected
 * and stores the selection into preference
 * 
 */
public class InstalledAppsListView extends BaseActivity {

	/**
	 * Activity that lists installed apps as checkable rows and saves each row click into the
	 * notify-package preference.
	 */
	private LinearLayout ll_installed_app_view;
	private LayoutInflater li;
	private String existingPackageList = null;
	private DialogView dv;
	private String className = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.installed_app_view);
			li = LayoutInflater.from(getApplicationContext());

			ll_installed_app_view = (LinearLayout) findViewById(R.id.ll_installed_app_view);
			existingPackageList = getsettingsPreferencesInstances().getSpecificNotifyPackages();
			// On the first run nothing is stored, so the default package list is written before
			// any row is built. Rows are then checked against that default.
			if (null == existingPackageList) {
				log("setting default specific packages...");
				existingPackageList = getString(R.string.prop_default_packages_selected);
				getsettingsPreferencesInstances().setSpecificNotifyPackages(existingPackageList, false, true);
			}

			// show Loading Dialog
			try {
				// The rows are built inside the loading dialog's onProcessing callback, not
				// directly in onCreate. Cancelling the dialog does nothing.
				dv = new DialogView().showLoading(this, new LoadingDialogListener() {

					@Override
					public void onProcessing() {
						showInstalledAppListView();
						dv.stopLoading();
					}

					@Override
					public void cancel() {
					}
				});

			} catch (Exception e) {
				dv.stopLoading();
				e.printStackTrace();
			}

			getUtilityInstance().openAccessibilityServiceView(this, true, false);

		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show the list view of all installed application
	 */
	private void showInstalledAppListView() {
		try {
			// add Installed App views to Linear layout
			List<ApplicationInfo> installedApps = getUtilityInstance().getInstalledAppsList(getApplicationContext());

			// One inflated row is added for every app the utility returns. An empty list leaves
			// the layout empty.
			for (ApplicationInfo appInfo : installedApps) {
				ll_installed_app_view.addView(getViewLayout(appInfo));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * set the application informaton to its view
	 * 
	 * @param appInfo
	 * @return
	 * @throws Exception
	 * @throws Error
	 */
	private View getViewLayout(ApplicationInfo appInfo) throws Exception, Error {

		final View viewPage = li.inflate(R.layout.installed_app_template, null);

		TextView installed_app_name_tv = (TextView) viewPage.findViewById(R.id.installed_app_name_tv);
		ImageView installed_app_icon_iv = (ImageView) viewPage.findViewById(R.id.installed_app_icon_iv);
		final CheckBox installed_app_selected_cb = (CheckBox) viewPage.findViewById(R.id.installed_app_selected_cb);
		TextView installed_app_package_tv = (TextView) viewPage.findViewById(R.id.installed_app_package_tv);

		String pkgName = appInfo.packageName;

		// Only the displayed name is cut to 35 characters. For example, a 40-character package
		// shows its first 35 characters.
		if (pkgName != null && pkgName.length() > 35)
			pkgName = pkgName.substring(0, 35);

		installed_app_package_tv.setText(pkgName);
		installed_app_name_tv.setText(appInfo.loadLabel(getPackageManager()));

		try {
			installed_app_icon_iv.setImageDrawable(appInfo.loadIcon(getPackageManager()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A row starts checked when its full package name is one entry of the stored
		// comma-separated list.
		if (null != existingPackageList && ("," + existingPackageList + ",").contains("," + appInfo.packageName + ","))
			installed_app_selected_cb.setChecked(true);

		viewPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the full package name, not the cut display text, so the saved preference
				// holds the real package.
				onAppClick(viewPage, installed_app_selected_cb, appInfo.packageName);
			}
		});

		return viewPage;
	}

	/**
	 * action performed on clicking each application
	 * - set the package name of this application in preference
	 * or remove its reference
	 * 
	 * @param viewPage
	 * @param installed_app_selected_cb
	 * @param packageName
	 */
	private void onAppClick(View viewPage, CheckBox installed_app_selected_cb, String packageName) {
		try {
			// The state is read before the toggle, and that earlier state is what gets passed to
			// the preference.
			boolean isEnabled = installed_app_selected_cb.isChecked();

			installed_app_selected_cb.setChecked(!isEnabled);

			log("packageName selected: " + packageName);

			// The checkbox is toggled even when the package name is null, but nothing is saved in
			// that case.
			if (packageName != null)
				getsettingsPreferencesInstances().setSpecificNotifyPackages(packageName, isEnabled, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void log(String msg) {
		if (null == className)
			className = InstalledAppsListView.class.getName();
		AppLogger.log(className, msg);
	}
}
