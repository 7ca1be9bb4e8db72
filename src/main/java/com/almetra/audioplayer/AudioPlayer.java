/*
 * Keeps one MediaPlayer per caller-chosen string id and routes every call to it by that id.
 * loadAudio creates the player, prepares it asynchronously and starts playback once it is
 * prepared. The other methods look the id up and either do nothing or log when it is absent. Three
 * maps hold the per-id state, and initialize must run first because they stay null until it does.
 */
package com.almetra.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayer {

    /**
     * Holds the player for each id from loadAudio until unloadAudio or dispose removes it.
     */
    private Map<String, MediaPlayer> _mediaPlayers;
    /**
     * Last known playback position per id, as a fraction of the duration from 0 to 1.
     */
    private Map<String, Float> _currentProgress;
    /**
     * False from loadAudio until the player is prepared, then true; isPlaying reads it.
     */
    private Map<String, Boolean> _isReadyState;

    private Thread _thread;
    private Runnable _runnable;

    /**
     * The context is not used; only the maps are created here.
     */
    public void initialize(Context context) {
        _mediaPlayers = new HashMap<>();
        _currentProgress = new HashMap<>();
        _isReadyState = new HashMap<>();
    }

    /**
     * A second call with an id that already has a player only logs, so the callback is not invoked
     * again. If setDataSource throws, the new player is released and no player is stored for the
     * id.
     */
    public void loadAudio(final String id, String url, final OnReadyCallback callback) throws IOException {
        final MediaPlayer currentMediaPlayer = _mediaPlayers.get(id);
        if (currentMediaPlayer == null) {
            _isReadyState.put(id, false);
            final MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                mediaPlayer.release();
                throw e;
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // start playback once preparation finishes, then mark the player as ready
                    mediaPlayer.start();
                    // The callback runs before the ready flag is set, so isPlaying called from
                    // inside it still returns false.
                    callback.onReceive();
                    _isReadyState.put(id, true);
                }
            });

            // The player is stored before preparation finishes, so unloadAudio or pauseAudio can
            // reach it while it is still preparing.
            _mediaPlayers.put(id, mediaPlayer);
        } else {
            Log.d("Audio", "PLayer already exist");
        }
    }

    public void unloadAudio(String id) {
        final MediaPlayer currentMediaPlayer = _mediaPlayers.get(id);
        // Map entries are dropped before stopping, and an unknown id only clears these two
        // entries.
        _mediaPlayers.remove(id);
        _isReadyState.remove(id);
        if (currentMediaPlayer != null) {
            currentMediaPlayer.stop();
            currentMediaPlayer.release();
        }
    }

    public void playAudio(String id) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(id);
        if (currentMediaPlayer != null) {
            currentMediaPlayer.start();
        } else {
            Log.d("Audio", ", playAudio, media player not found for id: " + id);
        }
    }

    public void pauseAudio(String id) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(id);
        if (currentMediaPlayer != null) {
            currentMediaPlayer.pause();
        } else {
            Log.d("Audio", "pauseAudio, media player not found for id: " + id);
        }
    }

    public float getAudioDuration(String audioUniqueID) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(audioUniqueID);
        if (currentMediaPlayer != null) {
            // Duration in milliseconds; 0 for an unknown id.
            return currentMediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isPlaying(String audioUniqueID) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(audioUniqueID);
        Log.d("Audio", "isplaying, key = " + audioUniqueID + ", contains key = " + _isReadyState.containsKey(audioUniqueID) + ", value = " +  _isReadyState.containsKey(audioUniqueID));
        // Returns false without querying the player until onPrepared has set the ready flag to
        // true.
        return currentMediaPlayer != null && _isReadyState.containsKey(audioUniqueID) && _isReadyState.get(audioUniqueID) ? currentMediaPlayer.isPlaying() : false;
    }

    public void setAudioProgress(String audioUniqueID, float audioProgress) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(audioUniqueID);
        if (currentMediaPlayer != null) {
            _currentProgress.put(audioUniqueID, audioProgress);
            // Seeks to the fraction of the duration; for example, 0.25 of 200000 ms seeks to 50000
            // ms. The fraction is stored first, so getAudioProgress returns it while paused.
            currentMediaPlayer.seekTo((int)(audioProgress * currentMediaPlayer.getDuration()));
        }
    }

    public float getAudioProgress(String audioUniqueID) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(audioUniqueID);
        if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
            // Recomputed only while playing; for example, 30000 ms into 120000 ms gives 0.25.
            float progress = (float)(currentMediaPlayer.getCurrentPosition()) / (float)(currentMediaPlayer.getDuration());
            _currentProgress.put(audioUniqueID, progress);
            Log.d("Audio", "getAudioProgress, key = " + audioUniqueID + ", progress = " + progress);
        }

        // 0 until progress is read while playing or set, e.g. while the sound is still preparing
        return _currentProgress.containsKey(audioUniqueID) ? _currentProgress.get(audioUniqueID) : 0;
    }

    public void setVolume(String audioUniqueID, float volume) {
        MediaPlayer currentMediaPlayer = _mediaPlayers.get(audioUniqueID);
        if (currentMediaPlayer != null) {
            // The same volume is applied to the left and right channels.
            currentMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Every player is stopped and released, so each id must be loaded again before use.
     */
    public void dispose() {
        for (Map.Entry<String, MediaPlayer> entry : _mediaPlayers.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().stop();
                entry.getValue().release();
            }
        }

        _mediaPlayers.clear();
        _isReadyState.clear();
    }
}
