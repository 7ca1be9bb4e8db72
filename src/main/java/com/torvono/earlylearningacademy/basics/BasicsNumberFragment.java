/*
 * Shows a numbers menu of three image tiles: a tap opens the tile's number range through an
 * ACTION_VIEW intent, and a long press plays the tile's audio clip. onCreate hands four audio URLs
 * to the shared MediaController under this fragment's tag, one per tile plus an intro clip.
 * onCreateView then resumes the intro clip and wires the tiles, and the two listener methods
 * choose the URL by view id, reusing the same tag and URL pairs.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.Utils;

public class BasicsNumberFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Passed as both width and height to setScaledSize, so each of the three tiles gets a 275 by
	 * 275 scaled size.
	 */
	private int scaleSize = 275;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.numbersOneToFiveRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.numbersSixToTenRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.numbersElevenToTwentyRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.numbersIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		// With the instance retained, a configuration change keeps this fragment object and skips
		// onCreate, so the four sounds are added only once, while onCreateView, and with it the
		// intro resume, runs again for each new view.
		setRetainInstance(true);
	}

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("basics");
		Event event = new Event("native member::native classroom::native basics::native numbers");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basic_numbers, container, false);

		// Resumes the intro clip every time a view is built, using the same tag and URL that
		// onCreate passed to addSound.
		MediaController.getInstance().resume(getTag(), getString(R.string.numbersIntroRollOverAudioURL));

		final CustomNetworkImageViewWithText iv1 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv1);
		final CustomNetworkImageViewWithText iv2 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv2);
		final CustomNetworkImageViewWithText iv3 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv3);
		iv1.setScaledSize(scaleSize, scaleSize);
		iv2.setScaledSize(scaleSize, scaleSize);
		iv3.setScaledSize(scaleSize, scaleSize);

		// This fragment is the single click and long-click listener for all three tiles, and the
		// handlers below tell them apart by view id.
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv1.setOnLongClickListener(this);
		iv2.setOnLongClickListener(this);
		iv3.setOnLongClickListener(this);
		return view;
	}

	/**
	 * Launches whatever activity handles ACTION_VIEW for url; when Utils.isEmpty reports the url
	 * empty, the method returns without starting anything.
	 */
	private void goToActivity(String url) {
		if (Utils.isEmpty(url))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv1:
				// Each tile's string resource goes through Utils.formatAoflUrl before launch, and
				// any id other than the three tiles falls to default and does nothing.
				goToActivity(Utils.formatAoflUrl(getString(R.string.numbersOneToFive)));
				break;
			case R.id.iv2:
				goToActivity(Utils.formatAoflUrl(getString(R.string.numbersSixToTen)));
				break;
			case R.id.iv3:
				goToActivity(Utils.formatAoflUrl(getString(R.string.numbersElevenToTwenty)));
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()){
			case R.id.iv1:
				MediaController.getInstance().resume(getTag(), getString(R.string.numbersOneToFiveRollOverAudioURL));
				break;
			case R.id.iv2:
				MediaController.getInstance().resume(getTag(), getString(R.string.numbersSixToTenRollOverAudioURL));
				break;
			case R.id.iv3:
				MediaController.getInstance().resume(getTag(), getString(R.string.numbersElevenToTwentyRollOverAudioURL));
				break;
			default:
				break;
		}
		// Returning true marks the long press as handled, so the platform does not also deliver
		// onClick for the same press and open the tile's link.
		return true;
	}
}
