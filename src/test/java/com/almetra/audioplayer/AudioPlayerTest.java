/*
 * Checks AudioPlayer under Robolectric, where ShadowMediaPlayer takes each source's length from
 * the durations registered in setUp and prepares the source when the main looper idles. Each test
 * loads sounds by id with one shared callback that counts its calls, so readyCount tells how many
 * loads completed. idle() runs the posted preparation work before any check that needs a prepared
 * player. The tests cover a full load, play, seek and unload sequence, a second load of an id
 * already loaded, reloading an unloaded id, and progress moving on as looper time passes.
 */
package com.almetra.audioplayer;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    private static final String MUSIC_URL = "http://127.0.0.1/sounds/a.mp3";
    private static final String CLICK_URL = "http://127.0.0.1/sounds/b.mp3";

    private AudioPlayer player;
    /**
     * JUnit makes a new instance for each test method, so this count starts at 0 in every test.
     */
    private int readyCount;

    private final OnReadyCallback countReady = new OnReadyCallback() {
        @Override
        public void onReceive() {
            readyCount++;
        }
    };

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC_URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLICK_URL), new ShadowMediaPlayer.MediaInfo(2000, 0));
        player = new AudioPlayer();
        player.initialize(RuntimeEnvironment.getApplication());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameEngineJob() throws Exception {
        player.loadAudio("music", MUSIC_URL, countReady);
        player.loadAudio("click", CLICK_URL, countReady);
        // Nothing is prepared until the looper idles, so no callback has run yet and progress
        // still reads 0.
        assertEquals(0, readyCount);
        assertEquals(0f, player.getAudioProgress("music"), 0f);
        idle();
        assertEquals(2, readyCount);

        player.playAudio("music");
        assertTrue(player.isPlaying("music"));
        player.pauseAudio("music");
        assertFalse(player.isPlaying("music"));
        player.setAudioProgress("music", 0.5f);
        assertEquals(0.5f, player.getAudioProgress("music"), 0.001f);
        assertEquals(120000f, player.getAudioDuration("music"), 0f);
        player.setVolume("music", 0.3f);
        // The click was never passed to playAudio, yet it is expected to be playing: a load that
        // finishes preparing starts playback.
        assertTrue(player.isPlaying("click"));

        player.unloadAudio("click");
        assertFalse(player.isPlaying("click"));
        assertEquals(0f, player.getAudioDuration("click"), 0f);
        assertEquals(120000f, player.getAudioDuration("music"), 0f);

        player.dispose();
        assertEquals(0f, player.getAudioDuration("music"), 0f);
    }

    @Test
    public void loadingALoadedIdKeepsTheFirstPlayerAndDoesNotCallBackAgain() throws Exception {
        player.loadAudio("music", MUSIC_URL, countReady);
        idle();
        // The second URL is expected to be ignored: readyCount stays 1 and the duration stays the
        // music's 120000 ms instead of the click's 2000 ms.
        player.loadAudio("music", CLICK_URL, countReady);
        idle();
        assertEquals(1, readyCount);
        assertEquals(120000f, player.getAudioDuration("music"), 0f);
    }

    @Test
    public void anUnloadedIdCanBeLoadedAgain() throws Exception {
        player.loadAudio("sound", MUSIC_URL, countReady);
        idle();
        player.unloadAudio("sound");
        player.loadAudio("sound", CLICK_URL, countReady);
        idle();
        assertEquals(2, readyCount);
        // 2000 ms is the click's length, so after unloading, the id refers to the new source,
        // which also starts playing on its own.
        assertEquals(2000f, player.getAudioDuration("sound"), 0f);
        assertTrue(player.isPlaying("sound"));
    }

    @Test
    public void progressFollowsPlaybackWhilePlaying() throws Exception {
        player.loadAudio("music", MUSIC_URL, countReady);
        idle();
        // Playback began when preparation finished, so 30 s of looper time gives 30000 / 120000 =
        // 0.25 of the music played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0.25f, player.getAudioProgress("music"), 0.001f);
    }
}
