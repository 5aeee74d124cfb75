/*
 * Asks the user whether to install text-to-speech data. The install button passes this activity to
 * DependencyResolver, which installs the engine from the market, and the cancel button just closes
 * the screen.
 */
package com.obrelia.notifyavatar.free.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.util.DependencyResolver;

public class DependencyResolverTtsDataView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dependency_ttsdata_layout);
		// The buttons are looked up only after setContentView, so both must exist in that layout.
		setupButtons();
		
	}

	private void setupButtons() {
		
		Button installBtn = (Button)findViewById(R.id.install_tts_data_btn);
		Button cancelBtn = (Button)findViewById(R.id.cancel_tts_data_btn);
		
		installBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				installTtsData();
			}

		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}

	
	private void installTtsData() {
		new DependencyResolver().installTtsEngineFromMarket(this);
	}

}
