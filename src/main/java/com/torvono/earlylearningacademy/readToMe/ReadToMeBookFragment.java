/*
 * Plays a read-along book animation from a JSON config URL. The config is fetched with Volley and
 * mapped to a DTO, and the fragment then starts the video and loads the foreground, play, pause
 * and slider bitmaps. The foreground bitmap's response sets ratioWidth and ratioHeight, which
 * setSeekBar and the thumb response multiply into pixel sizes and margins for the toggle button
 * and seek bar. A 100 ms polling loop copies the video position into the seek bar, and the seek
 * bar's listener seeks the video only while the thumb is dragged. ABCActivityController is started
 * once the config arrives, ended when the video completes and cancelled in onDestroy.
 */
package com.torvono.earlylearningacademy.readToMe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.learningPath.LearningPathActivity;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ReadToMeBookFragment extends GenericFragment implements MediaPlayer.OnCompletionListener {
	private final static String TAG = ReadToMeBookFragment.class.getName();

	private final static String PARAM_URL = "url";
	private static final String PARAM_PATH_ID = "pathId";
	private static final String PARAM_LESSON_ID = "lessonId";
	
	/**
	 * After onCreate this holds only the part of the "cid" query value before the first comma.
	 */
	private String cid;

	private VideoView videoView;
	private NetworkImageView foregroundImage;
	private ToggleButton playButton;
	private SeekBar seekBar;

	private String url;
	/**
	 * Set to "0" when the "cid" value has no comma.
	 */
	private String groupId;
	private String pathId;
	private String lessonId;
	
	/**
	 * Stay 0 until the foreground bitmap arrives, and the play-button response uses a positive
	 * ratioWidth as the sign that they are ready.
	 */
	private double ratioWidth;
	private double ratioHeight;

	/**
	 * Each stays null until its own image request answers.
	 */
	private Bitmap play;
	private Bitmap pause;
	private ImageLoader imageLoader;

	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so the poll loop's own
	 * setProgress calls never seek the video.
	 */
	private boolean shouldUpdateVideoPosition;
	/**
	 * Captured in onPause and read by onResume and by playButton() to return to the same spot.
	 */
	private int stopPosition;
	/**
	 * Once true, the next getDuration tick stops re-posting, which ends the poll loop.
	 */
	private boolean isDestroy;
	/**
	 * Set in every onPause and cleared by the first resume or play press that follows it.
	 */
	private boolean isFromBackground = false;

	private ABCActivityController mABCActivityController;
	private ReadToMeBookFragmentDTO dto;
	
	/**
	 * Code creates instances through newInstance, and the system recreates them with their saved
	 * arguments, so the arguments read in onCreate are present.
	 */
	public ReadToMeBookFragment() {
	}

	/**
	 * pathId and lessonId are not read here but are passed unchanged into the controller params in
	 * volleySuccess.
	 */
	public static ReadToMeBookFragment newInstance(String url, String pathId, String lessonId) {
		ReadToMeBookFragment frag = new ReadToMeBookFragment();

		Bundle args = new Bundle();

		args.putString(PARAM_URL, url);
		args.putString(PARAM_PATH_ID, pathId);
		args.putString(PARAM_LESSON_ID, lessonId);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mABCActivityController = new ABCActivityController();
		
		url = this.getArguments().getString(PARAM_URL);
		pathId = this.getArguments().getString(PARAM_PATH_ID);
		lessonId = this.getArguments().getString(PARAM_LESSON_ID);
		
		// The "cid" query parameter holds "cid[,groupId]".
		Uri uri = Uri.parse(url);
		cid = uri.getQueryParameter("cid");
		// For "cid=123,45" this gives cid "123" and groupId "45", and for "cid=123" groupId is
		// "0". The URL must carry a cid parameter, since split is called on its value.
		String[] cids = cid.split(",");
		groupId = cids.length > 1 ? cids[1] : "0";
		cid = cids[0];
	}


	@Override
	public void onResume() {
		super.onResume();

		if(videoView != null) {
			// Only play the video if the playButton is checked.
			if(playButton.isChecked()) {
				if(isFromBackground) {
					isFromBackground = false;
				}
				// Resume the video from where it left off.
				if (!mABCActivityController.isActivityCompleted()) {
					// Once the controller reports the activity completed, resuming leaves the
					// video stopped.
					videoView.seekTo(stopPosition);
					videoView.start();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		isFromBackground = true;
		// The position is read before pausing so that onResume or a play press can seek back to
		// it.
		stopPosition = videoView.getCurrentPosition();

		if(videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void configureAnalytics() {
		// One FREE_PLAY event tagged with the cid parsed in onCreate is queued once for each of
		// the two analytics types.
		super.configureAnalytics(mPreviousPageArea);
		
		Event event = new Event("native member::native activities::native books::native read to me");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		event.setCId(cid);
		
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.abc_activities_read_to_me_scroll_fragment, container, false);

		videoView = (VideoView) view.findViewById(R.id.videoView);
		foregroundImage = (NetworkImageView) view.findViewById(R.id.foregroundImage);
		playButton = (ToggleButton) view.findViewById(R.id.playButton);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// ToggleButton flips its checked state before this listener runs, so playButton() sees the
		// new state.
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playButton();
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// afterViewsData uses videoView, seekBar and playButton, so it must run after onCreateView
		// has bound them.
		afterViewsData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stopping playback here, together with isDestroy, halts the poll loop at its next tick.
		if (videoView != null) {
			videoView.pause();
			videoView.stopPlayback();
			videoView.destroyDrawingCache();
		}
		isDestroy = true;
		
		mABCActivityController.cancelABCActivity();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Registered through setOnCompletionListener(this) in volleySuccess, which replaces the
		// empty listener set in afterViewsData.
		mABCActivityController.endABCActivity();
	}


	/**
	 * Shows the loading screen, which is hidden at the end of volleySuccess, then requests the
	 * config JSON with the fragment itself as the error listener. The seek and completion
	 * listeners are wired here, before any response arrives.
	 */
	public void afterViewsData() {
		if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
			return;
		}
		((GenericActivity) getActivity()).showLoadingScreen();
		isDestroy = false;
		shouldUpdateVideoPosition = false;
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The response can arrive after the fragment is detached, and it is
						// dropped in that case.
						if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
							return;
						}

						Logger.d(TAG, "onResponse" + response);
						volleySuccess(response);
					}
				}, this);

		queue.add(jsObjRequest);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
				// Only seek while the user is dragging the thumb.
				if (shouldUpdateVideoPosition) {
					// Progress is in milliseconds, because getDuration sets the bar's max to the
					// video duration.
					videoView.seekTo(progress);

					if (!videoView.isPlaying()) {
						videoView.start();
					}

					// If the button is unchecked, this pauses the video again right after starting
					// it, so dragging while paused only moves the frame. If it is checked, the
					// pause icon is shown.
					playButton();
				}
			}
		});

		// Placeholder until volleySuccess installs this fragment as the completion listener.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
	}
	protected void volleySuccess(JSONObject response) {
		Gson gson = new Gson();
		// Gson fills the DTO fields by matching their names to the JSON keys.
		dto = gson.fromJson(response.toString(), ReadToMeBookFragmentDTO.class);

		if (dto.slider_bar_width == 32) {
			dto.slider_bar_width = 370;
		}

		imageLoader = VolleySingleton.getInstance().getImageLoader();
		foregroundImage.setImageUrl(dto.foregroundPath, imageLoader);

		// Fetches the same URL that the NetworkImageView shows, to learn its natural size. Passing
		// 0,0 as the maximum size keeps the bitmap at full size, which the ratios need.
		ImageRequest foregroundRequest = new ImageRequest(dto.foregroundPath,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						// Scale factors between the displayed foreground and its source image.
						ratioWidth = (double) foregroundImage.getWidth() / (double) bitmap.getWidth();
						ratioHeight = (double) foregroundImage.getHeight() / (double) bitmap.getHeight();
						// setSeekBar must run only after the ratios above are set. Image requests
						// can finish in any order, so play may still be null here; its answer then
						// runs setSeekBar again.
						setSeekBar();
					}
				}, 0, 0, null,
				null);

		VolleySingleton.getInstance().getRequestQueue().add(foregroundRequest);

		ImageRequest playButtonRequest = new ImageRequest(dto.playButtonPath,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						play = bitmap;
						// Once the foreground's answer has set the ratios, the button is sized now.
						if (ratioWidth > 0) setSeekBar();
					}
				}, 0, 0, null,
				null);

		VolleySingleton.getInstance().getRequestQueue().add(playButtonRequest);

		ImageRequest pauseButtonRequest = new ImageRequest(dto.pauseButtonPath,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (!isAdded()) return;
						pause = bitmap;
						// Playback starts at the end of this method, so the playing state shows
						// the pause image.
						playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), pause));
					}
				}, 0, 0, null,
				null);

		VolleySingleton.getInstance().getRequestQueue().add(pauseButtonRequest);


		videoView.setVideoPath(dto.animationPath);
		videoView.start();

		ABCActivityController.Params params = new ABCActivityController.Params();
		params.cId = cid;
		params.groupId = groupId;
		params.pathId = pathId;
		params.lessonId = lessonId;
		// lastarea is "path" only when the host is LearningPathActivity.
		params.lastarea = getActivity() instanceof LearningPathActivity ? "path" : "";
		params.trackEvent = true;
		mABCActivityController.startABCActivity(params);
		
		videoView.setOnCompletionListener(this);
		// Starts the 100 ms poll loop that keeps the seek bar in step with the video.
		getDuration();

		if(getActivity() != null) {
			((GenericActivity) getActivity()).hideLoadingScreen();
		}
	}

	/**
	 * Can run twice, from the foreground response and from the play response, and each call queues
	 * a new thumb request. The controls are made visible even before the play bitmap has arrived.
	 */
	public void setSeekBar() {
		playButton.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);

		// If image is not available, it will be null when trying to access its width/height, so it must be checked.
		if(play != null) {
			// Example: a foreground shown 1024 px wide from a 2048 px source gives a ratioWidth of
			// 0.5, so a 120 px play image becomes 60 px and a playPause_left of 200 becomes a 100
			// px margin.
			FrameLayout.LayoutParams playButtonLayoutParam = new FrameLayout.LayoutParams(
					(int) (play.getWidth() * ratioWidth), (int) (play.getHeight() * ratioHeight));

			playButtonLayoutParam.setMargins((int) (dto.playPause_left * ratioWidth),
					(int) (dto.playPause_top * ratioHeight), 0, 0);

			playButton.setLayoutParams(playButtonLayoutParam);
		}

		ImageRequest thumbRequest = new ImageRequest(dto.sliderPath,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						if (!isAdded()) return;
						int thumbWidth = (int) (bitmap.getWidth() * ratioWidth);
						int thumbHeight = (int) (bitmap.getHeight() * ratioHeight);

						Bitmap b = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
						BitmapDrawable d = new BitmapDrawable(getResources(), b);
						d.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						seekBar.setThumb(d);
						seekBar.setThumbOffset(0);

						// The radius is used as given, without the ratio scaling applied to the
						// other sizes.
						int shapeRadius = (int) dto.slider_bar_borderRadius;
						// Color.parseColor throws IllegalArgumentException for a string it cannot
						// parse. The trim removes surrounding whitespace first.
						int backgroundColor = Color.parseColor(dto.slider_bar_bgColor.trim());
						// slider_bar_color wins when it is non-empty, otherwise slider_color is
						// used.
						int progressColor= !Utils.isEmpty(dto.slider_bar_color) ? Color.parseColor(dto.slider_bar_color.trim()) : Color.parseColor(dto.slider_color.trim());

						int mProgressHeight = (int) (dto.slider_bar_height * ratioHeight);
						int mProgressWidth = (int) (dto.slider_bar_width * ratioWidth);

						int bitmapIntOffsetY = 0;
						// If the thumb is taller than the progress bar,
						// grow the bar to the thumb height and inset its background.
						if (thumbHeight > mProgressHeight) {
							// Example: a 40 px thumb on a 20 px bar gives an offset of 10 and a 40
							// px bar height. The background is inset 10 px top and bottom, so the
							// visible track stays 20 px while the view fits the thumb.
							bitmapIntOffsetY = (thumbHeight - mProgressHeight) / 2;
							mProgressHeight = thumbHeight;
						}

						setSeekBarProgress(mProgressWidth, mProgressHeight, shapeRadius, bitmapIntOffsetY, backgroundColor, progressColor);

						FrameLayout.LayoutParams seekBarLayoutParam = new FrameLayout.LayoutParams(
								mProgressWidth, mProgressHeight);

						// Get the top margin. May exist in old or new format.
						int topMargin;
						// A new-format value of exactly 0 is treated as absent, so the old field
						// is used instead.
						if (dto.slider_bar_top == 0) {
							topMargin = (int) (dto.slider_top * ratioHeight);
						} else {
							topMargin = (int) (dto.slider_bar_top * ratioHeight);
						}

						// Get the left margin. May exist in old or new format.
						int leftMargin;
						if (dto.slider_bar_left == 0) {
							leftMargin = (int) (dto.slider_left * ratioWidth);
						} else {
							leftMargin = (int) (dto.slider_bar_left * ratioWidth);
						}

						seekBarLayoutParam.setMargins(leftMargin, topMargin, 0, 0);
						seekBar.setLayoutParams(seekBarLayoutParam);

					}
				}, 0, 0, null,
				null);

		VolleySingleton.getInstance().getRequestQueue().add(thumbRequest);
	}

	/**
	 * Builds a two-layer track: a rounded background inset vertically by bitmapIntOffsetY, with a
	 * rounded fill in progressColor clipped above it. No layer ids are set, so the SeekBar's level
	 * goes to the whole LayerDrawable, which passes it to both layers. Only the ClipDrawable
	 * reacts to the level.
	 */
	public void setSeekBarProgress(int width, int height, int shapeRadius, int bitmapIntOffsetY, int backgroundColor, int progressColor) {


		GradientDrawable progressBarDrawableShape1 = new GradientDrawable();
		progressBarDrawableShape1.setColor(backgroundColor);
		progressBarDrawableShape1.setSize(width, height);
		progressBarDrawableShape1.setCornerRadius(shapeRadius);

		Drawable backgroundDrawable = new InsetDrawable(progressBarDrawableShape1, 0, bitmapIntOffsetY, 0,
				bitmapIntOffsetY);


		GradientDrawable progressBarDrawableShape = new GradientDrawable();
		progressBarDrawableShape.setColor(progressColor);
		progressBarDrawableShape.setCornerRadius(shapeRadius);
		progressBarDrawableShape.setSize(width, height);

		// ClipDrawable reveals level/10000 of the width from the left. For example, progress at
		// half of max gives level 5000 and a half-filled bar.
		Drawable progressDrawable = new ClipDrawable(progressBarDrawableShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable arrayDrawable[] = new Drawable[2];
		arrayDrawable[0] = backgroundDrawable;
		arrayDrawable[1] = progressDrawable;
		LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);

		seekBar.setProgressDrawable(layerDrawable);


	}

	/**
	 * Each run re-posts itself through postDelayed instead of looping, so the call stack does not
	 * grow. The bar is updated only while the video plays, so a paused video keeps the last
	 * position shown.
	 */
	public void getDuration() {
		// Polls the video position every 100 ms until the fragment is destroyed.
		if (!isDestroy) {
			videoView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (videoView.isPlaying()) {
						// The max is reset on every tick, which keeps progress and seekTo values
						// in milliseconds.
						seekBar.setMax(videoView.getDuration());
						seekBar.setProgress(videoView.getCurrentPosition());
					}

					getDuration();
				}
			}, 100);
		}
	}

	/**
	 * Applies the toggle's new state. Checked starts playback and shows the pause image, and
	 * unchecked pauses and shows the play image.
	 */
	private void playButton() {
		if (playButton.isChecked()) {
			if (isFromBackground) {
				isFromBackground = false;
				// After a pause, the first play press seeks to stopPosition. For example, pausing
				// at 12,500 ms resumes at 12,500 ms.
				videoView.seekTo(stopPosition);
			}

			videoView.start();
			playButton.setBackgroundDrawable(new BitmapDrawable(getResources(),
					pause));

		} else {

			videoView.pause();
			playButton.setBackgroundDrawable(new BitmapDrawable(getResources(),
					play));

		}
	}
}
