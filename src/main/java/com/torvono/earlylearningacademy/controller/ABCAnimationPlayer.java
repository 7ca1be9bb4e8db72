/*
 * Plays an audio track while a native animation moves its speakers' mouths to match the playback
 * position. setDataSource also loads the SPK line data named after the audio file. Preparing takes
 * two stages: the media player's onPrepared only registers this object with SpaceportView and
 * loads the animation. The PREPARED state and the listener callbacks come in onAnimationLoaded. On
 * each frame, onEnterFrame sets each speaker's mouth frame from the SPK data, or its default frame
 * when not playing, and restarts a speaker when the current line changes.
 */
package com.torvono.earlylearningacademy.controller;

import android.media.MediaPlayer;

import com.torvono.earlylearningacademy.spaceport.SPK;

import java.io.File;
import java.io.IOException;

import sollabex.spaceport.ISpaceportApp;
import sollabex.spaceport.SpaceportStartup;
import sollabex.spaceport.SpaceportView;

public class ABCAnimationPlayer extends ABCSoundPlayer implements ISpaceportApp {

	// Log tag
	private static final String TAG = ABCAnimationPlayer.class.getName();

	/**
	 * Returned by getAssetName as the animation asset that SpaceportView loads.
	 */
	private final String mSGFLocation;

	private SPK.Line previousLine;
	private SPK spk;

	public ABCAnimationPlayer(SoundType soundType, String SGFURI) {
		super(soundType);
		mSGFLocation = SGFURI;
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);

		File f = new File(path);
		// The id is the file name up to its first dot; for example, a path ending in
		// "intro.part.mp3" gives "intro".
		String spkId = f.getName().split("\\.")[0];
		this.spk = SPK.getSPK(spkId);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		// Uses the same states in which ABCSoundPlayer.start really plays, so a speaker is
		// resynced only when playback begins, not when the start is deferred.
		if ((mState == PREPARED) || (mState == PLAYBACK_COMPLETED)
				|| (mState == PAUSED)) {
			previousLine = spk.getCurrentLine(getCurrentPosition());
			if (previousLine != null) {
				SpaceportStartup.nativeRestartSpeaker(previousLine.speaker,
						getCurrentPosition());
			}
		}
		super.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The superclass onPrepared is not called here, so mState stays PREPARING and no listener
		// is told. Without a SpaceportView the player never becomes prepared this way.
		if (SpaceportView.getInstance() != null) {
			SpaceportView.getInstance().setSpaceportApp(this);
			SpaceportView.getInstance().load();
		}
	}


	@Override
	public String getAssetName() {
		return mSGFLocation;
	}

	@Override
	public void onEnterFrame() {
		if (mState != STARTED) {
			for (SPK.Line line : spk.getLines()) {
				SpaceportStartup.nativeAppGotoMouthFrame(line.speaker,
						line.defaultFrame);
			}
		} else {
			int position = getCurrentPosition();
			for (SPK.Line line : spk.getLines()) {
				SpaceportStartup.nativeAppGotoMouthFrame(line.speaker,
						spk.getFrame(line, position));
			}
			SPK.Line currentLine = spk.getCurrentLine(position);
			// Compares by identity and restarts only when a different line becomes current. A null
			// result, meaning no current line, keeps previousLine, so the same line coming back
			// does not restart.
			if (currentLine != null && currentLine != previousLine) {
				previousLine = currentLine;
				SpaceportStartup.nativeRestartSpeaker(previousLine.speaker,
						getCurrentPosition());
			}
		}

	}

	@Override
	public void onAnimationLoaded() {
		mState = PREPARED;
		// The superclass call runs any start requested earlier and notifies the prepared listener;
		// passing this satisfies its cast to ABCSoundPlayer.
		super.onPrepared(this);
	}
	
	@Override
	public int getCurrentPosition() {
		// Clamps negative positions to 0, so the SPK lookups never receive a negative time.
		return Math.max(super.getCurrentPosition(), 0);
	}
}
