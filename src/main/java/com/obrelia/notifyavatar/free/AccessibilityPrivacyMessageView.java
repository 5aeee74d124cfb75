/*
 * Shows a message screen whose single button opens the accessibility service screen through the
 * shared utility, using the application context, and then finishes this activity, so back
 * navigation does not return here.
 */
package com.obrelia.notifyavatar.free;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Activity class for Accessibility view.
 * 
 */
public class AccessibilityPrivacyMessageView extends BaseActivity {

	private Button enableButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accessibility_privacy_msg);

		enableButton  = (Button) findViewById(R.id.enable_btn);
		
		setupEnableButton();
	}

	private void setupEnableButton() {
		enableButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SingletonUtility.getUtilityInstance().openAccessibilityServiceIntent(getApplicationContext());
				finish();
			}
		});
	}
}
