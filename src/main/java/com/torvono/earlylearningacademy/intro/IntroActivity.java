package com.torvono.earlylearningacademy.intro;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adobe.mobile.Config;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.Calendar;
import java.util.EnumSet;

/**
 * Intro/Splash Activity that gets launched when the app starts
 *
 */
public class IntroActivity extends GenericActivity implements NetworkStatusBroadcastReceiver.NetworkStatusObserver,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		APIInitListener {
	private static String TAG = IntroActivity.class.getSimpleName();

	/**
	 * View where the Intro Movie will be displayed
	 */
	private VideoView launcherVideoView;

	/**
	 * Image display to let people know they can skip the video
	 */
	private ImageView dummySkipVideo;
	
	/**
	 * Listener for a user to click to skip a video and enter the real app
	 */
	private View skipVideoHotspot;

	private View placeholderView;

	/**
	 * Set once the intro video has played to the end. If login succeeds after that,
	 * onInitLoginSuccess enters the app straight away.
	 */
	private boolean mIsVideoDone;
	/**
	 * Set by setSkipOption(true). onCompletion only enters the app if this is already true, so
	 * whichever of video end and login success comes second does the navigation.
	 */
	private boolean mReadyToNavigate;

	/**
	 * Changes the intro video on the basis of orientation. In case if the
	 * orientation is portrait, it uses a 9:16 dimension(90 degree rotated).
	 */
	private void playIntroVideo() {
		// Ensure that this activity is not in the process of
		// finishing when we show the video
		if (!isFinishing()) {
			// fix 9:16 issue with rotation
			int videoResId = (Utils.isTablet(this) || !getResources().getBoolean(R.bool.preferred_orientation_enabled)) ? R.raw.splash_video_960_notm_land
					: R.raw.splash_video_960_notm_port;
			// build the URI of the raw video resource
			String uriPath = "android.resource://" + getPackageName() + "/" + videoResId;

			launcherVideoView.setOnCompletionListener(this);
			launcherVideoView.setVideoURI(Uri.parse(uriPath));

			// The solid background covers the video surface until onPrepared makes it transparent,
			// which hides the black surface before the first frame.
			launcherVideoView.setBackgroundColor(getResources().getColor(R.color.intro_background));

			// Initialize the first frame OnPreparedListener
			launcherVideoView.setOnPreparedListener(this);
			// On a playback error, onError treats the video as over.
			launcherVideoView.setOnErrorListener(this);
		}
	}

	/**
	 * enable/disable access to the skip video option
	 * 
	 * @param enabled
	 */
	private void setSkipOption(boolean enabled) {
		Logger.d(TAG, "--IntroActivity - setSkipOption() enabled: " + enabled);

		if (enabled) {
			mReadyToNavigate = true;
			if (this.getResources().getBoolean(R.bool.show_skip_button)) {
				dummySkipVideo.setVisibility(View.VISIBLE);
			}
			skipVideoHotspot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// This path and onCompletion are the two places where the intro hands off to
					// the app.
					NavigationHelper.enterApplication(IntroActivity.this);
				}
			});
		} else {
			skipVideoHotspot.setOnClickListener(null);
			dummySkipVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * handle network status changes, giving option to continue immediately if
	 * the API is already set
	 * 
	 * @param heardFromNetwork
	 */
	@Override
	public void notifyConnectionChange(boolean heardFromNetwork) {
		//  we got a network change
		//check to see if the API is set and if so,
		//go ahead and let the user skip the video
		if (APIController.getInstance().isAPIset()) {
			// Skipping is offered only once the API is already set. Otherwise the init callbacks
			// enable it later.
			setSkipOption(true);
		}
		
		//pass to parent class
		super.notifyConnectionChange(heardFromNetwork);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The orientation is applied before setContentView, so the layout is inflated for the
		// chosen orientation.
		if (getResources().getBoolean(R.bool.preferred_orientation_enabled)) {
			setPreferredOrientation();
		}

		// Initialize Adobe analytics.
		Config.setContext(this.getApplicationContext());
		Config.setDebugLogging(false);

		setContentView(R.layout.intro_activity);
		
		launcherVideoView = (VideoView) this.findViewById(R.id.launcherVideoView);
		skipVideoHotspot = this.findViewById(R.id.skipVideoHotspot);
		//find the placeholder view
		placeholderView = this.findViewById(R.id.placeholderView);
		dummySkipVideo = (ImageView) this.findViewById(R.id.skipVideo);
		
		//setup the copyright information
		TextView copyTextView = (TextView)this.findViewById(R.id.copyright);
		//set the text with the current year
		copyTextView.setText(String.format(getString(R.string.copyright), Calendar.getInstance().get(Calendar.YEAR)));

		playIntroVideo();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "--IntroActivity - onResume()");
		
		// Skipping stays off until the enumerate request below reports back through the init
		// callbacks.
		setSkipOption(false);
		AnalyticsController.PAGE_AREA = "non-member";
		//notify our analytics
		Event event = new Event("native intro::native intro::native intro::native intro animation");
		AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE,
				AnalyticsController.AnalyticsType.LEGACY));
		
		//fire our login ping
		APIInitHelper apiInitHelper = new APIInitHelper(this, this);
		apiInitHelper.requestEnumerate();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Playback follows window focus: it starts when focus is gained and pauses when focus is
		// lost, for example behind a dialog.
		if (launcherVideoView != null && hasFocus) {
			launcherVideoView.start();
		} else if (launcherVideoView != null && !hasFocus) {
			launcherVideoView.pause();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.e(TAG, String.format("Error(%d,%d", what, extra));
		// Returning true tells MediaPlayer the error was handled, so no error dialog is shown. A
		// video that cannot play is over: loading it again would only fail again, so the app is
		// entered as at the video's end.
		onCompletion(mp);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seeking to 1 ms makes the player render a first frame before start() is called.
		mp.seekTo(1);

		// Wait 150 ms then switch background to transparent to show the movie
		// and remove any flicker
		new Handler().postDelayed(new Runnable() {
			public void run() {
				launcherVideoView.setBackgroundColor(Color.TRANSPARENT);

			}
		}, 150);

		// hide the placeholder once the movie is showing
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// This runs 600 ms after prepare, 450 ms after the background turns transparent,
				// so the movie is already visible when the placeholder goes away.
				placeholderView.setVisibility(View.INVISIBLE);
			}
		}, 600); 
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mIsVideoDone = true;
		
		Logger.d(TAG, "--IntroActivity - Video: onCompletion");
		if (mReadyToNavigate) {
			NavigationHelper.enterApplication(this);
		}
	}

	@Override
	public boolean tryReLogin() {
		return true;
	}

	@Override
	public boolean isEnterApplication() {
		// Entering the app is done here by onCompletion, the skip hotspot and onInitLoginSuccess.
		return false;
	}

	@Override
	public void onInitLoginError() {
		//enable the skip button if we got an error 
		//since there's no active session
		setSkipOption(true);
	}

	@Override
	public void onInitLoginSuccess() {
		//enable the skip button and enter the application once the video is done
		setSkipOption(true);
		if (mIsVideoDone) {
			NavigationHelper.enterApplication(this);
		}
	}

	@Override
	public void onInitSuccess() {
		// nothing to do on initialization success
	}

	@Override
	public void onInitError(String errorCode) {
		Logger.e(TAG, "IntroActivity InitError: " + errorCode);
		//let the base activity handle the error
		handleError(errorCode);
	}
}
