/*
 * Plays one theater movie in a VideoView with play, pause, skip, seek and full-screen controls and
 * a sliding lyrics panel, and reports the viewing to an activity controller. The movie comes
 * either from a url in the fragment arguments or, when that url is empty, from a JSON movie
 * description fetched by content id, whose lyrics then drive the panel. onCreateView wires the
 * controls and then reaches initVideoPlayer, directly or through volleySuccess, which starts
 * tracking, sets the video path and starts a 100 ms polling loop. The loop moves the seek bar,
 * syncs the play toggle and picks the current lyric line until onDestroy stops it. Pause and
 * resume save and restore the playback position, and full screen resizes the shell's layouts while
 * collapsing the navigation.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.CustomButton;
import com.torvono.earlylearningacademy.gui.CustomToggleButton;
import com.torvono.earlylearningacademy.gui.SlidingUpPanelLayout;
import com.torvono.earlylearningacademy.learningPath.LearningPathActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ShoppingTheaterMoviePlayerFragment extends GenericFragment implements MediaPlayer.OnCompletionListener, CalleRelApplication.BackgroundListener {
	/**
	 * Skip step for the back and forward buttons, in milliseconds, matching the units of VideoView
	 * positions.
	 */
	private final int SKIP_DURATION = 10000; //10 seconds
	private final static String TAG = ShoppingTheaterMoviePlayerFragment.class.getName();
	/**
	 * True only while the user is dragging the seek bar, so progress changes set by the polling
	 * loop do not seek the video.
	 */
	private boolean shouldUpdateVideoPosition;
	private VideoView videoPlayer;
	private String movieUrl;
	private String[] blackListedFileTypes = {"f4v"};
    /**
     * Set when the app goes to the background; while true, onPrepared does not start playback on
     * its own, and pressing play clears it.
     */
    private boolean isPlayPressRequired = false;
	private String movieId;

    private String groupId;
	private String pathId;
	private String lessonId;

    private String fullLyrics;

	/** should the view be full screen */
	private boolean startFullScreen;
	
	/** the location of the seek bar progress between screen steps */
	private int stopPosition;
    /**
     * Position in milliseconds that the seek bar shows and the skip buttons step from while the
     * video is not playing.
     */
    private int seekToPosition;

    private LinearLayout dragHandle;
	private FrameLayout lyricsContainer;
	private TextView lyricSingleLineDisplay;
	private TextView fullLyricsDisplay;
	private ToggleButton closeButton;
	private CustomButton allVideosButton;
	private CustomButton videoControlBack;
	private CustomToggleButton videoControlPlay;
	private CustomButton videoControlForward;
	private CustomToggleButton lyricsButton;
	private SeekBar progressBar;
	private LinearLayout controlsFrame;
	private ABCImageView fullScreenButton;
	private SlidingUpPanelLayout slidingUpPanelLayout;
	
	/**
	 * Read from the arguments; when true the controls row is hidden and the panel layout gets a
	 * weight of 10.
	 */
	private boolean hideControls;

	private boolean isFullscreen;

    /** The length of the movie */
    private int movieDuration;

	Handler mHandler = new Handler();

    /** Controller that starts, ends and cancels this activity */
    private ABCActivityController mABCActivityController;

    /** params passed to the activity controller */
    private ABCActivityController.Params params;

    /** the last nav area: "path" when coming from the learning path, otherwise "" */
    private String lastArea;

    /**
     * True on onDestroy. All sorts of things still happen on destroy after that.
     * So we need to prevent some functions from being executed on destroy.
     */
    private boolean isDestroy;


    public static final int FULLSCREEN_MOVIE = 1;

	/**
	 * Movie description parsed from the JSON response; stays null when the movie is opened by url,
	 * and lyrics are shown only when it is set.
	 */
	private ShoppingTheaterMoviePlayerFragmentDTO shoppingTheaterDTO;
	
    /**
	 * Update the seek bar at an interval, and change the lyric display accordingly.
	 */
	Runnable mUpdateSeekBarRunnable = new Runnable() {
		@Override
		public void run() {
            // Set on every tick because movieDuration is only known after onPrepared; before that
            // the maximum is 0.
            progressBar.setMax(movieDuration);
            if(videoPlayer.isPlaying()){
                progressBar.setProgress(videoPlayer.getCurrentPosition());
                // Positions are in milliseconds and lyric times in seconds, so 12500 ms becomes 12
                // by integer division and selects the line whose range covers 12.
                currentLyricsLine(videoPlayer.getCurrentPosition() / 1000);	
            }else{
                progressBar.setProgress(seekToPosition);
                currentLyricsLine(seekToPosition / 1000);
            }
            //Make sure to call updateSeekBar() again so everything stays current.
            updateSeekBar();
            // Keeps the play toggle in step with the player, including after completion or a pause
            // made elsewhere.
            videoControlPlay.setChecked(videoPlayer.isPlaying());
		}
	};

	
	/**
	 * Init the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mABCActivityController = new ABCActivityController();

		Bundle extras = getArguments();
		movieUrl = extras.getString("url", "");
		movieId = extras.getString("movieId", "");
		groupId = extras.getString("groupId", "");
        pathId = extras.getString("pathid", "");
        lessonId = extras.getString("lessonid", "");
		
		startFullScreen = extras.getBoolean("startFullScreen", false);
		hideControls = extras.getBoolean("hideControls", false);

        lastArea = "";

        // Registers for app foreground and background events, which end up in onBecameForeground
        // and onBecameBackground; onDestroy removes the registration.
        CalleRelApplication.getInstance().addBackgroundListener(this);
	}
	
	/**
	 * Restores the video at the position where it was left, paused.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Seeks to the saved position, then start() directly followed by pause() leaves the video
		// paused there instead of playing; the polling loop is restarted because onPause removed
		// it.
		if(stopPosition >= 0){
            videoPlayer.setVisibility(View.VISIBLE);
			videoPlayer.seekTo(stopPosition);
            videoPlayer.start();
            videoPlayer.pause();
			updateSeekBar();
		}
	}
	
	/**
	 * Save the state of the seek position upon pausing.
	 */
	@Override
	public void onPause(){
		super.onPause();
		if(videoPlayer != null){
			// Stops the polling loop while paused; onResume posts it again.
			videoPlayer.removeCallbacks(mUpdateSeekBarRunnable);
			videoPlayer.pause();

            // Once the activity is completed, onCompletion has already reset the positions to 0,
            // so the player's position is not copied back here.
            if(!mABCActivityController.isActivityCompleted()){
                //We might be finished with the activity already, if that's the case this is all 0
                //(we stopped the movie player).
                stopPosition = videoPlayer.getCurrentPosition();
                seekToPosition = stopPosition;
            }
		}
	}
	
	@Override
	protected void configureAnalytics() {
		super.configureAnalytics(mPreviousPageArea);

        // One event carrying the movie id as content id is copied once for each analytics type.
        Event event = new Event("native member::native shop plaza::native theater::native theater video");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        event.setCId(movieId);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}
	
	/**
	 * The onCreateView for this fragment, all the work is done here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.shopping_theater_movie_player_fragment, container, false);

		slidingUpPanelLayout = (SlidingUpPanelLayout) root.findViewById(R.id.slidingUpPanelLayout);
		slidingUpPanelLayout.setPanelHeight((int) this.getResources().getDimension(R.dimen.theater_handle_height));
		slidingUpPanelLayout.setIsTransparent(true);
		slidingUpPanelLayout.setDragView(root.findViewById(R.id.dragHandle));
		slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				
			}
			
			@Override
			public void onPanelCollapsed(View panel) {
				closeButton.setChecked(false);
				
			}
			
			@Override
			public void onPanelExpanded(View panel) {
				closeButton.setChecked(true);
			}
			
			@Override
			public void onPanelAnchored(View panel) {
				
			}
		});
		
		controlsFrame = (LinearLayout) root.findViewById(R.id.controlsFrame);
		
		if(hideControls){
			
			controlsFrame.setVisibility(View.GONE);
			
			// Keeps the panel's width and height and gives it a layout weight of 10 in its parent
			// LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slidingUpPanelLayout.getLayoutParams();
            slidingUpPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    params.width,
                    params.height,
                    10));
		}
		
		//Get all the View elements.
		videoPlayer = (VideoView) root.findViewById(R.id.videoPlayer);
		lyricsContainer = (FrameLayout) root.findViewById(R.id.lyricsContainer);
		dragHandle = (LinearLayout) root.findViewById(R.id.dragHandle);
		progressBar = (SeekBar) root.findViewById(R.id.progressBar);
		lyricSingleLineDisplay = (TextView) root.findViewById(R.id.lyricSingleLineDisplay);
		fullLyricsDisplay = (TextView) root.findViewById(R.id.fullLyricsDisplay);
		
		//closes or expands the sliding up panel
		closeButton = (ToggleButton) root.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(closeButton.isChecked()){
					slidingUpPanelLayout.expandPane();
				}else{
					slidingUpPanelLayout.collapsePane();
				}
				
			}
		});
		
		allVideosButton = (CustomButton) root.findViewById(R.id.allVideosButton);
		allVideosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fragMan = getActivity().getSupportFragmentManager();
				if(fragMan != null){
					// Pops one back stack entry when there is more than one before replacing the
					// content with the theater list.
					if(fragMan.getBackStackEntryCount() > 1){
						fragMan.popBackStackImmediate();
					}
					((GenericShellActivity)getActivity()).fragReplaceContentFragment(new ShoppingTheaterFragment());
				}
				
			}
		});
		
		videoControlBack = (CustomButton) root.findViewById(R.id.videoControlBack);
		videoControlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // While playing, seeks 10 seconds back from the player's own position; while
                // paused, steps seekToPosition back and clamps at 0, so 25000 becomes 15000 and
                // 4000 becomes 0, then start() and pause() show the new spot without playing.
                if(videoPlayer.isPlaying()){
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() - SKIP_DURATION);
                }
                else {
                    seekToPosition = seekToPosition - SKIP_DURATION > 0 ? seekToPosition - SKIP_DURATION : 0;
                    videoPlayer.seekTo(seekToPosition);
                    videoPlayer.start();
                    videoPlayer.pause();
                }
			}
		});
		
		videoControlPlay = (CustomToggleButton) root.findViewById(R.id.videoControlPlay);
		videoControlPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle is already flipped when the click arrives, so checked means play was
				// requested; pausing records the position for the paused seek bar and the skip
				// buttons.
				if(videoControlPlay.isChecked()){
					isPlayPressRequired = false;
					videoPlayer.start();
				}else{
					videoPlayer.pause();
                    seekToPosition = videoPlayer.getCurrentPosition();
				}
			}
		});
		
		videoControlForward = (CustomButton) root.findViewById(R.id.videoControlForward);
		videoControlForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(videoPlayer.isPlaying()){
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() + SKIP_DURATION);
                }
                else {

                    // When paused, steps forward and clamps at movieDuration: with a 60000 ms
                    // movie, 55000 becomes 60000 rather than 65000.
                    seekToPosition = seekToPosition + SKIP_DURATION <= movieDuration ? seekToPosition + SKIP_DURATION : movieDuration;
                    videoPlayer.seekTo(seekToPosition);
                    videoPlayer.start();
                    videoPlayer.pause();
                }
			}
		});
		
		lyricsButton = (CustomToggleButton) root.findViewById(R.id.lyricsButton);
		lyricsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(slidingUpPanelLayout.isPaneVisible()){
					slidingUpPanelLayout.hidePane();
				}else{
					slidingUpPanelLayout.showPane();
				}
			}
		});
		
		fullScreenButton = (ABCImageView) root.findViewById(R.id.fullScreenButton);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreenButton();
			}
		});
		DisplayHelper.getInstance().setScaledMargin(10, 0, 0, 0, fullScreenButton);
		
		// Without a url the movie is described by the server: a GET for the movie JSON by content
		// id shows the loading screen, and the fragment itself is passed as the error listener.
		if(Utils.isEmpty(movieUrl)){
			//Use the cid to retrieve the JSON
			RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
			String theaterMovieURL = Config.getInstance().constructUrl("/html5/abc/sitemap/movie?cid=" + movieId + "&type=json");
			if(getActivity() != null){
				((GenericActivity) getActivity()).showLoadingScreen();
			}
			// Request the movie JSON from the provided URL.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest
			(Request.Method.GET, theaterMovieURL, null, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					volleySuccess(response);
				}
			}, this);

			queue.add(jsObjRequest);
		}else{
			// A url without a scheme separator is taken as relative and built into a full url
			// before playing.
			if(movieUrl.contains("://") == false){
				//relative url, need to construct full one
				movieUrl = Config.getInstance().constructUrl(movieUrl);
			}
			initVideoPlayer(movieUrl);
		}

		
		return root;
	}
	
	/**
	 * Triggered on destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

        isDestroy = true;
        // Cancels the tracked activity; onCompletion calls endABCActivity instead when the movie
        // finishes first.
        mABCActivityController.cancelABCActivity();

		CalleRelApplication.get().removeBackgroundListener(this);

		videoPlayer.destroyDrawingCache();
	}
	
	/**
	 * Loads up and starts the video.
	 * @param url - the url of the video
	 */
	private void initVideoPlayer(String url){
		// The last area is "path" when hosted by the learning path activity or when the
		// controller's last area is "learning_path", and empty otherwise.
		lastArea = (getActivity() instanceof LearningPathActivity )||
                "learning_path".equals(ABCActivityController.getCurrentActivityLastArea()) ?
                          "path" : "";

        params = new ABCActivityController.Params();
        params.cId = movieId;
        params.groupId = groupId;
        params.pathId = pathId;
        params.lessonId = lessonId;
        params.lastarea = lastArea;
        params.trackEvent = true;

        // Tracking starts each time a movie is loaded, with the ids taken from the arguments.
        mABCActivityController.startABCActivity(params);

		//add an .mp4 extension when the url has none
		String fileType = Utils.getFileTypeFromFilePath(url);
		// Local copy shadowing the field; the field keeps the url as passed in.
		String movieUrl = null;
		// When no file type is found, ".mp4" is appended; a type listed in blackListedFileTypes,
		// compared ignoring case, such as "f4v", has its extension renamed to mp4.
		if(Utils.isEmpty(fileType)){
			movieUrl = url + ".mp4";
		}else{
			movieUrl = url;
		}
		//changing the file type to mp4 when the current movie url will not play as is
		for (String movieType : blackListedFileTypes) {
			if(movieType.equalsIgnoreCase(fileType)){
				movieUrl = Utils.renameFileExtension(movieUrl, "mp4");
			}
		}
		
		videoPlayer.setVideoPath(movieUrl);
		videoPlayer.setOnCompletionListener(this);
        videoPlayer.setVisibility(View.VISIBLE);

        // Cleared before updateSeekBar, which posts nothing while isDestroy is true.
        isDestroy = false;
		shouldUpdateVideoPosition = false;
		updateSeekBar();

		//Hide the lyrics when there is no movie data.
		if (shoppingTheaterDTO == null) {
			lyricsContainer.setVisibility(View.GONE);
			lyricsButton.setVisibility(View.GONE);
			// The all-videos button stays visible only when the controller's last area is
			// "theater".
			if (!"theater".equals(ABCActivityController.getCurrentActivityLastArea())) {
				allVideosButton.setVisibility(View.GONE);
			}
		}

		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.d(TAG, "Error " + what);
				// Returning false leaves the error unhandled, so the player goes on to call
				// onCompletion.
				return false;
			}
		});
		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				shouldUpdateVideoPosition = false;
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				shouldUpdateVideoPosition = true;
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seeks only during a user drag, and starts playback if the player was paused.
				if(shouldUpdateVideoPosition){
					videoPlayer.seekTo(progress);
                    if(!videoPlayer.isPlaying()){
                        videoPlayer.start();
                    }
				}
			}
		});
		
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
                // Starts playback as soon as the video is ready unless the app went to the
                // background meanwhile; the duration is stored for the seek bar and for clamping
                // forward skips.
                if(!isPlayPressRequired)
			    {
                    videoPlayer.start();
                }
                movieDuration = videoPlayer.getDuration();
			}
		});
		
		//Go full screen right away when requested, once the fragment's view is in its place: this
		//can run in onCreateView, before getView() has it
		if (startFullScreen) {
			videoPlayer.post(new Runnable() {
				@Override
				public void run() {
					fullScreenButton();
				}
			});
		}
		
	}
	
	/**
	 * Triggered when the volley request returns successfully. 
	 * @param response - JSON for the theater movie content
	 */
	protected void volleySuccess(JSONObject response) {
		// A response that arrives after the fragment has left its activity is ignored.
		if(getActivity() != null){
			Gson gson = new Gson();
			shoppingTheaterDTO = gson.fromJson(response.toString(), ShoppingTheaterMoviePlayerFragmentDTO.class);
			
			((GenericActivity) getActivity()).hideLoadingScreen();
			initVideoPlayer(shoppingTheaterDTO.videoURL);
			
			//Go through the lyrics and build the whole thing, set it to the fullLyricsDisplay
			StringBuilder stringBuilder = new StringBuilder();
			// Lyric lines are joined with "<br>" after each one, except lines that are "<br>"
			// themselves: "Hi", "<br>", "Bye" becomes "Hi<br><br>Bye<br>".
			int lyricsLineNumber = shoppingTheaterDTO.lyrics.length;
			if(lyricsLineNumber > 0){
				lyricsContainer.setVisibility(View.VISIBLE);
				lyricsButton.setVisibility(View.VISIBLE);
				for(int i = 0; i < lyricsLineNumber; i++) {
					stringBuilder.append(shoppingTheaterDTO.lyrics[i].line);
					if(!shoppingTheaterDTO.lyrics[i].line.equalsIgnoreCase("<br>")) {
						stringBuilder.append("<br>");
					}
				}
				fullLyricsDisplay.setText(Html.fromHtml(stringBuilder.toString()));
			} else {
				lyricsContainer.setVisibility(View.GONE);
				// The lyrics button becomes INVISIBLE rather than GONE, so it keeps its space in
				// the layout.
				lyricsButton.setVisibility(View.INVISIBLE);
				if (getActivity() instanceof LearningPathActivity) {
					allVideosButton.setVisibility(View.GONE);
				}
				
			}
		}
	}

	
	/**
	 * Keeps updating the position of the seek bar almost always.
	 */
	public void updateSeekBar() {
        // Only posts the next tick; the runnable calls back here, which forms the polling loop.
        if(!isDestroy) {
            videoPlayer.postDelayed(mUpdateSeekBarRunnable, 100);
        }
	}
	
	/**
	 * Shows the lyric line whose time range contains the given time in the single line display.
	 * @param time - the movie's position in seconds
	 */
	public void currentLyricsLine(float time){
		if(shoppingTheaterDTO != null){
			int lyricsLineLength = shoppingTheaterDTO.lyrics.length;
			if(lyricsLineLength > 0){
				// The first line whose inclusive start to end range holds the time wins; when none
				// matches, the single line display keeps its previous text.
				for(int i = 0; i < lyricsLineLength ; i++){
					if(time <= shoppingTheaterDTO.lyrics[i].endTime && time >= shoppingTheaterDTO.lyrics[i].startTime){
						lyricSingleLineDisplay.setText(Html.fromHtml(shoppingTheaterDTO.lyrics[i].line));
						return;
					}
				}
			}
		}
		
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
        // Leaves full screen first so the shell's layouts and navigation are restored before the
        // video is hidden.
        if(isFullscreen){
            fullScreenButton();
        }

        // Ends the activity only once, since completion can come again after a replay.
        if(!mABCActivityController.isActivityCompleted()){
            mABCActivityController.endABCActivity();
        }

        videoPlayer.removeCallbacks(mUpdateSeekBarRunnable);

        // Resetting both positions makes onResume and the paused controls start over from the
        // beginning.
        stopPosition = 0;
        seekToPosition = 0;
        videoPlayer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Layout sizes saved the first time full screen is entered and reused on every exit, so
	 * repeated toggles restore the original sizes.
	 */
	Point previousParams = null;
	Point previousContentWrapperParams = null;
	Point previousShellContainerParams = null;
	Point previousDrawerLayoutParams = null;
	
	/**
	 * Width of the navigation menu measured before it collapses; used as the target width when it
	 * expands again.
	 */
	int navWidth = 0;

	/** Full screen button was pressed */
	private void fullScreenButton() {
		// Works on the layout params objects themselves, so the size changes apply to the views
		// that own them.
		final ViewGroup.LayoutParams params = getView().getLayoutParams();
		final ViewGroup.LayoutParams contentWrapperParams = getActivity().findViewById(R.id.contentWrapper).getLayoutParams();
		final ViewGroup.LayoutParams shellContainerParams = getActivity().findViewById(R.id.shellContainer).getLayoutParams();
		final ViewGroup.LayoutParams drawerLayoutParams = getActivity().findViewById(R.id.drawerLayout).getLayoutParams();
		
		final ABCNavigation navigation = ((GenericShellActivity) getActivity()).getNavigation();
		
		if(!isFullscreen){
			Animation.AnimationListener listener = new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
                    DisplayMetrics dm = CalleRelApplication.getInstance().getResources().getDisplayMetrics();
                    // Sizes are only set once the navigation has finished collapsing, and all four
                    // layouts take the display's full pixel size.
                    drawerLayoutParams.width = contentWrapperParams.width = shellContainerParams.width = params.width = dm.widthPixels;
                    drawerLayoutParams.height = contentWrapperParams.height = shellContainerParams.height = params.height = dm.heightPixels;
				}
			};

			// Saved only while nothing is stored yet, so the sizes from before the first full
			// screen are kept.
			if(previousParams == null){
            	previousParams = new Point(params.width, params.height);
            	previousContentWrapperParams = new Point(contentWrapperParams.width, contentWrapperParams.height);
            	previousShellContainerParams = new Point(shellContainerParams.width, shellContainerParams.height);
            	previousDrawerLayoutParams = new Point(drawerLayoutParams.width, drawerLayoutParams.height);
        	}

			navWidth = ((GenericShellActivity) getActivity()).getNavigation().findViewById(R.id.menuWrapper).getWidth();
			navigation.disableEllipsesInNav();
			Utils.collapse((View)navigation.getParent(), Utils.AnimationDirection.HORIZONTAL, listener);
			
			fullScreenButton.setImageResource(R.drawable.theater_fullscreen_on);
		}else{
			// Restores sizes at once, then widens the navigation from 0 back to navWidth and
			// enables its ellipses again when that animation ends.
			params.width = previousParams.x;
			params.height = previousParams.y;
			contentWrapperParams.width = previousContentWrapperParams.x;
			contentWrapperParams.height = previousContentWrapperParams.y;
			shellContainerParams.width = previousShellContainerParams.x;
			shellContainerParams.height = previousShellContainerParams.y;
			drawerLayoutParams.width = previousDrawerLayoutParams.x;
			drawerLayoutParams.height = previousDrawerLayoutParams.y;
			
			Utils.expand((View)navigation.getParent(), 0, navWidth, Utils.AnimationDirection.HORIZONTAL, new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					navigation.enableEllipsesInNav();
				}
			});
			
			fullScreenButton.setImageResource(R.drawable.theater_fullscreen_off);
		}
		
		// Flipped after both branches; leaving full screen relies on previousParams, which the
		// first entry always sets.
		isFullscreen = !isFullscreen;
		
	}

    @Override
    public void onBecameForeground() {

    }

    @Override
    public void onBecameBackground() {
        // Stops the next onPrepared from starting playback while the app is in the background.
        isPlayPressRequired = true;
    }
}
