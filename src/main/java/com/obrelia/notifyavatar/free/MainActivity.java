/*
 * Runs a four-page swipe screen. MainActivity builds a ViewPager over MainPagerAdapter, which
 * creates HomeFragment (0), ExtrasFragment (1), AvatarSelectionFragment (2) and NotifyAppsFragment
 * (3). Page moves go through the activity's handle, where each message's what value is the target
 * page index; back presses and each fragment's navigation icon post these messages. When a page is
 * selected, the activity stores the index in currentPage and passes it to every registered
 * OnPageChangeListener. Each fragment registers in onAttach and unregisters in onDestroyView; on
 * each event it refreshes itself when the index is its own and calls destroyAdsObject otherwise.
 */
package com.obrelia.notifyavatar.free;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.rey.material.app.Dialog;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.FloatingActionButton;
import com.rey.material.widget.Slider;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.listener.DialogPosNegBtnListener;
import com.obrelia.common.util.listener.OnClickViewListener;
import com.obrelia.common.util.listener.OnPageChangeListener;
import com.obrelia.common.util.rules.ActivityRule;
import com.obrelia.common.util.util.FixedSpeedScroller;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.adapter.AppsListAdapter;
import com.obrelia.notifyavatar.free.listeners.LoadingInstalledAppProgressListener;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.view.DialogView;
import com.obrelia.notifyavatar.free.view.DonotDisturbView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Owns the pager, the page-move handler and the listener list that the fragments join;
 * cleanObjects, from ActivityRule, releases them when the activity is destroyed.
 */
public class MainActivity extends BaseActivity implements ActivityRule {
	
	private MainPagerAdapter pagerAdapter;

	private ViewPager viewPager;

	private Tracker tracker;		
	
	/**
	 * Moves the pager to the page whose index equals msg.what, with smooth scrolling; values
	 * outside 0 to 3 are ignored. onCreate, onBackPressed and the fragments' navigation icons post
	 * here, and onDestroy removes anything still queued.
	 */
	public final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if( msg.what == 0 ) {
				
				viewPager.setCurrentItem( 0 , true );
			}
			else if( msg.what == 1 ) {
				
				viewPager.setCurrentItem( 1 , true );
			}
			else if( msg.what == 2 ) {
				
				viewPager.setCurrentItem( 2 , true );
			}
			else if( msg.what == 3 ) {
				
				viewPager.setCurrentItem( 3 , true );
			}
		}
	};

	
	/**
	 * Runtime permissions asked for at startup; askPermissions trims this array to the ones not
	 * yet granted before asking.
	 */
	final String permissions[] = { Manifest.permission.RECORD_AUDIO, 
						Manifest.permission.READ_PHONE_STATE, 
						Manifest.permission.WRITE_EXTERNAL_STORAGE, 
						Manifest.permission.READ_EXTERNAL_STORAGE };
	
	
	/**
	 * Requests only the missing entries of permissions, with request code 200. For example, if
	 * RECORD_AUDIO and READ_PHONE_STATE are already granted, the request holds just the two
	 * storage permissions; if all four are granted, no request is made. Any exception is
	 * swallowed, so a failure means no prompt appears.
	 */
	public void askPermissions() {
	    // Below Android 6.0 (API 23) permissions are granted at install time, so there is nothing
	    // to request.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	        return;
	    }

	    try {	    
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// rejects remove.
			List<String> permissionsList = new ArrayList<String>(Arrays.asList(permissions));

			Iterator<String> itr = permissionsList.iterator();

			while(itr.hasNext()) {

			    // checkSelfPermission compares against PERMISSION_GRANTED; anything else, denied
			    // included, keeps the entry in the list.
			    if( ContextCompat.checkSelfPermission( context , itr.next() ) == PackageManager.PERMISSION_GRANTED ) {
			    
			    	// Removal goes through the iterator; calling permissionsList.remove inside
			    	// this loop would throw ConcurrentModificationException.
			    	itr.remove();
			    }
			}

			if(permissionsList.size() > 0)  {

				// requestPermissions is the Activity method added in API 23, which the early
				// return above guarantees.
				requestPermissions( 
					permissionsList.toArray( new String[ permissionsList.size() ] ) , 200);

			}
			
		}
		catch( Exception e ) { 
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);       
        
        setContentView( R.layout.activity_main_lib );        

        // Stored before the calls below, which pass context to helpers; the application context
        // outlives this activity.
        context = getApplicationContext();

        stayScreenOn();

        // Tracker bound to the screen name under which this activity's analytics events are sent.
        tracker = SingletonUtility.getTracker( getApplication() , "App Opened" );

        setupViewPager();

        // setupViewPager opens the pager on page 1. This message slides it to Home (page 0) after
        // 1.5 s. It has to be posted after setupViewPager, because handleMessage dereferences
        // viewPager.
        handle.sendEmptyMessageDelayed(0, 1500 );

        // Broadcasts the TTS terminate action every time this screen is created.
        sendTtsTerminateBroadcast();

		boolean showcaseCompleted = getsettingsPreferencesInstances().isShowcaseCompleted();
        // The SD card check and the update screen run only once the showcase is marked completed.
        if( showcaseCompleted ) {

            checkForSDMounted();           

            SingletonCommonUtil.getCheckForUpdateVerPluginInstance()
                .showUpdatedVerScreenIfAvailable(context);
        }

        // The task-bar text follows the stored enabled flag at launch: the active label or the
        // inactive label.
        String label = ( getsettingsPreferencesInstances().isEnabled() ) 
			 ? getString(R.string.label_active) 
			 : getString(R.string.label_inactive);

		SingletonUtility.notifyToTaskBar(context, label);

		// Request the runtime permissions not granted yet
		askPermissions();
    }

    /**
     * Builds the pager: a new adapter, start page 1, up to two live pages on each side of the
     * current one, the depth animation and a slower scroller. It must run before any message to
     * handle is processed, because handleMessage uses viewPager.
     */
    private void setupViewPager() {

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

		//Initialise ViewPager  
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		// Jumps without animation; onCreate then slides to page 0 after the delay.
		viewPager.setCurrentItem(1);
		// With four pages and the pager on page 1, pages 0 to 3 are all within two of it, so none
		// is destroyed. On page 0, page 3 is three pages away and may be released, which runs its
		// onDestroyView.
		viewPager.setOffscreenPageLimit(2);
		// The true flag draws later pages in reverse order, which DepthPageTransformer's stacking
		// effect relies on.
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// Replace the ViewPager's scroller to slow down page transitions
		try {
			Field mScroller;                
			// mScroller is a private field of ViewPager, reached by reflection. If it cannot be
			// found or written, the catch below keeps the stock scroller, and only the transition
			// speed differs.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			 
			Interpolator sInterpolator = new DecelerateInterpolator();
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
			// Duration value given to FixedSpeedScroller; it applies to every page move, including
			// those posted to handle.
			scroller.setDurationAnim(1000);

			mScroller.set(viewPager, scroller);
		}
		catch( NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
		
		// This listener is the only place currentPage changes; onBackPressed reads it to pick the
		// target page.
		viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {	
		
			@Override
			public void onPageSelected(final int currentPage) {
				
				// Assigned before the event fires, so listeners and onBackPressed see the same
				// index.
				MainActivity.this.currentPage = currentPage;
				MainActivity.this.firePageChangeEvent( currentPage );
			}
		
			@Override
			public void onPageScrolled( final int position , final float positionOffset, final int positionOffsetPixels) {}
		
			@Override
			public void onPageScrollStateChanged( final int state ) {}
		});
	}

	/**
	 * Static, so every MainActivity instance shares it and it outlives a finished activity;
	 * MainPagerAdapter.getItem resets it to 0 when it builds the Home page.
	 */
	private static int exitTapCount = 0;

	/**
	 * Two-press exit. Starting from 0, the first press shows the toast and the count becomes 1.
	 * The next press sees 1, resets it to 0 and finishes, and the increment at the end leaves it
	 * at 1. Exceptions from finish are swallowed.
	 */
	private void handleExitPress() {

		if(exitTapCount >= 1) {

			exitTapCount = 0;

			try {
			
				finish();
			}
			catch(Exception e) { }
		}
		else {
			
			SingletonCommonUtil.showToastMessage( context , "Press again to exit.");
		}

		exitTapCount++;
	}


	private void sendTtsTerminateBroadcast() {

        Intent intent = new Intent();
        // The intent has only an action, with no extras or target component, so any receiver
        // registered for that action gets it.
        intent.setAction("com.obrelia.notifyavatar.TTS_TERMINATE_INTENT");        
        sendBroadcast(intent);
	}
	
	/**
	 * Listeners fire in registration order. register ignores null and duplicates; unregister
	 * ignores null and entries that are not present.
	 */
	private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();

	private final List<OnClickViewListener> clickViewListeners = new ArrayList<>();
	
	public void registerPageChangeListener( final OnPageChangeListener listener ) {
		
		// contains uses equals, so a listener already in the list is not added a second time.
		if( listener != null && !pageChangeListeners.contains(listener) ) {
			
			pageChangeListeners.add(listener);
		}
	}
	
	public void unRegisterPageChangeListener( final OnPageChangeListener listener ) {

		if( listener != null && pageChangeListeners.contains(listener) ) {
			
			pageChangeListeners.remove(listener);
		}
	}

	/**
	 * Hands the event object, here the boxed page index, to each listener in the list; every
	 * fragment casts it back to int.
	 */
	public void firePageChangeEvent( final Object eventObj ) {
		
		for( OnPageChangeListener listener : pageChangeListeners ) {
			
			if( listener != null ) {
				
				listener.onPageChanged(eventObj);
			}
		}
	}
	
	/**
	 * Index of the selected page, 0 to 3. setCurrentItem(1) runs before the listener is added, so
	 * during the first 1.5 s currentPage stays 0 while page 1 is showing, and a back press goes to
	 * handleExitPress.
	 */
	public int currentPage = 0;
		
    @Override
    public void onStart() {
        super.onStart();
		// Paired with reportActivityStop in onStop for Google Analytics activity reporting.
		GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStart(this); 
    }

    @Override
    public void onStop() {
        super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStop(this); 
    }

	@Override
	public void onBackPressed() {
		
		// Back moves one page left: 3 to 2, 2 to 1, 1 to 0. On page 0, or for any other value, it
		// uses the two-press exit. The page move happens on a later pass of the message loop, not
		// inside this call.
		switch( currentPage ) {			
			case 0:
				handleExitPress();
			break;
			
			case 1:
				// Message 0 goes to handle, whose handler moves the pager to Home.
				handle.sendEmptyMessage(0);
			break;
			
			case 2:
				handle.sendEmptyMessage(1);
			break;
			
			case 3:
				handle.sendEmptyMessage(2);
			break;

			default: handleExitPress();
		}		
	}

    /**
     * Sends ten events, one per setting, each in category Settings with action Final and a label
     * of name and value, such as Voice Pitch: 1.0. Only the Home exit button calls it, just before
     * finish. A failure in any read or send, Error included, is swallowed and skips every event
     * after it.
     */
    private void sendSettingsAnalytics() {

		try {

	    	String visualizerSelected	= getsettingsPreferencesInstances().getVisualizerSelected();
			boolean isShowGirlEnabled	= getsettingsPreferencesInstances().isShowGirlEnabled();
			boolean optimizeNotification = getsettingsPreferencesInstances().isOptimizeNotification();
			boolean isShakeToStop	= getsettingsPreferencesInstances().isShakeToStopSpeech();
			boolean isProximityMode	= getsettingsPreferencesInstances().isProximityMode();
			boolean isReadAppName	= getsettingsPreferencesInstances().isSpeakAppName();
			boolean isReadCallerName = getsettingsPreferencesInstances().isSpeakCallerName();
			int showStatusTextLimit	= getsettingsPreferencesInstances().getReadStatusTextLimit();
			float voicePitch	= getsettingsPreferencesInstances().getVoicePitch();
			float voiceSpeed	= getsettingsPreferencesInstances().getVoiceSpeed();

			// Each hit is built separately, so every setting appears as its own event label.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Avatar Selected: " + visualizerSelected).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Avatar Enabled: " + isShowGirlEnabled).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Optimize Notification: " + optimizeNotification).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Shake To Stop Speech: " + isShakeToStop).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Proximity mode: " + isProximityMode ).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Speak App Name: " + isReadAppName ).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Speak Caller Name: " + isReadCallerName ).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Read Msg Limit: " + showStatusTextLimit ).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Voice Pitch: " + voicePitch ).build() );

			tracker.send(new HitBuilders.EventBuilder().setCategory("Settings")
				.setAction("Final").setLabel("Voice Speed: " + voiceSpeed ).build() );

		}
		catch( Exception | Error x) {
		}
    }


    @Override
	public void onPause() {
		super.onPause();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
		super.onDestroy();
		
		// Drops pending page moves, then clears the listener lists so fragments are no longer
		// called after the activity is gone, then drops the pager and adapter.
		handle.removeCallbacksAndMessages(null);
		cleanObjects();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanObjects() {

		try {
			pageChangeListeners.clear();

			clickViewListeners.clear();

			// Runs before the fields are set to null, while viewPager still refers to the pager.
			viewPager.removeAllViews();
			pagerAdapter = null;
			viewPager = null;
		}
		catch(Exception e) { }
    }


    /**
     * Builds a fresh fragment for each position requested. FragmentStatePagerAdapter saves and
     * destroys fragments that leave the retained range, then calls getItem again when they return,
     * so each page's setup runs again at that point.
     */
    static final class MainPagerAdapter extends FragmentStatePagerAdapter 
								implements Constants {

		public MainPagerAdapter( final FragmentManager fm ) {
		
		   super(fm);
		}
	
		/**
		 * Each fragment gets FRAGMENT_PAGE_NUM as a 1-based page number, so position 2 yields 3.
		 * Positions outside 0 to 3 return null; getCount of 4 keeps the pager inside that range.
		 */
		@Override
		public Fragment getItem( final int position ) {

			Bundle args  = null;
			Fragment frag = null;
			
			args  = new Bundle();
			args.putInt( "FRAGMENT_PAGE_NUM" , (position+1) );
			
			if(position == 0) {
				
				// Building the Home page also resets the static two-press exit counter.
				exitTapCount = 0;				
				frag = new HomeFragment();
				frag.setArguments(args);
			}
			else if( position == 1 ) {
				
				frag = new ExtrasFragment();
				frag.setArguments(args);
			}
			else if( position == 2 ) {

				frag = new AvatarSelectionFragment();
				frag.setArguments( args );
			}
			else if( position == 3 ) {

				frag = new NotifyAppsFragment();
				frag.setArguments( args );
			}
		
			return frag;
		}
	
		@Override
		public int getCount() {
		
			return 4;
		}		
	}


	/**
	 * Page 0: the service on/off button, notification volume, preview, do-not-disturb and exit
	 * controls. Its state is read from and written to the object returned by
	 * getSettingsPreferencesInstances.
	 */
	public static class HomeFragment extends BaseFragment implements OnPageChangeListener {

		/**
		 * Set in onAttach and cleared in cleanObjects; it gives access to the activity's handle,
		 * its listener list and sendSettingsAnalytics.
		 */
		private MainActivity mainActivity;

		private CheckBox defaultVolumeCheckBox;
		private Slider volumeSlider;

 		private FloatingActionButton previewFab;
		private FloatingActionButton exitFab;
		private FloatingActionButton startStopFab;

		private FloatingActionButton dndFab;

		// Dialog Builder		
		private Dialog.Builder dialogBuilder;

		/**
		 * The event object is the boxed index from firePageChangeEvent, unboxed by the cast. Only
		 * index 0 refreshes this page; every other index calls destroyAdsObject.
		 */
		@Override
        public void onPageChanged( final Object eventObj ) { 
			
			currentPagePosition = (int) eventObj;
		
			if( currentPagePosition == 0 ) {

				checkForFullVersion();
			}
			else { // Call this method on every tab except current
			
				destroyAdsObject();
			}
		}
		
		@Override
		public void onAttach( final Activity activity ) {
		
			super.onAttach(activity);

			if( activity instanceof MainActivity ) {
				
				mainActivity = (MainActivity) activity;
			}
			// Joins the activity's listener list; onDestroyView leaves it, so membership follows
			// the view's lifetime.
			mainActivity.registerPageChangeListener( this );			
		}
		
		/**
		 * Every view is looked up before setupControls, which reads preferences to set their first
		 * state and then attaches listeners.
		 */
		@Override
		public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle args) {

			context = getActivity().getApplicationContext();

			tracker = SingletonUtility.getTracker( getActivity().getApplication() , "Home Screen" );

			view = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

			fav_page_nav_iv = (ImageView) view.findViewById(R.id.fav_page_nav_iv);

			// Initiate Views
			defaultVolumeCheckBox = (CheckBox) view.findViewById(R.id.default_volume_cb);
			volumeSlider = (Slider) view.findViewById(R.id.volume_slider);

			previewFab = (FloatingActionButton) view.findViewById(R.id.preview_fab);

			startStopFab = (FloatingActionButton) view.findViewById(R.id.start_stop_fab);

			dndFab = (FloatingActionButton) view.findViewById(R.id.donot_disturb_fab);

			exitFab = (FloatingActionButton) view.findViewById(R.id.exit_icon_fab);

			// Init Controls
			setupControls();

			handler.sendEmptyMessageDelayed(100 , 1800);
		
			return view;
		}
		

		private final Handler handler = new Handler() {
			
			@Override
			public void handleMessage( final Message msg ) {
				
				super.handleMessage( msg );
			}
		};

		/**
		 * Copy of the default-volume option. It decides which source updateVolumeInfo shows and
		 * whether slider moves are saved.
		 */
		private boolean useDefaultVolume = false;

		/**
		 * Sets the slider range from 1 to the music stream maximum. In default mode the value is
		 * the current music volume; in custom mode it is the stored notification volume. For
		 * example, with a maximum of 15 and music at 7, default mode shows 7 on a 1 to 15 scale.
		 * Returns early when the checkbox is null, as before onCreateView or after cleanObjects.
		 */
		private void updateVolumeInfo() {

			if( defaultVolumeCheckBox == null ) return;

			try {

				AudioManager audioManager = SingletonCommonUtil.getAudioManagerInstance(context);
			
				if( useDefaultVolume ) {

					// Default mode reads the live music volume, so the slider mirrors the system
					// level at the moment of this call.
					int volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

					maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

					volumeSlider.setValueRange( 1 , maxVolume, true);
					volumeSlider.setValue( volume , true );

					logMessage("Default - maxVolume: " + maxVolume + ", volume: " + volume + ", volumeType: Music");
				}
				else {

					maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

					// Custom mode reads the saved value, which the slider listener writes when the
					// default option is off.
					int storedVolume = getSettingsPreferencesInstances().getNotificationVolume();

					volumeSlider.setValueRange( 1 , maxVolume, true);
					volumeSlider.setValue( storedVolume , true );


					logMessage("Custom - maxVolume: " + maxVolume + ", volume: " + storedVolume);
				}
			}	
			catch( Exception e ) {
				logMessage("Exception @ updateVolumeInfo : " + e.getMessage());

			}
			catch( Error error ) {
				logMessage("Error @ updateVolumeInfo : " + error.getMessage());
			}
		}
		
		/**
		 * Written by updateVolumeInfo with the music stream maximum, and by the checkbox listener
		 * with the current music volume for its analytics event.
		 */
		private int maxVolume = 0;

		/**
		 * The enabled state and the volume view are applied before the listeners are attached
		 * below. setNotifyEnabled gets informTtsRunning false, so opening the page shows no toast;
		 * when the stored flag is true, it still starts the service and calls
		 * openNotificationServiceView each time the page is built.
		 */
		private void setupControls() {
			
			checkForFullVersion();

			boolean enabled = getSettingsPreferencesInstances().isEnabled();
		
			setNotifyEnabled( enabled , false );
			
			try {

				// At this point useDefaultVolume still holds its earlier value, false on a new
				// fragment, so the slider shows the stored custom volume; the preference is read
				// into the field two lines below.
				updateVolumeInfo();
				updateSleepIcon();
					
	 			// Set default volume checkbox option
				useDefaultVolume = getSettingsPreferencesInstances().isDefaultVolumeEnabled();

				// Set before the listener is attached below, so this first state does not trigger
				// the listener.
				defaultVolumeCheckBox.setChecked( useDefaultVolume );

				volumeSlider.setEnabled( !useDefaultVolume );

				getUtilityInstance().saveScreenDimention(getActivity());

			}
			catch(Exception e) { 
				e.printStackTrace(); 
			}
			catch(Error error ) { 
				error.printStackTrace(); 
			}

			// Check for full version
			checkForFullVersion();
		
			// Init Controls
			defaultVolumeCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			
				// Order: update the field, enable or disable the slider, save the option, then
				// refresh the slider from the chosen source; the analytics event comes last.
				@Override
				public void onCheckedChanged(final CompoundButton v, final boolean checked) {	
				
					useDefaultVolume = checked;

					// In default mode the slider is disabled, since its value then follows the
					// music stream.
					volumeSlider.setEnabled( !checked );	
		
					getSettingsPreferencesInstances().setDefaultVolumeOption( checked );
				
					updateVolumeInfo();

					AudioManager audioManager = SingletonCommonUtil.getAudioManagerInstance(context);

					if( checked ) {
													
						// In default mode the event value is the current music volume, held in
						// maxVolume. The next updateVolumeInfo call sets maxVolume back to the
						// stream maximum.
						maxVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
					
						tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
								.setAction("Volume").setLabel("Type - Default Volume")
								.setValue(maxVolume).build() );
					}
					else {					

						int notifyVolume = getSettingsPreferencesInstances().getNotificationVolume();
					
						tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
								.setAction("Volume").setLabel("Type - Custom Volume")
								.setValue(notifyVolume).build() );
					}
				}
			});
		
			// In default mode, position changes are not saved, including those set by
			// updateVolumeInfo. In custom mode, each new integer value is saved as the
			// notification volume.
			volumeSlider.setOnPositionChangeListener( new Slider.OnPositionChangeListener() {
			
				@Override
				public void onPositionChanged(final Slider view, final boolean fromUser, final float oldPos, 
								final float newPos, final int oldValue, final int newValue) {  		

					if( !useDefaultVolume ) {									
						logMessage("volume_slider -> Setting custom volume: " + newValue);
			
						getSettingsPreferencesInstances().setNotificationVolume(newValue);
					}
				}
			});

			// for Preview				
			previewFab.setOnClickListener( new View.OnClickListener() {
			
				// Returns early in two cases: in silent mode, and when the notification queue is
				// not empty, so the demo is never added behind pending notifications. Otherwise
				// the test message is spoken or shown at once.
				@Override
				public void onClick( final View v) {				
				
					if( getUtilityInstance().isSilentMode( context ) ) {
								
						SingletonCommonUtil.showToastMessage( context, getString(R.string.toast_silent_mode) );							
						return;
					}
		
					getUtilityInstance().vibrate( context );				

					// A queue size above 0 means notifications are pending; the wait toast is
					// shown instead of the demo.
					int size = getUtilityInstance().getNotificationQueueSize();
				
					if( size > 0 ) {
					
						SingletonCommonUtil.showToastMessage( context , getString(R.string.toast_wait));
						return;
					}

					SingletonCommonUtil.showToastMessage( context , getString(R.string.toast_loading_demo));
					
					// Say or show demo message
					System.out.println("-------------------------- BEFORE SHOW");
					speakOrShowMessage( getString( R.string.Nal_tts_test_message ) );
					System.out.println("-------------------------- AFTER SHOW");


					if( !getSettingsPreferencesInstances().isEnabled() ) {
					
						// While the service is disabled, UPDATE_DEACTIVE_STATUS is posted to
						// handle after 10 s (10 * 1000 ms).
						handle.sendEmptyMessageDelayed(UPDATE_DEACTIVE_STATUS, 10 * 1000);							
					}							
				}			
			});			
				
		
			// for Start/Stop button
			startStopFab.setOnClickListener( new View.OnClickListener() {
			
				// Flips the stored flag; informTtsRunning true makes updatePowerIcon show a toast.
				// The analytics label reads the flag again, so it records the new state.
				@Override
				public void onClick( final View v) {				
			
					getUtilityInstance().vibrate( context );
				
					boolean enabled = getSettingsPreferencesInstances().isEnabled();
					
					setNotifyEnabled( !enabled , true );
		
					tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
								.setAction("Clicked").setLabel("Enable Status: " + getSettingsPreferencesInstances().isEnabled() ).build() );
				}
			});

		// Exit Button
		exitFab.setOnClickListener( new View.OnClickListener() {
		
			// Sends the settings analytics while mainActivity is still set, then finishes the
			// activity and calls restartAppProcess with the application context.
			@Override
			public void onClick(final View v) {

				mainActivity.sendSettingsAnalytics();
			
				mainActivity.finish();					
				getUtilityInstance().restartAppProcess(context, true);					
			}
		});
			
			// Donot disturb button
			dndFab.setOnClickListener( new View.OnClickListener() {
			
				// Opens DonotDisturbView. The icon is not changed here; onResume runs
				// updateSleepIcon when this page is shown again.
				@Override
				public void onClick(final View v) {
				
					getUtilityInstance().vibrate( context );
					logMessage("Sleep timer - clicked");
					startActivity( new Intent( context , DonotDisturbView.class ) );
				
					tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
								.setAction("Clicked").setLabel("DND").build() );
				}			
			});

			fav_page_nav_iv.setOnClickListener( new View.OnClickListener() {
		
				// Posts message 1 after 100 ms, which moves the pager to the Extras page.
				@Override
				public void onClick(final View v) {
			
					mainActivity.handle.sendEmptyMessageDelayed( 1 , 100 );
					
					tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
								.setAction("Clicked").setLabel("Next Page Navigation icon").build() );
				}
			});
		}			
		
		/**
		 * Enable or Disbale notification service based on flag.
		 * 		- True 	- Enable
		 *		- False - Disable
		 */
		private void setNotifyEnabled( final boolean enabled , final boolean informTtsRunning ) {

			// updatePowerIcon runs first, so if startService or stopService throws, the preference
			// and icon are already changed; the exception is only printed.
			try {

				if( enabled ) {

					updatePowerIcon( true , informTtsRunning );						

					// Start notification Listener Service
					getUtilityInstance().startService( context );

					// Runs after startService on every enable, including the call from
					// setupControls when the stored flag is true.
					openNotificationServiceView();
				}
				else {

					updatePowerIcon( false  , informTtsRunning);

					// Stop service
					getUtilityInstance().stopService( context );
										
					// Disabling writes a fixed English text to the task bar, while onCreate uses
					// the label string resources.
					SingletonUtility.notifyToTaskBar( context , "Deactivated!" );
				}
			}
			catch( Exception e ) {

				e.printStackTrace();
			}
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void updatePowerIcon( final boolean enabled, final boolean showToast) {

			if( enabled ) {

				getSettingsPreferencesInstances().setNotificationEnable(true);

				// The SDK_INT check chooses between the two getDrawable calls at run time.
				Drawable drawable = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					? context.getDrawable( R.mipmap.ic_power_on ) 
					: getResources().getDrawable( R.mipmap.ic_power_on  );

				startStopFab.setIcon( drawable , true );

				if( showToast ) {

					SingletonCommonUtil.showToastMessage( context , getString(R.string.label_desc_notification_active) );
				}
			}
			else {
				
				getSettingsPreferencesInstances().setNotificationEnable(false);

				Drawable drawable = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					? context.getDrawable( R.mipmap.ic_power_off ) 
					: getResources().getDrawable( R.mipmap.ic_power_off );

				startStopFab.setIcon( drawable , true );

				if( showToast ) {

					SingletonCommonUtil.showToastMessage( context , getString(R.string.label_inactive) );
				}
			}
		}
	
		
		             
		/**
		 * A null message falls back to the intro string. With the avatar enabled, the text goes to
		 * showVisualNotification; otherwise speakWord speaks it.
		 */
		private void speakOrShowMessage( final String message ) {
			
			String tmpMessage = ( message == null ) ? getString( R.string.NAL_tts_intro ) : message;

			if( getSettingsPreferencesInstances().isShowGirlEnabled() ) {
			
				getUtilityInstance().showVisualNotification( context , tmpMessage , true , false );
			}
			else {

				getUtilityInstance().speakWord( context , tmpMessage , false );
			}
		}


		
		
		/**
		 * Shows the timer-on or timer-off icon according to the stored do-not-disturb flag, and
		 * does nothing when dndFab is null. It calls getActivity, so it must run while the
		 * fragment is attached.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void updateSleepIcon() {

			logMessage("changing sleep status icon");
			
			if( dndFab != null ) {

				if( getSettingsPreferencesInstances().isDonotDisturbEnabled() ) {

					logMessage("changing sleep status icon to ON");

					Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
					? getActivity().getDrawable( R.mipmap.ic_timer_on )
					: getResources().getDrawable( R.mipmap.ic_timer_on );

					dndFab.setIcon( drawable , true );
				}
				else {

					logMessage("changing sleep status icon to OFF");

					Drawable drawable = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					? getActivity().getDrawable( R.mipmap.ic_timer_off )
					: getResources().getDrawable( R.mipmap.ic_timer_off );

					dndFab.setIcon( drawable , true );
				}
			}
		}

        /**
         * Refreshes the sleep icon each time the fragment resumes, such as on return from
         * DonotDisturbView.
         */
        @Override
        public void onResume() {
            super.onResume();

			updateSleepIcon();
	    }

		/**
		 * FragmentStatePagerAdapter destroys the views of pages that leave the retained range;
		 * unregistering here stops such a page from getting events. It runs before onDestroy,
		 * while mainActivity is still set.
		 */
		@Override
		public void onDestroyView() {

			super.onDestroyView();

			mainActivity.unRegisterPageChangeListener( this );

			destroyAdsObject();

		}

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
        
	        cleanObjects();
        }

		/**
         * {@inheritDoc}
         */
        @Override
        protected void cleanObjects() {

			mainActivity = null;

			defaultVolumeCheckBox = null;
			volumeSlider = null;

 			previewFab = null;
			exitFab = null;
			startStopFab = null;

			dndFab = null;

			// Dialog Builder		
			dialogBuilder = null;
        }

		/**
		 * Prefixes each line with HF - under the HomeFragment tag.
		 */
		private static final void logMessage( final String message ) {

			AppLogger.log( "HomeFragment" , "HF - " + message );
	    }
	}


	/**
	 * Page 2: three avatar images. A tap stores that avatar's key and redraws the borders so that
	 * only the stored choice has the wide border.
	 */
	public static class AvatarSelectionFragment extends BaseFragment implements OnPageChangeListener {
	
		private CircleImageView modelAvatarView;

		private CircleImageView readerAvatarView;

		private CircleImageView spikeAvatarView;

		private int defaultBorderWidth;
		private int selectedBorderWidth;
		
		
		/**
		 * Index 2 is this page; every other index releases ads.
		 */
		@Override
        public void onPageChanged(final Object eventObj) {
			
			currentPagePosition = (int) eventObj;
		
			if( currentPagePosition == 2 ) {

				handler.sendEmptyMessageDelayed( 100 , 900 );
				checkForFullVersion();
			}
			else { // Call this method on every tab except current
			
				destroyAdsObject();
			}
		}
		
		@Override
		public void onAttach(final Activity activity) {
		
			super.onAttach(activity);
			if(activity instanceof MainActivity) {
				
				this.activity = (MainActivity) activity;
			}
			// Joins the activity's listener list; onDestroyView leaves it.
			this.activity.registerPageChangeListener(this);		
		}
		
		/**
		 * Looks up the three avatar views before init attaches handlers and draws the first
		 * highlight.
		 */
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle args) {

			context = getActivity().getApplicationContext();

			tracker = SingletonUtility.getTracker( getActivity().getApplication() , "Avatar Selection Screen" );

			view = (ViewGroup) inflater.inflate(R.layout.fragment_more_avatars, container, false);

			fav_page_nav_iv = (ImageView) view.findViewById(R.id.fav_page_nav_iv);

			// Init Controls
			modelAvatarView = (CircleImageView) view.findViewById(R.id.model_avatar);
			readerAvatarView = (CircleImageView) view.findViewById(R.id.reader_avatar);
			spikeAvatarView = (CircleImageView) view.findViewById(R.id.spike_avatar);

			// Init Controls
			init();
		
			return view;
		}		
		
		private final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
			
				super.handleMessage(msg);
			}
		};

		/**
		 * The click handlers are attached inside a try with an empty catch, so a failure stops the
		 * handlers after it; highlightSelectedAvatar runs after the try either way.
		 */
		protected void init() {
		
			checkForFullVersion();
			// Both values pass through getPxFromDpVal. The selected border (9) is three times the
			// default (3) in the same unit.
			defaultBorderWidth = SingletonCommonUtil.getPxFromDpVal( context , 3);
			selectedBorderWidth = SingletonCommonUtil.getPxFromDpVal( context , 9);
				
			try {
				
				// for model selection
				modelAvatarView.setOnClickListener( new android.view.View.OnClickListener() {
				
					@Override
					public void onClick(final View v) {						

						// Stores the key that highlightSelectedAvatar compares against; the three
						// literal keys must be the same in both places.
						getSettingsPreferencesInstances()
							.setVisualizerAvatar( "model_avatar" );

						highlightSelectedAvatar();// For Selected avatar
					}
				});
		
				// for reader selection
				readerAvatarView.setOnClickListener( new android.view.View.OnClickListener() {
		
					@Override
					public void onClick(final View v) {			
				
						getSettingsPreferencesInstances()
							.setVisualizerAvatar( "reader_avatar" );

						highlightSelectedAvatar();// For Selected avatar
					}
				});
		
				// for spike selection
				spikeAvatarView.setOnClickListener( new android.view.View.OnClickListener() {
			
					@Override
					public void onClick(final View v) {			

						getSettingsPreferencesInstances()
							.setVisualizerAvatar( "spike_avatar" );					

						highlightSelectedAvatar();// For Selected avatar
					}
				});				

				fav_page_nav_iv.setOnClickListener( new View.OnClickListener() {
			
					@Override
					public void onClick( final View v ) {
					
						// Message 3 moves the pager to the NotifyApps page, the last one.
						activity.handle.sendEmptyMessageDelayed( 3 , 100 );
					}
				});
			}
			catch(Exception e) { }
			
			highlightSelectedAvatar();// For Selected avatar
		}
		

		/**
		 * Resets all three borders to the default width, then widens the one whose key matches the
		 * stored choice. equals is called on the literal, so a null stored value does not throw; a
		 * null or unknown key leaves all three at the default.
		 */
		private void highlightSelectedAvatar() {

			modelAvatarView.setBorderWidth(defaultBorderWidth);
			readerAvatarView.setBorderWidth(defaultBorderWidth);
			spikeAvatarView.setBorderWidth(defaultBorderWidth);

			String selectedAvatar = getSettingsPreferencesInstances().getVisualizerSelected();
				
			if( "model_avatar".equals( selectedAvatar ) ) {
				
				modelAvatarView.setBorderWidth(selectedBorderWidth);
			}
			else if( "reader_avatar".equals( selectedAvatar ) ) {
				
				readerAvatarView.setBorderWidth(selectedBorderWidth);
			}
			else if( "spike_avatar".equals( selectedAvatar ) ) {
				
				spikeAvatarView.setBorderWidth(selectedBorderWidth);
			}
		}
		
		@Override
		public void onDestroyView() {

			super.onDestroyView();

			// Leaves the listener list so this destroyed page gets no more events.
			activity.unRegisterPageChangeListener( this );

			destroyAdsObject();
		}

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDestroy() {
			super.onDestroy();
			
			cleanObjects();
        }

		/**
         * {@inheritDoc}
         */
        @Override
        protected void cleanObjects() {

			modelAvatarView = null;
			readerAvatarView = null;
			spikeAvatarView = null;
        }
	}


	/**
	 * Page 1: buttons for settings, rating, FAQ, sharing, the ads-free screen and more apps, plus
	 * navigation to page 2.
	 */
	public static class ExtrasFragment extends BaseFragment implements OnPageChangeListener {

               		
		private FloatingActionButton settingsFab, rateMeFab, faqFab;
		private FloatingActionButton shareFab, adsFreeFab, moreAppsFab;

		
		
		@Override
        public void onPageChanged(final Object eventObj) {
			
			currentPagePosition = (int) eventObj;
		
			// Index 1 is this page; on it the free version only logs a message and shows no
			// interstitial.
			if( currentPagePosition == 1 ) {
				
				handler.sendEmptyMessageDelayed( 100 , 900 );
				checkForFullVersion();

				if( !SingletonCommonUtil.isProVersion(context) ) {

					logMessage("onPageChanged - TODO: Not showing interstitial for now. Enable interstitial after fixing compliance");
				}
			}
			else { // Call this method on every tab except current
			
				destroyAdsObject();
			}
		}	
		
		@Override
		public void onAttach(final Activity activity) {
		
			super.onAttach( activity );

			if( activity instanceof MainActivity ) {				
				
				this.activity = (MainActivity) activity;
			}
			this.activity.registerPageChangeListener(this);		
		}

		/**
		 * Inflation and lookups sit in a try with an empty catch; setupControls runs either way,
		 * and its own catch absorbs a NullPointerException from a missing button.
		 */
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle args) {

			context = getActivity().getApplicationContext();

			tracker = SingletonUtility.getTracker( getActivity().getApplication() , "Extras Screen" );

			try {

				view = (ViewGroup) inflater.inflate(R.layout.fragment_extras, container, false);				

				adView = (AdView) view.findViewById(R.id.adView);

				fav_page_nav_iv = (ImageView) view.findViewById(R.id.fav_page_nav_iv);

				settingsFab = (FloatingActionButton)view.findViewById(R.id.settings_fab);
				rateMeFab	= (FloatingActionButton)view.findViewById(R.id.rateme_fab);
				shareFab	= (FloatingActionButton)view.findViewById(R.id.share_fab);

				faqFab 		= (FloatingActionButton)view.findViewById(R.id.faq_fab);
				adsFreeFab	= (FloatingActionButton)view.findViewById(R.id.adsfree_fab);
				moreAppsFab	= (FloatingActionButton)view.findViewById(R.id.more_apps_fab);

			} catch(Exception e) {	} 
						
			setupControls();
		
			return view;
		}		
		
		private final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
			
				super.handleMessage(msg);
			}
		};

		/**
		 * initInterstitialAdMob and checkForFullVersion run before the listeners. All listener
		 * setup shares one try, so a failure stops every listener after it.
		 */
		private void setupControls() {	
		
			// Init controls
				
			initInterstitialAdMob();			// For interstitial ad

			checkForFullVersion();
		
			try {		
			
				// for rateme
				rateMeFab.setOnClickListener( new View.OnClickListener() {
				
					// Yes opens the store page and shows a toast; No calls reportAnIssue. The
					// analytics event is sent when the button is tapped, before any answer.
					@Override
					public void onClick( final View v) {
	
						String message = getString( R.string.are_you_happy_with_our_app );
						String title = getString( R.string.feedback );
						String yesLabel = getString( R.string.yes );
						String noLabel = getString( R.string.no );
	
						SingletonCommonUtil.getDialogPluginInstance()
							.showConfirmDialog( context , message , title , yesLabel , noLabel , new DialogPosNegBtnListener() {
					
							@Override
							public void onButtonClick(final boolean positiveBtnClicked) {
									
								if( positiveBtnClicked ) {						
								
									SingletonCommonUtil.openMarketPage( context );							
									SingletonCommonUtil.showToastMessage( context , getString(R.string.label_opening_market_page));
								}
								else {

									reportAnIssue();
								}
							}
						});
				
						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
								.setAction("Clicked").setLabel("Rate Me").build() );
			
					}
				});
		
		
				// for FAQ
				faqFab.setOnClickListener( new View.OnClickListener() {
				
					@Override
					public void onClick(final View v) {
					
						startActivity( new Intent( context , FaqActivity.class ) );	

						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
								.setAction("Clicked").setLabel("FAQ").build() );
					}
				});
			
				shareFab.setOnClickListener( new View.OnClickListener() {
				
					// Opens the share dialog with the app name and the free-version share text.
					@Override
					public void onClick( final View v ) {				
					
						// Show share options
						SingletonCommonUtil.showShareOptionsDialog( context , 
								getString(R.string.app_name) , 
								getString(R.string.msg_share_link_free) );							

						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
								.setAction("Clicked").setLabel("Share Dialog").build() );
					}
				});
			
				// for ads free
				adsFreeFab.setOnClickListener( new View.OnClickListener() {
				
					// Pro users get a toast and an immediate return, which skips the analytics
					// event at the end. Otherwise the no-internet toast appears only when both
					// isInternetAvailable and isWifiEnabled are false; every other case starts
					// AdsFreeActivity.
					@Override
					public void onClick(final View v) {

						try {

							if( SingletonCommonUtil.isProVersion( context ) ) {

								SingletonCommonUtil.showToastMessage( context , getString(R.string.toast_already_adsfree) );
								logMessage("can not open as it is ads free version");
								return;
							}				
			
							if( !getUtilityInstance().isInternetAvailable( context ) && !getUtilityInstance().isWifiEnabled(context) ) {
			
								SingletonCommonUtil.showToastMessage( context , getString( R.string.info_no_internet ));
							}
							else {
								logMessage("Starting ads free activity...");
							
								Intent intent = new Intent( context , AdsFreeActivity.class );	
							
								startActivity( intent );
							}
						} 
						catch(Exception e) {
							logMessage("### Exception at ads_free_nav_ll opening adsfree page: " + e.getMessage());
						}
					
						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
								.setAction("Clicked").setLabel("Ads Free").build() );
					}					
				});
		
				// More free apps
				moreAppsFab.setOnClickListener( new View.OnClickListener() {
				
					// Checks only isInternetAvailable. Without a connection a toast shows and no
					// event is sent.
					@Override
					public void onClick( final View v ) {
					
						getUtilityInstance().vibrate( context );

						if( !getUtilityInstance().isInternetAvailable( context ) ) {
									
							SingletonCommonUtil.showToastMessage( context , getString( R.string.info_no_internet ));
							return;
						}
				
						if( SingletonCommonUtil.isProVersion(context) ) { 
						
							SingletonCommonUtil.openMarketPageForMoreApps(context);
						}
						else {
					
							SingletonCommonUtil.openMarketPageForMoreApps(context);
						}

						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
								.setAction("Clicked").setLabel("More Free Apps").build() );
					}
				});
		
				// for settings
				settingsFab.setOnClickListener( new View.OnClickListener() {
					
					// Vibrates, then opens NotificationPreferences and records the tap.
					@Override
					public void onClick(final View v) {  		
													
						getUtilityInstance().vibrate( context );
								
						startActivity( new Intent( context , NotificationPreferences.class ) );
			
						tracker.send(new HitBuilders.EventBuilder().setCategory("Extras Screen")
									.setAction("Clicked").setLabel("Settings").build() );
					}
				});
		
			
				fav_page_nav_iv.setOnClickListener( new View.OnClickListener() {
			
					@Override
					public void onClick( final View v ) {
					
						// Message 2 moves the pager to the avatar page.
						activity.handle.sendEmptyMessageDelayed( 2 , 100 );
					}
				});

			} catch(Exception e) { e.printStackTrace(); } catch(Error error) { error.printStackTrace(); }
		}

		@Override
		public void onDestroyView() {

			super.onDestroyView();

			// Leaves the listener list so this destroyed page gets no more events.
			activity.unRegisterPageChangeListener( this );

			destroyAdsObject();
		}

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
			
	        cleanObjects();
        }

		/**
         * {@inheritDoc}
         */
        @Override
        protected void cleanObjects() {

			settingsFab 	= null;
			rateMeFab	= null;
			faqFab 		= null;
			shareFab	= null;
			adsFreeFab	= null;
			moreAppsFab	= null;

        }


        private static final void logMessage(final String message) {

			AppLogger.log("ExtrasFragment", "EF - " + message);
	    }
	}



	/**
	 * Page 3: a notify-from-all-apps checkbox and, when it is off, a list of installed apps shown
	 * through AppsListAdapter. The list loads on a delay: syncNotifyAllStatus queues message 101,
	 * and the handler's case for 101 runs refreshAppsList.
	 */
	public static class NotifyAppsFragment extends BaseFragment implements OnPageChangeListener {
	
		private CheckBox notifyAllCheckBox;

		private TextView infoTextView;
		
		private RecyclerView appsListRecyclerView;
		

		private LayoutInflater layoutInflater;
		private LinearLayoutManager layoutManager;

		private DialogView loadingDialog;

		private AppsListAdapter appsListAdapter;

		private Set<ApplicationInfo> installedApps;		
		
		@Override
        public void onPageChanged(final Object eventObj) {
			
			currentPagePosition = (int) eventObj;
			
			// Each visit to index 3 re-syncs the checkbox and queues a refresh.
			if( currentPagePosition == 3 ) {

				handler.sendEmptyMessageDelayed( 100 , 900 );

				// Check for full version
				checkForFullVersion();

				syncNotifyAllStatus();
			}
			else { // Call this method on every tab except current
		
				destroyAdsObject();
			}
		}
		
		@Override
		public void onAttach(final Activity activity) {
		
			super.onAttach(activity);
		
			if(activity instanceof MainActivity) {
				
				this.activity = (MainActivity) activity;
			}
			
			this.activity.registerPageChangeListener(this);		
		}

		
		private View rootView = null;

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle args) {

			context = getActivity().getApplicationContext();

			this.layoutInflater = inflater;

			tracker = SingletonUtility.getTracker( getActivity().getApplication() , "Notify From Apps Screen" );

			view = (ViewGroup) inflater.inflate(R.layout.fragment_installed_apps , container, false);
			
			// Init Controls
			notifyAllCheckBox = (CheckBox) view.findViewById(R.id.notify_all_apps_cb);

			infoTextView = (TextView) view.findViewById(R.id.installed_app_comment_tv);

			appsListRecyclerView = (RecyclerView) view.findViewById(R.id.apps_list_rv);

			// Initialise Layout manager
			setRecyclerViewLayoutManager();

			// Init Controls
			init();

			return view;
		}	
		

		/**
		 * Replaces the layout manager with a new vertical LinearLayoutManager and scrolls back to
		 * the first fully visible item of the old one. On the first call there is no manager, so
		 * it scrolls to 0.
		 */
		public void setRecyclerViewLayoutManager() {

			int scrollPosition = 0;

			if( appsListRecyclerView.getLayoutManager() != null ) {

				scrollPosition = ((LinearLayoutManager) appsListRecyclerView.getLayoutManager())
									.findFirstCompletelyVisibleItemPosition();
			}

			layoutManager = new LinearLayoutManager(getActivity());
			appsListRecyclerView.setLayoutManager(layoutManager);
			appsListRecyclerView.scrollToPosition(scrollPosition);
		}


		/**
		 * Handler that refreshes the apps list after a delay
		 */
		private final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
			
				super.handleMessage( msg );
					
				// Only 101 is handled; other codes fall through the switch.
				switch(msg.what) {

					case 101: refreshAppsList(); break;
				}
			}
		};

		protected void init() {

			// Init controls
			notifyAllCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(final CompoundButton view, final boolean isChecked) {

					// Stores the choice, then syncNotifyAllStatus re-syncs the box and schedules a
					// refresh of the list.
					getSettingsPreferencesInstances().setAllNotifyStatusEnabled( isChecked );

					syncNotifyAllStatus();

					tracker.send(new HitBuilders.EventBuilder().setCategory("Notify From Apps")
							.setAction("Apps Selection").setLabel("Is notify from all apps: " + isChecked).build() );
				}
			});
		}
		

		/**
		 * Copies the stored flag into the checkbox, opens a loading dialog when the flag is off,
		 * and queues message 101 after 600 ms. Each call queues one more refresh; refreshAppsList
		 * skips the reload once the list has more than one child.
		 */
		private void syncNotifyAllStatus() {

			// Update CheckBox value
			boolean notifyAll = getSettingsPreferencesInstances().isAllNotifyStatusEnabled();	
			if( notifyAllCheckBox != null ) {

				notifyAllCheckBox.setChecked( notifyAll );
			}

			if( !notifyAll ) {
				
				// The reference is kept so refreshAppsList or the load callback can close the
				// dialog.
				loadingDialog = new DialogView().showLoading(getActivity());
			}

			handler.sendEmptyMessageDelayed( 101 , 600 );
		}

		/**
		 * With notify-all on, it hides the list while keeping its space (INVISIBLE) and shows the
		 * select-all hint. Otherwise it shows the list and its hint, and loads installed apps
		 * unless the list already has more than one child view.
		 */
		private void refreshAppsList() {

			boolean newIsAll = getSettingsPreferencesInstances().isAllNotifyStatusEnabled();
			
			if( newIsAll ) {
				
				// Show msg to click select all btn
				appsListRecyclerView.setVisibility(View.INVISIBLE);
				
				infoTextView.setText( R.string.info_select_all_notifications );
			}			
			else {

				appsListRecyclerView.setVisibility(View.VISIBLE);
					
				infoTextView.setText( R.string.info_select_specific_notifications );

				// More than one child view means the list was built earlier, so it is not
				// reloaded; the loading dialog is closed here because no load follows.
				if( appsListRecyclerView.getChildCount() > 1 ) {

					if( loadingDialog != null ) {

						loadingDialog.closeDialog();
					}

					return;
				}

				try {
					
					// Get installed apps list
					installedApps = getUtilityInstance().getInstalledAppsList( context , new LoadingInstalledAppProgressListener() {
					
						@Override
						public void onProgress( final int index , final ApplicationInfo applicationInfo ) {}

						@Override
						public void onCompleted() {

							activity.runOnUiThread(new Runnable(){
					
								public void run() {									
									// Shows the set from the field and then closes the dialog
									// opened by syncNotifyAllStatus, if there is one.
									showInstalledAppsList( installedApps );

									if( loadingDialog != null ) {

										loadingDialog.closeDialog();
									}
								}
							});
						}
					});
				}
				catch( Exception | Error x ) {}
			}
		}
		
	
		/**
		 * Builds a new adapter over the given set on each call and attaches it to the list; a
		 * failure while attaching is only logged.
		 */
		private void showInstalledAppsList(final Set<ApplicationInfo> installedApps) {

			// Initialise Adapter object
			appsListAdapter = new AppsListAdapter( getActivity() , installedApps , new OnClickViewListener() {
					
					@Override
					public void onClick( final Object object ) {
					}
			});

			try {
			appsListRecyclerView.setAdapter( appsListAdapter );
			}
			catch(Exception e) {
logMessage("showInstalledAppsList() - ### Exception: " + e.getMessage() );
			}
		}
		

		@Override
		public void onDestroyView() {
			
			super.onDestroyView();
			
			// Leaves the listener list so this destroyed page gets no more events.
			activity.unRegisterPageChangeListener(this);
			
			destroyAdsObject();
		}
		
		/**
         * {@inheritDoc}
         */
        @Override
        public void onDestroy() {
			
			super.onDestroy();

			cleanObjects();
        }

		/**
         * {@inheritDoc}
         */
        @Override
        protected void cleanObjects() {

			if( installedApps != null ) {

				installedApps.clear();
			}

			if( appsListAdapter != null ) {

				appsListAdapter.clearData();
			}

			notifyAllCheckBox = null;
			
			infoTextView = null;
			
			layoutInflater = null;
			rootView = null;

			loadingDialog = null;

			appsListRecyclerView = null;
			
			layoutManager = null;
			appsListAdapter = null;

			installedApps = null;
        }

        /**
         * Prefixes each line with NAF - under the NotifyAppsFragment tag.
         */
        private static final void logMessage(final String message) {

			AppLogger.log( "NotifyAppsFragment" , "NAF - " + message );
	    }
	}

}
