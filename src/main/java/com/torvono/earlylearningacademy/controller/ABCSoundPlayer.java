package com.torvono.earlylearningacademy.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebInterface;

import java.io.IOException;

/* 
 * ABCSoundPlayer 
 * wrapper for Media Player with its state machine
 * and state validation
 */
public class ABCSoundPlayer extends MediaPlayer implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
	
	// Log tag
	private static final String TAG = ABCSoundPlayer.class.getName();
	
	//The Media Player States as defined in the docs
	public static final int IDLE = 0;
	/**
	 * These mirror the MediaPlayer state diagram. mState is tracked by this class, not read from
	 * the player.
	 */
	public static final int INITIALIZED = 1;
	public static final int PREPARING = 2;
	public static final int PREPARED = 3;
	public static final int STARTED = 4;
	public static final int PAUSED = 5;
	public static final int PLAYBACK_COMPLETED = 6;
	public static final int STOPPED = 7;
	
	private String uniqueId;
	
	private int cId;

	// Current state of the player
	protected int mState = IDLE;
	
	/**
	 * Set when start() arrives before the player can start. onPrepared then starts playback.
	 */
	protected boolean mStartIsCalled = false;

	private boolean isUserPaused = false;

	// Listeners
	protected OnABCCompleteListener mABCOnCompleteListener;
	protected OnABCPreparedListener mABCOnPreparedListener;
	protected OnABCSeekListener mABCOnSeekListener;

	// Sound type
	protected final SoundType mSoundType;

	private String uri;
	/*
	 * The sound type
	 */
	public enum SoundType {
		CONTENT, 
		BACKGROUND, 
		ROLLOVER, 
		EFFECT,
		BUTTON,
		WITH_ANIMATION
	}

	/*
	 * Interfaces for listening to events
	 */
	public interface OnABCCompleteListener {
		public void onComplete(ABCSoundPlayer mp);
	}
	
	public interface OnABCPreparedListener {
		public void onPrepared(ABCSoundPlayer mp);
	}
	
	public interface OnABCSeekListener {
		public void onSeek(ABCSoundPlayer mp);
	}

	/**
	 * Constructor that lets you configure the sound type
	 */
	public ABCSoundPlayer(SoundType soundType) {
		// Store off the sound type
		mSoundType = soundType;
		
		// The BG music needs to loop
		if (mSoundType != SoundType.BACKGROUND) setOnCompletionListener(this);
		// All will eventually become prepared even if paused
		setOnPreparedListener(this);
		// All types can support seek
		setOnSeekCompleteListener(this);
		// All can handle errors
		setOnErrorListener(this);
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mABCOnSeekListener != null) {
			mABCOnSeekListener.onSeek((ABCSoundPlayer)mp);
		}
	}
	
	/**
	 * Sets the data source from a raw resource and prepares it
	 */
	public void setDataSource(Context context, int resid) {
		AssetFileDescriptor afd;
		
		try {
			// Synchronous path: on success the state goes straight to PREPARED through prepare().
			// Failures are only logged, and a null descriptor does nothing.
			afd = context.getResources().openRawResourceFd(resid);
			if (afd != null) {
				setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				afd.close();
				prepare();
			}
		} catch (Exception e) {
			Log.d(TAG, "create failed:", e);
			// fall through
		}
	}
	
	/**
	 * Override and update state before we set data source
	 */
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {

		mState = INITIALIZED;

		super.setDataSource(path);
	}
	
	/**
	 * Override and update state once we have prepared
	 */
	public void prepare() throws IOException, IllegalStateException {
		super.prepare();

		// Set here, once prepare() has succeeded, because a synchronous prepare() does not call
		// onPrepared before it returns.
		mState = PREPARED;
	}
	
	/**
	 * Override and validate state before we prepare async
	 */
	public void prepareAsync() throws IllegalStateException {
		// Calls in any other state are ignored, so MediaPlayer never throws IllegalStateException
		// here.
		if (mState == INITIALIZED || mState == STOPPED) {
			mState = PREPARING;
			super.prepareAsync();
		}
	}

	/**
	 * Override and store off the fact that start has been called
	 */
	public void start() throws IllegalStateException {
		if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED) {
			mState = STARTED;
			super.start();
		} else {
			// Remembered until onPrepared; pause() cancels it.
			mStartIsCalled = true;
		}
	}
	
	/**
	 * Override and validate state before we stop
	 */
	public void stop() throws IllegalStateException {
		
		if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED || mState == STARTED) {
			mState = STOPPED;

			super.stop();
		}
	}

	/**
	 * Override and validate state before we pause
	 */
	public void pause() throws IllegalStateException {
		
		// Clears any pending start so a later onPrepared does not begin playback. A looping player
		// is paused whatever mState says.
		mStartIsCalled = false;
		
		if (mState == STARTED || isLooping()) {
			mState = PAUSED;

			super.pause();
		}
	}
	
	/**
	 * Override and validate state before we seek
	 */
	public void seekTo(int msec) throws IllegalStateException {
		if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED || mState == STARTED) {

			super.seekTo(msec);
		}
	}
	
	/**
	 * Override and validate state before we get total duration
	 */
	public int getDuration() {
		// -1 means the duration is not available in the current state.
		int total = -1;
		
		if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED || mState == STARTED || mState == STOPPED) {
			try {
				total = super.getDuration();
			} catch (IllegalStateException e) {
				// Safety net in case another thread calls it or there's another corner case
				Logger.e(TAG, e.toString());
			}
		}
		
		return total;
	}
	
	/**
	 * Override and update state before we reset
	 */
	public void reset() {
		mState = INITIALIZED;

		super.reset();		
	}

	/**
	 * Override and update state before we callback
	 */
	public void onPrepared(MediaPlayer mp) {
		mState = PREPARED;
		ABCSoundPlayer ABCmp = (ABCSoundPlayer)mp;
		Logger.v(TAG, "onPrepared uri: "+ABCmp.getMediaPlayerURI() + ", soundType: " + ABCmp.getSoundType());
		if (mStartIsCalled) {
			// A pending start runs before the prepared listener is called.
			start();
		}
		
		// And callback
		if (mABCOnPreparedListener != null) {
			mABCOnPreparedListener.onPrepared((ABCSoundPlayer)mp);
		}
		
	}
	
	public void onCompletion(MediaPlayer mp) {
		mState = PLAYBACK_COMPLETED;
		
		if (mABCOnCompleteListener != null) {
			mABCOnCompleteListener.onComplete((ABCSoundPlayer)mp);
		}
	}

	/**
	 * Listeners are cleared before release(). The player cannot be used afterwards.
	 */
	public void detach() throws IllegalStateException {
		setABCOnCompleteListener(null);
		setABCOnPreparedListener(null);
		setABCOnSeekListener(null);
		setOnCompletionListener(null);
		setOnPreparedListener(null);
		setOnSeekCompleteListener(null);

		release();
	}
	
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra){
		Logger.e(TAG, "ERROR on Media Player in state: " + mState);
		// Marks the player completed with a pending start so the next start() passes the state
		// check. Returning true tells MediaPlayer the error is handled, so onCompletion is not
		// called.
		mStartIsCalled = true;
		ABCSoundPlayer ABCmp = (ABCSoundPlayer)mediaPlayer;
		Logger.e(TAG, "ERROR Media URI: " + ABCmp.getMediaPlayerURI());

		// trying this to kick the player out of the error state
		mState = PLAYBACK_COMPLETED;
		
	    return true;
	}
	
	public int getState() {
		return mState;
	}
	
	public SoundType getSoundType() {
		return mSoundType;
	}
	
	
	/**
	 * Retrieves the position in seconds for debugging
	 */
	public String getPosition() {
		String s = null;

		if (mState != PREPARING) {
			try {
				// Milliseconds to seconds, e.g. 1500 gives "1.5". Returns null while preparing.
				s = Double.toString(this.getCurrentPosition() / 1000.0);
			} catch (IllegalStateException e) {
				// Safety net in case another thread calls it or there's another corner case
				Logger.e(TAG, e.toString());
			}
		}
		
		return s;
	}
	
	
	public void setPosition(String position) {
		// Seconds to milliseconds, truncated, e.g. "1.5" gives 1500. A string that is not a number
		// throws NumberFormatException.
		int msec = (int)(Double.parseDouble(position) * 1000.0);
		Logger.i(WebInterface.TAG, "setPosition: " + msec);
		seekTo(msec);
	}
	
	
	/**
	 * Retrieves the total duration for debugging in seconds
	 */
	public String getDurationInSec() {
		String s = null;

		if (mState != IDLE && mState != INITIALIZED && mState != PREPARING) {
			// If getDuration returns -1, this gives "-0.001".
			s = Double.toString(this.getDuration() / 1000.0);
		}
		
		return s;
	}
	
	// Listeners
	
	public void setABCOnCompleteListener(OnABCCompleteListener listener) {
		mABCOnCompleteListener = listener;
	}
	
	public void setABCOnPreparedListener(OnABCPreparedListener listener) {
		mABCOnPreparedListener = listener;
	}
	
	public void setABCOnSeekListener(OnABCSeekListener listener) {
		mABCOnSeekListener = listener;
	}

	// Media Player data

	public String getMediaPlayerURI() {
		return uri;
	}

	public void setMediaPlayerURI(String uri) {
		this.uri = uri;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public int getCId(){
		return cId;
	}
	
	public void setCId(int cId){
		this.cId = cId;
	}
	
    public void setStartIsCalled(boolean startIsCalled){
    	this.mStartIsCalled = startIsCalled;
    }

	public void setIsUserPaused(boolean isUserPaused) {
		this.isUserPaused = isUserPaused;
	}
	
	public boolean isUserPaused(){
		return isUserPaused;
	}
	

}
