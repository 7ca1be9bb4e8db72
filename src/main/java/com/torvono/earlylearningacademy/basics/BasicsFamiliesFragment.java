/*
 * Shows an eleven-picture word-family screen where a tap opens a web page and a long press plays a
 * spoken clip. onCreate registers twelve rollover clips with the shared MediaController under this
 * fragment's tag: one for each picture plus an intro clip. onCreateView inflates the layout,
 * starts the intro clip and makes this fragment both the click and the long-click listener of
 * every picture. onClick and onLongClick then switch on the view id, and the order iv1 to iv11
 * ties each picture to the same word in both switches.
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
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * One instance listens to all eleven pictures, so a new picture needs a new id case in both
 * onClick and onLongClick, and a clip registered in onCreate.
 */
public class BasicsFamiliesFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Empty public no-argument constructor, which Android needs to recreate the fragment; nothing
	 * is passed in here.
	 */
	public BasicsFamiliesFragment() {
	}
	
	/**
	 * Registers the clips once per fragment instance. The instance is retained across rotation, so
	 * onCreate does not run again on a configuration change and the clips are not added twice.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
			// Each clip is keyed by getTag() and its URL string, the same two values onLongClick
			// and onCreateView later pass to resume, so the resource used here must match the one
			// used there.
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesHamRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesCanRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesCatRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesHenRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesPetRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesPigRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesSipRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesFogRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesHotRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesBugRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesRunRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
			// The intro clip is registered along with the words but is started from onCreateView,
			// not from a long press.
			MediaController.getInstance().addSound(getTag(), getString(R.string.basicsFamiliesIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
				
		// retain on orientation
		setRetainInstance(true);
	}

	/**
	 * After the parent sets up the "basics" section, builds one free-play event for this screen
	 * and queues a copy for each of two analytics targets in mEventList.
	 */
	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("basics");
		Event e = new Event("native member::native classroom::native basics::native word families");
		e.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(e
				.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(e
				.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	/**
	 * Runs every time the view is built, including after rotation, so the intro clip is requested
	 * again while the retained instance keeps the clips it registered earlier.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Passing false lets the container supply only layout parameters; the fragment manager
		// attaches the returned view itself.
		View v = inflater.inflate(R.layout.basic_word_families, container, false);
		
		// play sound
		MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesIntroRollOverAudioURL));
		
		// Each id must exist in basic_word_families; findViewById returns null for a missing id,
		// and the listener calls below would then throw.
		ABCImageView iv1 = (ABCImageView)v.findViewById(R.id.iv1);
		ABCImageView iv2 = (ABCImageView)v.findViewById(R.id.iv2);
		ABCImageView iv3 = (ABCImageView)v.findViewById(R.id.iv3);
		ABCImageView iv4 = (ABCImageView)v.findViewById(R.id.iv4);
		ABCImageView iv5 = (ABCImageView)v.findViewById(R.id.iv5);
		ABCImageView iv6 = (ABCImageView)v.findViewById(R.id.iv6);
		ABCImageView iv7 = (ABCImageView)v.findViewById(R.id.iv7);
		ABCImageView iv8 = (ABCImageView)v.findViewById(R.id.iv8);
		ABCImageView iv9 = (ABCImageView)v.findViewById(R.id.iv9);
		ABCImageView iv10 = (ABCImageView)v.findViewById(R.id.iv10);
		ABCImageView iv11 = (ABCImageView)v.findViewById(R.id.iv11);
		
		// Every picture sends taps to onClick below, which picks the page by view id.
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
		iv8.setOnClickListener(this);
		iv9.setOnClickListener(this);
		iv10.setOnClickListener(this);
		iv11.setOnClickListener(this);

		// Every picture also sends long presses to onLongClick, which picks the clip by the same
		// ids.
		iv1.setOnLongClickListener(this);
		iv2.setOnLongClickListener(this);
		iv3.setOnLongClickListener(this);
		iv4.setOnLongClickListener(this);
		iv5.setOnLongClickListener(this);
		iv6.setOnLongClickListener(this);
		iv7.setOnLongClickListener(this);
		iv8.setOnLongClickListener(this);
		iv9.setOnLongClickListener(this);
		iv10.setOnLongClickListener(this);
		iv11.setOnLongClickListener(this);
		return v;
	}
	
	/**
	 * Maps each picture to a word-family page in order: iv1 Ham, iv2 Can, iv3 Cat, iv4 Hen, iv5
	 * Pet, iv6 Pig, iv7 Sip, iv8 Fog, iv9 Hot, iv10 Bug, iv11 Run. The host activity is cast to
	 * GenericShellActivity, so this fragment must be hosted by that type. The new WebFragment
	 * replaces the content with a back-stack entry, so Back returns to this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesHam))
					.build());
			break;
		case R.id.iv2:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesCan))
					.build());
			break;
		case R.id.iv3:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesCat))
					.build());
			break;
		case R.id.iv4:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesHen))
					.build());
			break;
		case R.id.iv5:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesPet))
					.build());
			break;
		case R.id.iv6:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesPig))
					.build());
			break;
		case R.id.iv7:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesSip))
					.build());
			break;
		case R.id.iv8:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesFog))
					.build());
			break;
		case R.id.iv9:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesHot))
					.build());
			break;
		case R.id.iv10:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesBug))
					.build());
			break;
		case R.id.iv11:
			((GenericShellActivity) getActivity())
			.fragReplaceContentFragmentWithBackStack(WebFragment.builder()
					.initUrl(getString(R.string.basicsFamiliesRun))
					.build());
			break;
		// Ids outside iv1 to iv11 do nothing.
		default:
			break;
		}
	}

	/**
	 * Plays the word's clip on a long press, in the same picture order as onClick. It returns true
	 * for every view, which consumes the long press, so no click and no page change follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.iv1:
			MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesHamRollOverAudioURL));
			break;
			 
		case R.id.iv2:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesCanRollOverAudioURL));
			break;
			
		case R.id.iv3:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesCatRollOverAudioURL));
			break;
			
		case R.id.iv4:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesHenRollOverAudioURL));
			break;
		
		case R.id.iv5:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesPetRollOverAudioURL));
			break;
			
		case R.id.iv6:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesPigRollOverAudioURL));
			break;
			
		case R.id.iv7:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesSipRollOverAudioURL));
			break;
			
		case R.id.iv8:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesFogRollOverAudioURL));
			break;
		
		case R.id.iv9:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesHotRollOverAudioURL));
			break;
			
		case R.id.iv10:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesBugRollOverAudioURL));
			break;
			
		case R.id.iv11:
			 MediaController.getInstance().resume(getTag(), getString(R.string.basicsFamiliesRunRollOverAudioURL));
			break;
			
		// Unknown ids play nothing but are still reported as handled by the return below.
		default:
			break;
		}
		return true;
	}

	
	
}
