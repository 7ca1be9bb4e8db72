/*
 * Shows a shapes menu of nine tiles, a puzzle image plus eight shape images. A tap opens the
 * tile's web content inside the host activity, and a long press plays the tile's audio clip.
 * onCreate hands ten audio URLs to the shared MediaController under this fragment's tag, one per
 * tile and one intro clip. onCreateView resumes the intro and attaches this fragment as the
 * listener on every tile. A tile's layout id, link and clip are linked only by matching case
 * labels in onClick and onLongClick and by the addSound list in onCreate.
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
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.web.WebFragment;

public class BasicsShapesFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each addSound here is paired with a resume call in onLongClick or onCreateView that uses
		// the same string resource, so a tile added to the layout needs an entry in all three
		// places.
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapePuzzleRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeCircleRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeSquareRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeTriangleRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeRectangleRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeDiamondRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeOvalRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeHeartRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeStarRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		MediaController.getInstance().addSound(getTag(),
				getString(R.string.basicsShapeIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
		// A retained instance skips onCreate on configuration changes, so these ten sounds are
		// added once, while onCreateView and its intro resume run again for every rebuilt view.
		setRetainInstance(true);
	}

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("basics");
		Event event = new Event("native member::native classroom::native basics::native shapes");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basic_shapes, container, false);

		// The intro clip is resumed under the same tag and URL that were added in onCreate.
		MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeIntroRollOverAudioURL));

		// The puzzle tile is an ABCImageView, unlike the eight shape tiles. All nine get the same
		// listeners, and none is given a scaled size here.
		final ABCImageView iv = (ABCImageView) view.findViewById(R.id.iv);
		final CustomNetworkImageViewWithText iv1 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv1);
		final CustomNetworkImageViewWithText iv2 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv2);
		final CustomNetworkImageViewWithText iv3 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv3);
		final CustomNetworkImageViewWithText iv4 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv4);
		final CustomNetworkImageViewWithText iv5 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv5);
		final CustomNetworkImageViewWithText iv6 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv6);
		final CustomNetworkImageViewWithText iv7 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv7);
		final CustomNetworkImageViewWithText iv8 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv8);

		// Registering each tile for both click and long click lets one tile both navigate and play
		// audio, and the id switches below decide which string each one uses.
		iv.setOnClickListener(this);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
		iv8.setOnClickListener(this);
		iv.setOnLongClickListener(this);
		iv1.setOnLongClickListener(this);
		iv2.setOnLongClickListener(this);
		iv3.setOnLongClickListener(this);
		iv4.setOnLongClickListener(this);
		iv5.setOnLongClickListener(this);
		iv6.setOnLongClickListener(this);
		iv7.setOnLongClickListener(this);
		iv8.setOnLongClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Every case builds a new WebFragment from one string resource and asks the host to swap
		// it in with a back-stack entry, so Back returns to this menu. The cast requires the host
		// activity to be a GenericShellActivity and throws ClassCastException otherwise.
		switch (v.getId()){
			// iv is the puzzle tile, and iv1 through iv8 follow in order: circle, square,
			// triangle, rectangle, diamond, oval, heart, star.
			case R.id.iv:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapePuzzle))
								.build());
				break;
			case R.id.iv1:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeCircle))
								.build());
				break;
			case R.id.iv2:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeSquare))
								.build());
				break;
			case R.id.iv3:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeTriangle))
								.build());
				break;
			case R.id.iv4:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeRectangle))
								.build());
				break;
			case R.id.iv5:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeDiamond))
								.build());
				break;
			case R.id.iv6:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeOval))
								.build());
				break;
			case R.id.iv7:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeHeart))
								.build());
				break;
			case R.id.iv8:
				((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
						WebFragment.builder()
								.initUrl(getString(R.string.basicsShapeStar))
								.build());
				break;
			// Any other id leaves the screen unchanged.
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Each case resumes the clip added for the same shape in onCreate, matching what that
		// tile's click opens. For example, iv3 plays the triangle clip and its click loads the
		// basicsShapeTriangle URL.
		switch (v.getId()){
			case R.id.iv:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapePuzzleRollOverAudioURL));
				break;
			case R.id.iv1:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeCircleRollOverAudioURL));
				break;
			case R.id.iv2:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeSquareRollOverAudioURL));
				break;
			case R.id.iv3:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeTriangleRollOverAudioURL));
				break;
			case R.id.iv4:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeRectangleRollOverAudioURL));
				break;
			case R.id.iv5:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeDiamondRollOverAudioURL));
				break;
			case R.id.iv6:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeOvalRollOverAudioURL));
				break;
			case R.id.iv7:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeHeartRollOverAudioURL));
				break;
			case R.id.iv8:
				MediaController.getInstance().resume(getTag(), getString(R.string.basicsShapeStarRollOverAudioURL));
				break;
			// An unlisted id plays nothing, yet the method still returns true below.
			default:
				break;
		}
		// Consuming the long press stops the same press from also reaching onClick and opening a
		// WebFragment.
		return true;
	}
}
