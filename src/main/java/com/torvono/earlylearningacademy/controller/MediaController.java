/*
 * Keeps sound players grouped by a tag string, each tag holding a table of players keyed by sound
 * path, web unique id or resource id. The add methods create, configure and start preparing
 * players, and every ROLLOVER sound waits for resume to be prepared. resumeByTag, pauseByTag and
 * detachByTag act on a whole tag, while resume, resumeFromWeb and detachSound act on one key. As a
 * background listener it pauses everything when the app goes to background and blocks all resume
 * paths until foreground returns. addAndPlaySoundArray prepares a list of sounds and then plays
 * them one after another through completion callbacks.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Context;
import android.media.AudioManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class MediaController implements CalleRelApplication.BackgroundListener {

	private static final String TAG = MediaController.class.getName() ;

	/**
	 * Created on the first getInstance call; its constructor registers it with the application for
	 * background and foreground events.
	 */
	private static MediaController instance ;

	/**
	 * Set by onBecameBackground and cleared by onBecameForeground; while true, resumeByTag, resume
	 * and resumeFromWeb do nothing, but pausing still works.
	 */
	private boolean inBackground = false ;

	/**
	 * Set on returning to foreground so that the next resumeByTag that gets past its guards keeps
	 * playback positions instead of seeking to 0; that call clears it.
	 */
	private boolean resumeFromBackground = false;

	/**
	 * Outer key is the tag; inner keys are the sound string for addSound and addAnimation, the
	 * uniqueId for addSoundFromWebInterface, and the resource id as text for playFromLocal.
	 */
	private final Hashtable< String, Hashtable< String, ABCSoundPlayer > > soundsByTag = new Hashtable<>() ;

	private MediaController () {
		CalleRelApplication.get().addBackgroundListener( this ) ;
	}

	public static MediaController getInstance () {
		if ( instance == null ) {
			instance = new MediaController() ;
		}

		return instance ;
	}

	/**
	 * tag must be non-empty, since getSoundTable returns null for an empty one. A known sound
	 * keeps its player and only gets the new prepared listener.
	 */
	public void addSound ( String tag, String sound, ABCSoundPlayer.SoundType soundType, ABCSoundPlayer.OnABCPreparedListener onABCPreparedListener ) {
		try {
			Hashtable< String, ABCSoundPlayer > soundTable = getSoundTable( tag ) ;
			if ( !soundTable.containsKey( sound ) ) {
				ABCSoundPlayer mediaPlayer = createSound( sound, soundType ) ;
				mediaPlayer.setMediaPlayerURI(sound);
				mediaPlayer.setABCOnPreparedListener( onABCPreparedListener ) ;
				soundTable.put( sound, mediaPlayer ) ;
				// ROLLOVER players stay unprepared here; resume prepares them each time they are
				// played.
				if ( soundType != ABCSoundPlayer.SoundType.ROLLOVER ) {
					mediaPlayer.prepareAsync() ;
				}
			} else {
				ABCSoundPlayer mediaPlayer = soundTable.get( sound ) ;
				mediaPlayer.setABCOnPreparedListener( onABCPreparedListener ) ;
				// An existing player is prepared again only from INITIALIZED or STOPPED. In any other state
				// it is left alone.
				if ( ( mediaPlayer.getState() == ABCSoundPlayer.INITIALIZED || mediaPlayer.getState() == ABCSoundPlayer.STOPPED ) && soundType != ABCSoundPlayer.SoundType.ROLLOVER ) {
					mediaPlayer.prepareAsync() ;
				}
			}
		} catch( IllegalArgumentException e ){
			logSoundEvent( e.getMessage() ) ;
		} catch ( IllegalStateException e ) {
			logSoundEvent( e.getMessage() ) ;
		} catch ( IOException e ) {
			logSoundEvent( e.getMessage() ) ;
		} catch ( SecurityException e ) {
			logSoundEvent( e.getMessage() ) ;
		}
	}

	/**
	 * Skipped entirely while the screen is locked. The player is keyed by the sound, not the
	 * animation, and always prepared because its type is WITH_ANIMATION.
	 */
	public void addAnimation( String tag, String animation, String sound, ABCSoundPlayer.OnABCPreparedListener onPreparedListener ) {
		if ( !CalleRelApplication.isScreenLocked() ) {
			try {
				Hashtable<String, ABCSoundPlayer> soundTable = getSoundTable( tag );
				if ( !soundTable.containsKey( sound ) ) {
					ABCSoundPlayer mediaPlayer = createAnimation( animation, sound );
					mediaPlayer.setABCOnPreparedListener( onPreparedListener );
					soundTable.put( sound, mediaPlayer );
					mediaPlayer.prepareAsync();
				} else {
					ABCSoundPlayer mediaPlayer = soundTable.get( sound );
					mediaPlayer.setABCOnPreparedListener( onPreparedListener );
					if ( mediaPlayer.getState() == ABCSoundPlayer.INITIALIZED || mediaPlayer.getState() == ABCSoundPlayer.STOPPED ) {
						mediaPlayer.prepareAsync();
					}
				}
			} catch ( IllegalArgumentException e ) {
				logSoundEvent( e.getMessage() );
			} catch ( IllegalStateException e ) {
				logSoundEvent( e.getMessage() );
			} catch ( IOException e ) {
				logSoundEvent( e.getMessage() );
			} catch ( SecurityException e ) {
				logSoundEvent( e.getMessage() );
			}
		}
	}

	/**
	 * Keyed by uniqueId, so the same sound can have several players under one tag. Returns the
	 * stored or new player, or null when creating it threw.
	 */
	public ABCSoundPlayer addSoundFromWebInterface ( String tag, String sound, ABCSoundPlayer.SoundType soundType, ABCSoundPlayer.OnABCPreparedListener onABCPreparedListener, String uniqueId, String cId ) {
		ABCSoundPlayer mediaPlayer = null;
		try {
			Hashtable< String, ABCSoundPlayer > soundTable = getSoundTable( tag ) ;
			if ( !soundTable.containsKey( uniqueId ) ) {
				mediaPlayer = createSound( sound, soundType ) ;
				mediaPlayer.setMediaPlayerURI(sound);
				mediaPlayer.setUniqueId(uniqueId);
				mediaPlayer.setABCOnPreparedListener( onABCPreparedListener ) ;
				try {
					// A positive cId makes resumeByTag keep the playback position instead of
					// rewinding.
					mediaPlayer.setCId( Integer.parseInt( cId ) );
				} catch ( NumberFormatException e ) {
					//cid was not a number. Ignore for now.
				}

				soundTable.put( uniqueId, mediaPlayer ) ;
				if ( soundType != ABCSoundPlayer.SoundType.ROLLOVER ) {
					mediaPlayer.prepareAsync() ;
				}
			} else {
				mediaPlayer = soundTable.get( uniqueId ) ;
				mediaPlayer.setABCOnPreparedListener( onABCPreparedListener ) ;
				if ( ( mediaPlayer.getState() == ABCSoundPlayer.INITIALIZED || mediaPlayer.getState() == ABCSoundPlayer.STOPPED ) && soundType != ABCSoundPlayer.SoundType.ROLLOVER ) {
					mediaPlayer.prepareAsync() ;
				}
			}
		} catch( IllegalArgumentException e ){
			logSoundEvent( e.getMessage() ) ;
		} catch ( IllegalStateException e ) {
			logSoundEvent( e.getMessage() ) ;
		} catch ( IOException e ) {
			logSoundEvent( e.getMessage() ) ;
		} catch ( SecurityException e ) {
			logSoundEvent( e.getMessage() ) ;
		}
		return mediaPlayer;
	}

	private ABCSoundPlayer createSound( String sound, ABCSoundPlayer.SoundType soundType ) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		ABCSoundPlayer mediaPlayer = new ABCSoundPlayer( soundType );
		configurePlayer(mediaPlayer, sound);
		return mediaPlayer;
	}

	private ABCAnimationPlayer createAnimation ( String animation, String sound ) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		ABCAnimationPlayer mediaPlayer = new ABCAnimationPlayer( ABCSoundPlayer.SoundType.WITH_ANIMATION, animation );
		configurePlayer(mediaPlayer, sound);
		return mediaPlayer;
	}

	/**
	 * Any sound string containing "http" is used as given; other strings go through the CDN lookup
	 * of APIController. BACKGROUND players get half volume and looping.
	 */
	private void configurePlayer( ABCSoundPlayer player, String sound) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if ( !sound.contains( "http" ) ) {
			player.setDataSource( APIController.getInstance().getCDN( sound ) ) ;
		} else {
			player.setDataSource( sound ) ;
		}
		player.setAudioStreamType( AudioManager.STREAM_MUSIC ) ;
		if ( player.getSoundType() == ABCSoundPlayer.SoundType.BACKGROUND ) {
			player.setVolume( 0.5f, 0.5f ) ;
			player.setLooping( true ) ;
		}
	}

	/**
	 * Creates and stores an empty table for an unknown tag, so plain lookups also add tags to
	 * soundsByTag. Returns null only for an empty tag.
	 */
	private Hashtable< String, ABCSoundPlayer > getSoundTable ( String tag ) {
		Hashtable< String, ABCSoundPlayer > soundsTable;
		if ( Utils.isEmpty( tag ) ) {
			soundsTable = null ;
		} else {
			if ( soundsByTag.containsKey( tag ) ) {
				soundsTable = soundsByTag.get( tag ) ;
			} else {
				soundsTable = new Hashtable<>() ;
				soundsByTag.put( tag, soundsTable ) ;
			}
		}

		return soundsTable ;
	}

	/**
	 * Returns null when the tag has no player under key.
	 */
	public ABCSoundPlayer getSound ( String tag, String key ) {
		Hashtable< String, ABCSoundPlayer > soundsTable = getSoundTable( tag ) ;
		return soundsTable.get( key ) ;
	}

	/**
	 * Does nothing while in background or with the screen locked. Players not INITIALIZED or PREPARING
	 * restart from 0, except right after returning to foreground or when cId > 0. They then start
	 * only in the listed state and type combinations, and never if the user paused them.
	 */
	public void resumeByTag( String tag ) {
		if( !Utils.isEmpty( tag ) && !inBackground && !CalleRelApplication.isScreenLocked() ){
			Hashtable< String, ABCSoundPlayer > soundsTable = getSoundTable( tag ) ;
			if ( soundsTable != null ) {
				Set< String > keySet = soundsTable.keySet() ;
				for ( String key : keySet ) {
					ABCSoundPlayer mediaPlayer = soundsTable.get( key ) ;
					int state = mediaPlayer.getState() ;
					ABCSoundPlayer.SoundType soundType = mediaPlayer.getSoundType() ;
					if ( soundType != ABCSoundPlayer.SoundType.ROLLOVER ) {
						// Rewinds only players past INITIALIZED and PREPARING, and skips the
						// rewind once after returning to foreground.
						if ( state != ABCSoundPlayer.PREPARING && state != ABCSoundPlayer.INITIALIZED && !resumeFromBackground ) {
							if ( mediaPlayer.getCId() <= 0 ) { //remember where you left off for specific sounds from the web interface
								mediaPlayer.seekTo( 0 ) ;
							}
						}
						// For example a PREPARED CONTENT sound is not started here and waits for
						// resume(tag, key), while a PAUSED sound of any non-ROLLOVER type
						// restarts.
						if ( ( state == ABCSoundPlayer.PAUSED || ( state == ABCSoundPlayer.PREPARED && ( soundType == ABCSoundPlayer.SoundType.BACKGROUND || soundType == ABCSoundPlayer.SoundType.WITH_ANIMATION ) ) || ( state == ABCSoundPlayer.PLAYBACK_COMPLETED && soundType == ABCSoundPlayer.SoundType.WITH_ANIMATION ) ) && !mediaPlayer.isUserPaused() ) {
							mediaPlayer.start() ;
						}
					}
				}
				// Cleared after the loop, so only the first qualifying call after foreground keeps
				// positions; calls rejected by the guard leave the flag set.
				resumeFromBackground = false;
			}
		}
	}

	/**
	 * Not gated on inBackground, which lets onBecameBackground use it. Players that are not
	 * playing only have their start flag cleared.
	 */
	public void pauseByTag( String tag ) {
		if ( !Utils.isEmpty( tag ) ) {
			Hashtable< String, ABCSoundPlayer > soundsTable = getSoundTable( tag ) ;
			if ( soundsTable != null && !soundsTable.isEmpty() ) {
				Set< String > keySet = soundsTable.keySet() ;
				for ( String key : keySet ) {
					ABCSoundPlayer mediaPlayer = soundsTable.get( key ) ;
					if ( mediaPlayer.isPlaying() ) {
						mediaPlayer.pause() ;
					} else {
						mediaPlayer.setStartIsCalled( false ) ;
					}
				}
			}
		}
	}

	public void pauseAllSounds() {
		if ( !soundsByTag.isEmpty() ) {
			Enumeration<String> tags = soundsByTag.keys();
			while ( tags.hasMoreElements() ) {
				String tag = tags.nextElement();
				pauseByTag( tag );
			}

		}
	}

	/**
	 * Stops only players past IDLE and INITIALIZED, detaches every player and empties the table;
	 * the tag stays in soundsByTag with an empty table.
	 */
	public void detachByTag( String tag ) {
		if ( !Utils.isEmpty( tag ) ) {
			Hashtable< String, ABCSoundPlayer > soundsTable = getSoundTable( tag ) ;
			if ( soundsTable != null && !soundsTable.isEmpty() ) {
				Set< String > keySet = soundsTable.keySet() ;
				for ( String key : keySet ) {
					ABCSoundPlayer mediaPlayer = soundsTable.get( key ) ;
					if ( mediaPlayer.getState() != ABCSoundPlayer.IDLE && mediaPlayer.getState() != ABCSoundPlayer.INITIALIZED ) {
						mediaPlayer.stop() ;
					}
					mediaPlayer.detach() ;
				}
				soundsTable.clear() ;
			}
		}
	}

	public void resume( String tag, String key ) {
		resume( tag, key, null );
	}

	/**
	 * The listener is always replaced, with null from the two-argument overload. A ROLLOVER sound
	 * is prepared on every call and started only if no CONTENT, WITH_ANIMATION or ROLLOVER player
	 * of the tag is playing; BACKGROUND sounds never block it.
	 */
	public void resume( String tag, String key, ABCSoundPlayer.OnABCCompleteListener onABCCompleteListener ) {
		if ( !inBackground && !CalleRelApplication.isScreenLocked() ) {
			ABCSoundPlayer mediaPlayer = getSound( tag, key ) ;
			if ( mediaPlayer != null ) {
				mediaPlayer.setABCOnCompleteListener( onABCCompleteListener ) ;
				if ( mediaPlayer.getSoundType() == ABCSoundPlayer.SoundType.ROLLOVER ) {
					mediaPlayer.prepareAsync() ;
					if ( !isSoundPlaying( tag ) ) {
						mediaPlayer.start();
					}
				} else {
					if ( !mediaPlayer.isPlaying() ) {
						mediaPlayer.start() ;
					}
				}
			}
		}
	}

	//Variant of resume() used for sound files added from the web interface
	public void resumeFromWeb( String tag, String key, ABCSoundPlayer.OnABCCompleteListener onABCCompleteListener ) {
		// BACKGROUND sounds keep their existing completion listener. ROLLOVER sounds are prepared
		// again only from INITIALIZED or STOPPED.
		if ( !inBackground && !CalleRelApplication.isScreenLocked() ) {
			ABCSoundPlayer mediaPlayer = getSound( tag, key ) ;
			if ( mediaPlayer != null ) {
				if( mediaPlayer.getSoundType() != ABCSoundPlayer.SoundType.BACKGROUND ) mediaPlayer.setABCOnCompleteListener( onABCCompleteListener ) ;
				if ( mediaPlayer.getSoundType() == ABCSoundPlayer.SoundType.ROLLOVER && ( mediaPlayer.getState() == ABCSoundPlayer.INITIALIZED || mediaPlayer.getState() == ABCSoundPlayer.STOPPED ) ) {
					mediaPlayer.prepareAsync();
					if ( !isSoundPlaying( tag ) ) {
						mediaPlayer.start();
					}
				} else {
					// A ROLLOVER player outside INITIALIZED and STOPPED also lands here and starts
					// without the isSoundPlaying check.
					if ( !mediaPlayer.isPlaying() ) {
						mediaPlayer.start();
					}
				}
			}
		}
	}


	/**
	 * tag must be non-empty. A new player is stored at full volume and started by the prepared
	 * listener below; a known one is started directly.
	 */
	public void playFromLocal( String tag, Context context, int sound, ABCSoundPlayer.SoundType soundType ) {
		Hashtable< String, ABCSoundPlayer > soundTable = getSoundTable( tag ) ;
		String stringSound = String.valueOf( sound ) ;
		ABCSoundPlayer mediaPlayer ;
		if ( !soundTable.containsKey( stringSound ) ) {
			mediaPlayer = new ABCSoundPlayer( soundType ) ;
			mediaPlayer.setDataSource( context, sound ) ;
			mediaPlayer.setVolume( 1f, 1f ) ;
			soundTable.put( stringSound, mediaPlayer ) ;
		} else {
			mediaPlayer = soundTable.get( stringSound ) ;
			// Reset when it last completed, so it needs its source again
			if ( mediaPlayer.getState() == ABCSoundPlayer.INITIALIZED ) {
				mediaPlayer.setDataSource( context, sound ) ;
			}
			mediaPlayer.start() ;
		}
		// Both listeners are replaced on every call, so the last caller's settings win.
		mediaPlayer.setABCOnPreparedListener( new ABCSoundPlayer.OnABCPreparedListener() {
			@Override
			public void onPrepared( ABCSoundPlayer mp ) {
				if ( !mp.isPlaying() ) {
					mp.start();
				}
			}
		} );
		// Resetting on completion is what leaves the player INITIALIZED for the source check on
		// the next call.
		mediaPlayer.setABCOnCompleteListener( new ABCSoundPlayer.OnABCCompleteListener() {

			@Override
			public void onComplete( ABCSoundPlayer mp ) {
				mp.reset();
			}

		} );
		// Overrides the full volume set for new players.
		if ( soundType.equals( ABCSoundPlayer.SoundType.BACKGROUND ) ) {
			mediaPlayer.setVolume( 0.5f, 0.5f ) ;
			mediaPlayer.setLooping( true ) ;
		}
	}

	/**
	 * Uses the same key form as playFromLocal, the resource id as text.
	 */
	public void releaseFromLocal( String tag, int sound ) {
		detachSound( tag, String.valueOf( sound ) ) ;
	}

	/**
	 * Reads soundsByTag directly without creating a table; its callers have already looked the tag
	 * up through getSound, which creates it.
	 */
	private boolean isSoundPlaying( String tag ) {
		Hashtable< String, ABCSoundPlayer > soundTable = soundsByTag.get( tag ) ;
		boolean isPlayed = false ;
		if ( !soundTable.isEmpty() ) {
			Set< String > soundUris = soundTable.keySet() ;
			ABCSoundPlayer mediaPlayer ;
			Enum< ABCSoundPlayer.SoundType > soundType ;
			for ( String uri : soundUris ) {
				mediaPlayer = soundTable.get( uri ) ;
				soundType = mediaPlayer.getSoundType() ;
				if ( mediaPlayer.isPlaying() ) {
					if ( soundType.equals( ABCSoundPlayer.SoundType.CONTENT ) || soundType.equals( ABCSoundPlayer.SoundType.WITH_ANIMATION ) || soundType.equals( ABCSoundPlayer.SoundType.ROLLOVER ) ) {
						isPlayed = true ;
						break ;
					}
				}
			}
		}
		return isPlayed ;
	}

	/**
	 * An unknown key, an empty tag or an empty sound is a no-op.
	 */
	public void detachSound ( String tag, String sound ) {
		if ( !Utils.isEmpty( tag ) && !Utils.isEmpty( sound ) ) {
			Hashtable< String, ABCSoundPlayer > soundsTable = getSoundTable( tag ) ;
			if ( soundsTable != null ) {
				ABCSoundPlayer mediaPlayer = soundsTable.remove( sound ) ;
				if ( mediaPlayer != null ) {
					mediaPlayer.detach() ;
				}
			}
		}
	}

	@Override
	public void onBecameForeground() {
		inBackground = false ;
		resumeFromBackground = true;
	}

	/**
	 * Setting the flag before pausing means no resume call can restart sounds while they are being
	 * paused.
	 */
	@Override
	public void onBecameBackground() {
		inBackground = true ;
		pauseAllSounds();
	}

	/**
	 * Only the message is logged, not the exception type.
	 */
	private void logSoundEvent( String message ) {
		Logger.e( TAG, message ) ;
	}

/**
 * Shared across calls: each addAndPlaySoundArray resets it to 0 and every prepared callback of
 * that array advances it.
 */
int soundArrayCounter;
	public void addAndPlaySoundArray ( final String tag, ABCSoundPlayer.SoundType soundType, final ABCSoundPlayer.OnABCCompleteListener finalListener, final String[] soundUrls ){
		soundArrayCounter = 0;
		final ArrayList<String> preparedSounds = new ArrayList<>(soundUrls.length);
		for( final String sound : soundUrls ){
			// A player kept from an earlier play is prepared already and would not call back
			detachSound( tag, sound ) ;
			addSound(tag, sound, soundType, new ABCSoundPlayer.OnABCPreparedListener() {
				@Override
				public void onPrepared( ABCSoundPlayer mp ) {
					// The list follows array order by count, not the order in which players
					// finished preparing. A sound the array holds more than once has one player,
					// prepared once, which counts for each of its places.
					for( String place : soundUrls ) {
						if( place.equals( sound ) ) {
							// Example with [a, b, a]: if b prepares first, one match adds
							// soundUrls[0] = a and the counter becomes 1; then a prepares, two
							// matches add b and a, and the counter reaches 3.
							preparedSounds.add( soundUrls[soundArrayCounter] );
							soundArrayCounter++;
						}
					}
					// Playback starts only once every array place has been counted.
					if( soundArrayCounter == soundUrls.length ) {
						playSoundArray( tag, preparedSounds, finalListener );
					}
				}
			});
		}
	}

	/**
	 * Consumes the list. For [a, b, c], a plays, then is detached and removed; then b does the
	 * same; c plays last with finalListener. A sound that comes again later keeps its player.
	 */
	private void playSoundArray( final String tag, final ArrayList<String> preparedSounds, final ABCSoundPlayer.OnABCCompleteListener finalListener ){
		if( preparedSounds.size() > 0 ){
			if( preparedSounds.size() == 1 ) {
				resume( tag, preparedSounds.get( 0 ), finalListener );
			} else {
				resume( tag, preparedSounds.get( 0 ), new ABCSoundPlayer.OnABCCompleteListener() {
					@Override
					public void onComplete( ABCSoundPlayer mp ) {
						// lastIndexOf is 0 only when the head does not come again. For [a, b, a],
						// the first a is kept, b is detached, and the last a plays with
						// finalListener.
						if( preparedSounds.lastIndexOf( preparedSounds.get( 0 ) ) == 0 ) {
							detachSound( tag, preparedSounds.get( 0 ) );
						}
						preparedSounds.remove( 0 );
						// resume does nothing while in background or with the screen locked, and
						// then no completion arrives to continue the chain.
						playSoundArray( tag, preparedSounds, finalListener );
					}
				} );
			}
		}
	}

	/**
	 * Example: 2345 adds the base entry for 2, the thousand entry, then 300 and 45 through
	 * recursion. Numbers up to 100 add one entry, and negative numbers or those of 10000 and up
	 * add nothing.
	 */
	public static void generateNumberSoundArray ( Context con, int number, ArrayList<String> dest ){
		if( number >= 0 && number < 101 ){
			dest.add( String.format( con.getString( R.string.mytickets_counting_base ), String.valueOf( number ) ) );
		} else if( number >= 101 && number < 1000 ){
			// Rounds down to whole hundreds, so 345 gives 300 and leaves 45 for the recursive
			// call.
			int base = number - (number%100);
			dest.add( String.format( con.getString( R.string.mytickets_counting_base ), String.valueOf( base ) ) );
			if( (number-base) > 0 ){
				generateNumberSoundArray( con, (number-base), dest );
			}
		} else if( number >= 1000 && number < 10000 ){
			int thousands = number/1000;
			// The thousands count is passed as an int here, while the other branches pass text.
			dest.add( String.format( con.getString( R.string.mytickets_counting_base ), thousands ) );
			dest.add( con.getString( R.string.mytickets_counting_thousand ) );
			if( number%1000 > 0 ){
				generateNumberSoundArray( con, number%1000, dest );
			}
		}
	}
}
