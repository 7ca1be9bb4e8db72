/*
 * Shows the parent how-to videos hub: a caption and two video tiles. Tapping a tile resolves a
 * string resource through APIController.getCDN and launches VideoPlayerActivity with the resulting
 * URL. onResume sets and toggles the shell header, and configureAnalytics queues a page-view event
 * for the Adobe and legacy trackers.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;

public class ParentHomeHowToVideosFragment extends GenericFragment implements View.OnClickListener {

	private ABCImageView gettingStartedButton;
	private ABCImageView teachersTalkAboutButton;
	private TextView tvGettingStarted;

	/**
	 * Holds the last URL resolved in onClick; it is written just before each launch and is not
	 * read elsewhere.
	 */
	private String mMovieURL;

	private void startVideoActivity(String movieURL) {

		Intent intent = new Intent();
		// REORDER_TO_FRONT brings an existing VideoPlayerActivity in the task forward instead of
		// starting a new one. In that case, the player receives this intent and its "videoURL"
		// extra through onNewIntent rather than onCreate.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("videoURL", movieURL);
		intent.setClass(getActivity(), VideoPlayerActivity.class);
		startActivity(intent);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.parents_homepage_how_to_videos_fragment, container, false);
		tvGettingStarted = (TextView) v.findViewById(R.id.gettingStartedText);
		gettingStartedButton = (ABCImageView) v.findViewById(R.id.gettingStartedButton);
		teachersTalkAboutButton = (ABCImageView) v.findViewById(R.id.teachersTalkAboutButton);

		// Caption and thumbnails come from local resources; only the video URLs are resolved on
		// tap.
		tvGettingStarted.setText(R.string.parents_getting_started);
		gettingStartedButton.setImageResource(R.drawable.video_getting_started);
		teachersTalkAboutButton.setImageResource(R.drawable.video_teachers_talk);

		gettingStartedButton.setOnClickListener(this);
		teachersTalkAboutButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v){
		// Each tile maps its string resource through getCDN. Taps from any other view fall to the
		// default case and do nothing.
		switch (v.getId()){
			case R.id.gettingStartedButton:
				mMovieURL = APIController.getInstance().getCDN(getString(R.string.videoGettingStarted));
				startVideoActivity(mMovieURL);
				break;
			case R.id.teachersTalkAboutButton:
				mMovieURL = APIController.getInstance().getCDN(getString(R.string.videoTeachersTalk));
				startVideoActivity(mMovieURL);
				break;
			default:
				//do nothing
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((GenericShellActivity) getActivity()).setHeader(getString(R.string.how_to_videos));
		((GenericShellActivity) getActivity()).toggleHeader();
	}

	@Override
	protected void configureAnalytics() {
		// Unlike the parent home screen, this uses the no-argument superclass setup and queues no
		// Swrve event.
		super.configureAnalytics();

		Event event = new Event("native member::native parent::native how to videos::native parent videos hub");
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

	}
}
