/*
 * Shows a menu whose rows lead to the rate-me dialog, the FAQ screen, the share chooser, a
 * report-issue dialog and the developer's app listing, mostly through flows inherited from the
 * base activity. onCreate inflates the layout, looks up five rows and then calls init to attach
 * click listeners. Each click first blinks the tapped row through Utility. A setup exception is
 * printed and swallowed, so the screen can stay open with some rows unresponsive.
 */
package com.obrelia.notifyavatar.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.view.DialogView;

public class MoreOptions extends BaseFragmentActivity {
	
	LinearLayout preferences_nav_ll, settings_nav_ll, rateme_nav_ll,start_stop_ll,preview_nav_ll, more_pref_ll, share_nav_ll, faq_nav_ll,report_an_issue_nav_ll, moreapps_nav_ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.more_options);
			rateme_nav_ll= (LinearLayout)findViewById(R.id.rateme_nav_ll);
			share_nav_ll= (LinearLayout)findViewById(R.id.share_nav_ll);
			faq_nav_ll= (LinearLayout)findViewById(R.id.faq_nav_ll);
			report_an_issue_nav_ll= (LinearLayout)findViewById(R.id.report_an_issue_nav_ll);
			moreapps_nav_ll= (LinearLayout)findViewById(R.id.moreapps_nav_ll);
				
			// Must run after the lookups above; a missing row throws a NullPointerException that
			// reaches onCreate's catch, leaving that row and the later ones without listeners.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	private void init() throws Exception {
		rateme_nav_ll.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				getUtilityInstance().blinkView(getApplicationContext(), rateme_nav_ll, 300);
				// Passing a non-null message makes the base class ask first, instead of jumping
				// straight to the market page.
				showRateMeDialog(getString(R.string.label_areYouSatisified));
				
			}
		});
		
		
		faq_nav_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUtilityInstance().blinkView(getApplicationContext(), faq_nav_ll, 300);
				startActivity(new Intent(getApplicationContext(),FaqActivity.class ));
			}
		});
		
		
		share_nav_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUtilityInstance().blinkView(getApplicationContext(), share_nav_ll, 300);
				showShareOptionsDialog();
				
			}
		});
		
		
		
		
		
		report_an_issue_nav_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUtilityInstance().blinkView(getApplicationContext(), report_an_issue_nav_ll, 300);
				reportAnIssueDialog();
			}
		});
		
		
		
		moreapps_nav_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUtilityInstance().blinkView(getApplicationContext(), moreapps_nav_ll, 300);
				moreAppsFromDeveloper();
				
			}
		});
		
		
		
		
		
		
		
	}
	
	
	
	

	/**
	 * Shows the restart-phone hint only when the accessibility service and notifications are both
	 * enabled; otherwise it shows the FAQ hint. "Ok" opens the FAQ, and the "Report Issue" button
	 * is wired to onCancel, which starts the email report.
	 */
	private void reportAnIssueDialog() {
		try {
			String msg= null;
			
			if(isAccessibilityServiceEnabled() && getsettingsPreferencesInstances().isEnabled())
				msg= getString(R.string.info_restart_phone);
			else
				msg= getString(R.string.info_faq_lookup);
			
			
			new DialogView().showInfoDialog(MoreOptions.this, "Info", msg, "Ok", "Report Issue", new InfoDialogListener() {

				@Override
				public void onOk() {
					startActivity(new Intent(
							getApplicationContext(), FaqActivity.class));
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
	
	

	
	
}
