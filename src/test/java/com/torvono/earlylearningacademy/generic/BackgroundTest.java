/*
 * Robolectric tests of what happens to the app's sounds and analytics when it goes to the
 * background, comes back, changes screen or hears a phone call. Each test opens a parent-logged-in
 * shell web page and reaches the page's JavaScript interface, so it can add and play sounds as the
 * page's script would. It then checks the players held by MediaController. Background visits are
 * counted from the analytics events the stub server received, by their url field. The setup clears
 * the MediaController singleton first, so the sound registry is built against this test's
 * application.
 */
package com.torvono.earlylearningacademy.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torvono.earlylearningacademy.TestEnd;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.AnalyticsApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1040dp-h650dp-land")
public class BackgroundTest {

    /**
     * Analytics events sent for a trip to the background carry this url, which backgroundEvents
     * counts.
     */
    private static final String BACKGROUND = "@appInBackground";
    private static final String PAGE = "/html5/quest/landing";

    private StubServer server;
    private ActivityController<ShellWebActivity> screen;
    private WebInterface page;

    /** A parent logged in, on a web page of the shell. */
    @Before
    public void openPage() throws Exception {
        // as in a new process: the sound registry listens to this test's application, made on its first use
        java.lang.reflect.Field sounds = MediaController.class.getDeclaredField("instance");
        // The field is read by reflection, so setAccessible lets it be written whatever its
        // access; setting it to null on a null target clears the static.
        sounds.setAccessible(true);
        sounds.set(null, null);
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        screen = Robolectric.buildActivity(ShellWebActivity.class, pageIntent()).setup();
        WebView[] web = new WebView[1];
        // The one-element array lets the lambda hand the found view out, since a lambda can only
        // capture effectively final locals.
        assertTrue(AppRun.await(() -> (web[0] = screen.get().findViewById(R.id.webView)) != null));
        // Fetches the object the activity registered on the web view under the name "Android", the
        // one the page's script calls.
        page = (WebInterface) shadowOf(web[0]).getJavascriptInterface("Android");
    }

    @After
    public void stopServer() throws Exception {
        // Logs out before the server stops, so the logout still reaches it.
        TestEnd.settleAndLogOut();
        server.stop();
    }

    @Test
    public void leavingPausesTheSoundsAndIsLoggedAndComingBackResumesThem() throws Exception {
        ABCSoundPlayer music = play("music");
        screen.pause().stop();
        assertTrue(CalleRelApplication.get().isBackground());
        assertFalse(music.isPlaying());

        // Events are held until this explicit send, and the upload is asynchronous, hence the wait
        // for the server to see them.
        AnalyticsController.sendStoredEvents();
        assertTrue(AppRun.await(() -> backgroundEvents() > 0));
        screen.restart().resume();
        assertTrue(AppRun.await(music::isPlaying));
    }

    /** Back from the background a sound goes on where it was, and one the page had paused stays paused. */
    @Test
    public void comingBackKeepsPositionsAndWhatThePagePaused() throws Exception {
        ABCSoundPlayer music = play("music");
        ABCSoundPlayer voice = play("voice");
        page.pause("uniqueID=voice");
        // Lets the music get past 500 before leaving, so the saved position shows whether playback
        // restarted from the beginning.
        assertTrue(AppRun.await(() -> music.getCurrentPosition() >= 500));
        screen.pause().stop();
        int position = music.getCurrentPosition();

        screen.restart().resume();
        assertTrue(AppRun.await(music::isPlaying));
        // Advancing the main looper by 100 ms lets playback move on, so its position can be
        // compared with the one saved on leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The message shows both positions if the music came back behind where it stopped.
        assertTrue(music.getCurrentPosition() + " after " + position, music.getCurrentPosition() >= position);
        assertFalse(voice.isPlaying());
    }

    /** One screen pausing as another starts is not the app leaving. */
    @Test
    public void goingToAnotherScreenIsNotTheBackground() throws Exception {
        int before = backgroundEvents();
        // The old screen pauses, the new one starts and only then does the old one stop, as in a
        // real screen change, so the app never counts as having left.
        screen.pause();
        Robolectric.buildActivity(ShellWebActivity.class, pageIntent()).setup();
        screen.stop();
        assertFalse(CalleRelApplication.get().isBackground());

        // A marker event is sent after the screen change; once it reaches the server, every
        // earlier event has too, so the count comparison below is not racing the upload.
        AnalyticsController.trackEvent(new Event("test::checked", AnalyticsController.AnalyticsType.LEGACY, Event.EventType.STATE));
        AnalyticsController.sendStoredEvents();
        assertTrue(AppRun.await(() -> urls().contains("test::checked")));
        assertEquals(before, backgroundEvents());
    }

    /** The phone's state is heard once the system announces it; a ringing phone pauses the sounds. */
    @Test
    public void aRingingPhonePausesTheSounds() throws Exception {
        ABCSoundPlayer music = play("music");
        TelephonyManager phone = (TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The broadcast makes the app start listening for phone state, as the system would
        // announce it.
        screen.get().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        // Its result is not asserted; the wait only gives the player time to run before it is
        // checked.
        AppRun.await(() -> music.getCurrentPosition() >= 200);
        assertTrue(music.isPlaying());

        // The shadow reports a ringing call to the registered listeners, which should pause the
        // music.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(AppRun.await(() -> !music.isPlaying()));
        screen.pause();
    }

    private static Intent pageIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ShellWebActivity.class).putExtra("url", PAGE);
    }

    /** The page adds a looping sound and plays it, as its script would. */
    private ABCSoundPlayer play(String id) throws InterruptedException {
        // The page's calls take comma-separated key=value strings; type=background makes the sound
        // looping background audio.
        page.addSound("uniqueID=" + id + ",url=/sounds/" + id + ".mp3,type=background");
        page.play("uniqueID=" + id);
        ABCSoundPlayer[] player = new ABCSoundPlayer[1];
        // Sounds are keyed by the full page URL built from PAGE and by their id, so the lookup
        // polls until the player exists and is playing.
        assertTrue(AppRun.await(() -> (player[0] = MediaController.getInstance().getSound(Config.getInstance().constructUrl(PAGE), id)) != null
                && player[0].isPlaying()));
        return player[0];
    }

    private java.util.List<String> urls() {
        java.util.List<String> urls = new java.util.ArrayList<>();
        // Each event the stub server received contributes its url field, in arrival order.
        for (JsonObject e : AnalyticsApis.of(server).events()) urls.add(e.get("url").getAsString());
        return urls;
    }

    private int backgroundEvents() {
        // Counts only exact matches of BACKGROUND among those urls.
        return java.util.Collections.frequency(urls(), BACKGROUND);
    }
}
