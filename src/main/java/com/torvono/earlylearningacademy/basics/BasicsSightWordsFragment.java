/*
 * Shows a sight-words menu of two level tiles. A tap pushes that level's fragment into the host
 * activity, and a long press plays the level's audio clip. onCreate hands three audio URLs, one
 * for each tile and an intro, to the shared MediaController under this fragment's tag.
 * onCreateView resumes the intro and wires both tiles to this fragment as the listener.
 */
package com.torvono.earlylearningacademy.basics;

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
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;

public class BasicsSightWordsFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsSightWordsPreARollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsSightWordsKinderRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsSightWordsIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		// Retaining the instance means onCreate, and so these three addSound calls, is skipped on
		// configuration changes, while onCreateView still replays the intro for each new view.
		setRetainInstance(true);
	}

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("basics");
		Event event = new Event("native member::native classroom::native basics::native sight words");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basic_sight, container, false);

		// Uses the same tag and intro URL that onCreate added, so the two calls must name the same
		// resource.
		MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsIntroRollOverAudioURL));

		final CustomNetworkImageViewWithText ivPre = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv_pre);
		final CustomNetworkImageViewWithText ivKinder = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv_kinder);
		// Both tiles get a 290 by 78 scaled size, a wide shape rather than a square one.
		ivPre.setScaledSize(290, 78);
		ivKinder.setScaledSize(290, 78);

		ivPre.setOnClickListener(this);
		ivKinder.setOnClickListener(this);
		ivPre.setOnLongClickListener(this);
		ivKinder.setOnLongClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// A fresh level fragment is built on every tap and added with a back-stack entry, so Back
		// returns here. The host activity must be a GenericShellActivity for the cast to succeed.
		switch (v.getId()){
			case R.id.iv_pre:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						new BasicsSightWordsPreFragment());
				break;
			case R.id.iv_kinder:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						new BasicsSightWordsKinderFragment());
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()){
			case R.id.iv_pre:
				// Each level's clip is the URL added for it in onCreate under this fragment's tag.
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsPreARollOverAudioURL));
				break;
			case R.id.iv_kinder:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsSightWordsKinderRollOverAudioURL));
				break;
			default:
				break;
		}
		// Returning true consumes the long press, so the same press does not also reach onClick
		// and open the level.
		return true;
	}
}
