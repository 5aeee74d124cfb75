/*
 * Shows the FAQ layout with two buttons. One opens the market page for voice downloads through
 * SingletonCommonUtil, and the other calls the inherited reportAnIssue.
 */
package com.obrelia.notifyavatar.free;

import android.os.Bundle;
import android.view.View;

import com.rey.material.widget.Button;
import com.obrelia.common.util.SingletonCommonUtil;

/**
 * FAQ page with shortcuts to download voices and to report an issue.
 */
public class FaqActivity extends BaseActivity {

	private Button downloadVoicesButton;
	private Button reportIssueButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.faq_page);
		
		downloadVoicesButton = (Button)findViewById(R.id.download_voices_btn);
		reportIssueButton = (Button)findViewById(R.id.report_issue_btn);
		// Must come after both findViewById calls, because the listeners are attached to those
		// fields.
		setupButtons();
	}

	
	private void setupButtons() {
		
		downloadVoicesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SingletonCommonUtil.openMarketPageForSVOXDownload(getApplicationContext());
			}
		});
		
		reportIssueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				reportAnIssue();
			}
		});
		
	}	
}
