/*
 * Drives AudioPlayer through a game engine's steps under Robolectric and prints what each step
 * leaves behind instead of asserting it. ShadowMediaPlayer is first given each source's length,
 * because the shadow player reads a source's duration from what is registered for it. Two sounds
 * are then loaded under the ids "music" and "click" and prepared by idling the main looper. After
 * that they are played, paused, sought, given a volume, unloaded and disposed, each by its id. The
 * printed lines show what the player answers for an id before preparation, after unloading and
 * after dispose.
 */
package com.almetra.audioplayer;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game engine's use of AudioPlayer: two sounds loaded, one played, paused, sought and measured.
 * Run with: mvn -q test -Dtest=AudioPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerExample {

    private static final String MUSIC_URL = "http://127.0.0.1/sounds/a.mp3";
    private static final String CLICK_URL = "http://127.0.0.1/sounds/b.mp3";

    @Test
    public void run() throws Exception {
        // What a device's media framework would find in the two files: their lengths.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC_URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The second MediaInfo argument is the preparation delay, so 0 lets both sources finish
        // preparing on the first idle of the main looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLICK_URL), new ShadowMediaPlayer.MediaInfo(2000, 0));

        AudioPlayer player = new AudioPlayer();
        player.initialize(RuntimeEnvironment.getApplication());
        player.loadAudio("music", MUSIC_URL, new OnReadyCallback() {
            @Override
            public void onReceive() {
                System.out.println("music ready");
            }
        });
        player.loadAudio("click", CLICK_URL, new OnReadyCallback() {
            @Override
            public void onReceive() {
                System.out.println("click ready");
            }
        });
        // This runs before the looper has run, so no ready line has printed yet; AudioPlayerTest
        // counts 0 callbacks at this same point.
        System.out.println("music playing before prepared: " + player.isPlaying("music"));
        // Preparation finishes on the main looper, as it would on a device.
        shadowOf(Looper.getMainLooper()).idle();

        player.playAudio("music");
        System.out.println("music playing: " + player.isPlaying("music"));
        player.pauseAudio("music");
        System.out.println("music playing after pause: " + player.isPlaying("music"));
        // Progress is a fraction of the length from 0 to 1, not milliseconds; AudioPlayerTest
        // expects it to read back as 0.5 within 0.001.
        player.setAudioProgress("music", 0.5f);
        System.out.println("music progress: " + player.getAudioProgress("music"));
        System.out.println("music duration (ms): " + player.getAudioDuration("music"));
        player.setVolume("music", 0.3f);
        System.out.println("music volume set to 0.3");
        System.out.println("music playing: " + player.isPlaying("music"));
        System.out.println("click playing: " + player.isPlaying("click"));

        player.unloadAudio("click");
        // AudioPlayerTest expects an unloaded id to report not playing and a duration of 0, while
        // "music" keeps its 120000 ms.
        System.out.println("click unloaded, playing: " + player.isPlaying("click") + ", duration: " + player.getAudioDuration("click"));
        player.dispose();
        System.out.println("disposed, music playing: " + player.isPlaying("music") + ", duration: " + player.getAudioDuration("music"));
    }
}
