/*
 * Shows the ads-free page, where tapping the option row opens the market page for a fixed package
 * id through the common utility. Failures while inflating the layout or wiring the row are
 * swallowed, which leaves the page without a click handler.
 */
package com.obrelia.notifyavatar.free;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Activity class for Ads free page.
 * 
 */
public class AdsFreeActivity extends BaseActivity {

	private LinearLayout optionLayout;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;
				case 10:
					break;
				default:
					break;
			}
		}
	};

	AccessPreferences settingsPreferences = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ads_free_page);
			optionLayout = (LinearLayout) findViewById(R.id.ads_free_option1_ll);
			setupOptionButton();
		} catch (Exception e) {
		}
	}

	private void setupOptionButton() {
		optionLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SingletonCommonUtil.openMarketPage(getApplicationContext(), "com.obrelia.notifygirl.pro");
			}
		});
	}

	@Override
	public AccessPreferences getsettingsPreferencesInstances() {
		if (null == settingsPreferences) {
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(getApplicationContext());
		}
		return settingsPreferences;
	}

}
