/*
 * Full-screen tutorial that shows images from pageImages and moves one page forward on each finger
 * lift. Back presses are ignored, and the screen closes itself after the last image.
 */
package com.obrelia.notifyavatar.free;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

/**
 * Tutorial screens the user taps through.
 */
public class TutorialPageAccessibility extends BaseActivity {

	ImageView pageView;
	private Integer[] pageImages = {R.mipmap.tutorial_01, 
			R.mipmap.tutorial_02,
			R.mipmap.tutorial_03};

	float pageScale = 1;
	/**
	 * Index into pageImages of the image currently shown.
	 */
	int pageIndex = 1;
	boolean firstTimeUse = true;
	AccessPreferences settingsPreferences = null;
	private String tag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_screen);
		// Forced to true here, so the tutorial always starts on the first image, index 0.
		firstTimeUse = true;
		logMessage("isFirstTimeUse: "+firstTimeUse);

		pageView = (ImageView)findViewById(R.id.image_place_holder);

		if(firstTimeUse) {
			pageIndex = 0;
			pageView.setImageResource(pageImages[0]);
		}
		else {
			pageIndex = 1;
			pageView.setImageResource(pageImages[1]);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN: {

			// Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
			return true;
		}

		case MotionEvent.ACTION_UP: {

			changePage(true);

			return true;
		}

		default:
			return super.onTouchEvent(event);
		}
	}

	private void changePage(boolean isNext) {

		int count = pageImages.length;

		if( isNext ) pageIndex++;
		else pageIndex--;

		logMessage("Screen count: "+count+", switching index: "+pageIndex);

		// Moving back from index 1 gives 0, which this clamps to 1, so stepping backwards never
		// returns to the first image.
		if(pageIndex <= 0) pageIndex = 1;
		// With three images, taps from index 0 go to 1, then 2, then 3; at 3 the count is reached
		// and the activity finishes.
		if(pageIndex >= count) {

			// finish tutorial screen
			logMessage("Tutorial finishes!");
			finish();
		}
		else {
			pageView.setImageResource(pageImages[pageIndex]);
		}
	}

	@Override
	public void onBackPressed() {
		// Not calling super keeps the user in the tutorial until the last page has been tapped
		// past.
		logMessage("Back press key is ignored!!!");
	}	

	

	public AccessPreferences getsettingsPreferencesInstances(Context context)
	{
		// Cached after the first lookup, so the context passed on later calls is not used.
		if(settingsPreferences == null) {
			settingsPreferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}
		return settingsPreferences;
	}

	private void logMessage(String message) {

		if(tag == null) {
			tag = TutorialPageAccessibility.class.getName();
		}
		AppLogger.log(tag, "download- "+message);
	}
	

	
}
