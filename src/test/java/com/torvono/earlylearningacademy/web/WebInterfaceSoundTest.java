/*
 * Exercises the page's sound calls against the media controller: adding a sound by id and url,
 * then playing, seeking, pausing, looping and stopping it. It also checks the javascript
 * updateMediaPlayer URLs the web view is sent when a sound loads or completes. Sounds are kept per
 * page URL and id, so sound looks them up under the music page opened before each test. The main
 * looper is advanced by hand with idle so that loading and playback can progress.
 */
package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class WebInterfaceSoundTest extends PageTest {

    @Before
    public void openMusic() throws Exception {
        openShell("/html5/abc/music");
    }

    @Test
    public void pageSoundLoadsPlaysSeeksPausesLoopsAndTellsThePage() {
        // The relative url is resolved to host plus "/cdn" plus the path.
        page.addSound("uniqueID=song,url=/audio/song.mp3,type=content");
        idle(100);
        assertEquals(told("song", "onLoaded"), loaded(web));
        ABCSoundPlayer song = sound("song");
        assertEquals(DataSource.toDataSource(host + "/cdn/audio/song.mp3"), shadowOf(song).getDataSource());
        // Durations and positions come back as strings in seconds; this song reports 2.0.
        assertEquals("2.0", page.getDuration("uniqueID=song"));

        page.play("uniqueID=song");
        assertTrue(song.isPlaying());
        page.setPosition("uniqueID=song,position=1.5");
        idle(100);
        // After a seek to 1.5 and 100 ms of idling, up to 1.7 is allowed for the time played.
        double position = Double.parseDouble(page.getPosition("uniqueID=song"));
        assertTrue(String.valueOf(position), position >= 1.5 && position <= 1.7);
        page.pause("uniqueID=song");
        assertFalse(song.isPlaying());
        // Pausing from the page marks the sound as paused by the user.
        assertTrue(song.isUserPaused());
        page.setLoop("uniqueID=song,loop=true");
        assertTrue(song.isLooping());
        page.setLoop("uniqueID=song,loop=false");
        assertFalse(song.isLooping());

        page.play("uniqueID=song");
        idle(500);
        // Played on from 1.5 of 2.0 seconds, the song completes within 500 ms, the page is told
        // onComplete, and the sound is removed.
        assertEquals(told("song", "onComplete"), loaded(web));
        assertNull(sound("song"));
    }

    @Test
    public void playWaitsForLoadingStoppedOrUnknownSoundsAreGoneAndReAddingALoadedSoundAnswersAtOnce() {
        // An absolute url is used as given. Playing before the load finishes still starts the
        // sound once it is loaded.
        page.addSound("uniqueID=drum,url=" + host + "/cdn/audio/drum.mp3,type=effect");
        page.play("uniqueID=drum");
        idle(100);
        assertEquals(told("drum", "onLoaded"), loaded(web));
        assertTrue(sound("drum").isPlaying());

        // a rollover sound is loaded only when it is first played
        page.addSound("uniqueID=hover,url=/audio/hover.mp3,type=rollover");
        idle(100);
        // A rollover sound stays INITIALIZED until its first play.
        assertEquals(ABCSoundPlayer.INITIALIZED, sound("hover").getState());
        page.play("uniqueID=hover");
        idle(100);
        assertTrue(sound("hover").getState() >= ABCSoundPlayer.PREPARED);

        page.stop("uniqueID=drum");
        assertNull(sound("drum"));
        // A stopped or unknown id answers "0" for both duration and position.
        assertEquals("0", page.getDuration("uniqueID=drum"));
        assertEquals("0", page.getPosition("uniqueID=drum"));

        page.addSound("uniqueID=bell,url=/audio/bell.mp3,type=content");
        idle(100);
        // about:blank is loaded so the next assertion must see a new onLoaded call, made without
        // idling because bell is already loaded.
        web.loadUrl("about:blank");
        page.addSound("uniqueID=bell,url=/audio/bell.mp3,type=content");
        assertEquals(told("bell", "onLoaded"), loaded(web));

        // a page that is not on screen plays nothing
        web.setVisibility(View.GONE);
        // With the web view GONE, play leaves the sound stopped.
        page.play("uniqueID=bell");
        assertFalse(sound("bell").isPlaying());

        // a sound the page played is still loading when the page goes away
        web.setVisibility(View.VISIBLE);
        page.addSound("uniqueID=late,url=/audio/late.mp3,type=content");
        page.play("uniqueID=late");
        // The page is destroyed while late is still loading, and after loading it must not play.
        page.destroy();
        idle(100);
        assertFalse(sound("late").isPlaying());
    }

    @Test
    public void aFullScreenPageHearsItsSoundsToo() throws Exception {
        // The shell intent is sent to FullscreenWebActivity instead, and that page is also told
        // about its sounds.
        open(FullscreenWebActivity.class, shell("/html5/efl/regpath").setClass(RuntimeEnvironment.getApplication(),
                FullscreenWebActivity.class));
        page.addSound("uniqueID=hello,url=/audio/hello.mp3,type=content");
        page.play("uniqueID=hello");
        idle(100);
        assertEquals(told("hello", "onLoaded"), loaded(web));
        // 2000 ms of idling lets the sound run to its end.
        idle(2000);
        assertEquals(told("hello", "onComplete"), loaded(web));
    }

    /** What the WebView is sent to tell the page about a sound. */
    private static String told(String id, String what) {
        return "javascript:updateMediaPlayer('" + id + "', '" + what + "')";
    }

    private ABCSoundPlayer sound(String id) {
        // Sounds are looked up under the music page URL.
        return MediaController.getInstance().getSound(host + "/html5/abc/music", id);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
