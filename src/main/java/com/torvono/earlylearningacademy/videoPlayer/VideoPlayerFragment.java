/*
 * Plays a video from the fragment's "videoURL" argument in a VideoView and shows the host's
 * loading screen until the player is prepared. When playback completes inside a
 * VideoPlayerActivity, it sets that activity's result and posts a Runnable that finishes it 1000
 * ms later. onPause stores the playback position and onResume seeks back to it. onDestroy stops
 * playback and removes the pending finish.
 */
package com.torvono.earlylearningacademy.videoPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;

/**
 * Plays the video given by the "videoURL" argument and finishes the hosting
 * VideoPlayerActivity shortly after playback completes.
 */
public class VideoPlayerFragment extends Fragment
{
	private VideoView videoPlayer;
	private String videoURL;
	/**
	 * Position in milliseconds, written by onPause and read by onResume; it starts at 0, so the
	 * first resume seeks to the beginning.
	 */
	private int stopPosition;

	private final Handler handler = new Handler();
	private final Runnable completeActivity = new Runnable()
	{
		@Override
		public void run()
		{
			Activity activity = getActivity();
			// A host that is already finishing is left alone, so finish is not called a second
			// time.
			if ( !activity.isFinishing() && activity instanceof VideoPlayerActivity)
			{
				activity.finish();
			}
		}
	};

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState)
	{
		View v = inflater.inflate (R.layout.video_player_fragment, container,
									false);

		// With no "videoURL" entry the path is null.
		videoURL = getArguments().getString("videoURL", null);

		// The host must be a GenericActivity; any other activity throws ClassCastException here.
		final GenericActivity activity = (GenericActivity) getActivity();

		videoPlayer = (VideoView) v.findViewById( R.id.videoPlayer);

		MediaController mediaController = new MediaController (activity);

		activity.showLoadingScreen();
		videoPlayer.setVideoPath(videoURL);
		// start is called before preparation; VideoView holds the request and begins playback once
		// the media is prepared.
		videoPlayer.start();
		mediaController.setAnchorView(videoPlayer);
		videoPlayer.setMediaController(mediaController);
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				activity.hideLoadingScreen();
			}
		});
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if ( getActivity() instanceof VideoPlayerActivity)
				{
					((VideoPlayerActivity) getActivity()).setResult();

					// The finish runs 1000 ms after completion; onDestroy removes it if the
					// fragment is destroyed first.
					handler.postDelayed(completeActivity, 1000);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Restarts only when not already playing, seeking to the position saved by onPause.
		if (videoPlayer != null && !videoPlayer.isPlaying())
		{
			videoPlayer.seekTo(stopPosition);
			videoPlayer.start();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (videoPlayer != null && videoPlayer.isPlaying())
		{
			// The position is saved only while playing, so a video that was already paused keeps
			// the earlier saved value.
			stopPosition = videoPlayer.getCurrentPosition();
			videoPlayer.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (videoPlayer != null )
		{
			videoPlayer.pause();
			videoPlayer.stopPlayback();
			videoPlayer.destroyDrawingCache();
		}
		// Removing the pending Runnable keeps it from calling getActivity after the fragment is
		// gone, when that may return null.
		handler.removeCallbacks(completeActivity);
	}

	public int getProgress()
	{
		// Percent played, rounded: 30000 ms of 120000 ms gives round(25.0) = 25; a duration of 0
		// or less gives 0, which avoids dividing by zero.
		return videoPlayer != null && videoPlayer.getDuration() > 0
					? (int) Math.round(100.0D * videoPlayer.getCurrentPosition() / videoPlayer.getDuration())
					: 0;
	}
}
