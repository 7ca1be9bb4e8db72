/*
 * Checks how the app moves between online and offline modes as the device's network changes. It
 * covers the offline popup on a home screen, the offline activity with its bundled video and game,
 * and the online popup that brings the user back. Config.CONNECTION_MODE reads 0 after going
 * offline and 1 after coming back. network fakes the connectivity state through Robolectric's
 * shadow and may send the connectivity broadcast, and the Screens helpers wait for popups and
 * started activities. Every test begins and ends as a new process so static state and sessions do
 * not carry over.
 */
package com.torvono.earlylearningacademy.offline;

import static com.torvono.earlylearningacademy.popups.Screens.find;
import static com.torvono.earlylearningacademy.popups.Screens.gone;
import static com.torvono.earlylearningacademy.popups.Screens.loaded;
import static com.torvono.earlylearningacademy.popups.Screens.settle;
import static com.torvono.earlylearningacademy.popups.Screens.shown;
import static com.torvono.earlylearningacademy.popups.Screens.started;
import static com.torvono.earlylearningacademy.popups.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupOffline;
import com.torvono.earlylearningacademy.popups.PopupOnline;
import com.torvono.earlylearningacademy.popups.Screens;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1040dp-h650dp-land")
public class OfflineModeTest {

    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void losingTheNetworkOffersOfflineContentAndItsReturnGoesHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Intent next = AppRun.login("library@example.com", "library123");
            WelcomeLibraryActivity home = Robolectric.buildActivity(WelcomeLibraryActivity.class, next).setup().get();

            network(false, true);
            // With the network lost and the broadcast sent, the popup's cancel button is the
            // choice that opens offline content.
            shown(home, PopupOffline.class).cancelButton.performClick();
            Intent offlineIntent = started(home, OfflineActivity.class);
            assertEquals(0, Config.CONNECTION_MODE);

            // Robolectric only records the started intent, so the offline activity is built from
            // it here.
            OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, offlineIntent).setup().get();
            settle();
            // After settling, the offline screen itself shows no offline popup.
            assertNull(find(offline, PopupOffline.class));
            offline.findViewById(R.id.letterIMusicVideo).performClick();
            // The video player gets an android.resource URI for the bundled raw video, so it plays
            // without a network.
            assertEquals("android.resource://" + offline.getPackageName() + "/" + R.raw.letter_i_video,
                    started(offline, VideoPlayerActivity.class).getStringExtra("videoURL"));
            offline.findViewById(R.id.game1Button).performClick();
            String game = "file:///android_asset/www/offline/minigame_ball/minigame_ball.html";
            assertTrue(AppRun.await(() -> offline.getCurrentFragment() instanceof WebFragment));
            assertTrue(loaded(webView(offline.getCurrentFragment().getView())).startsWith(game));
            // open throws if the asset is missing, so this proves the game page is bundled with
            // the app.
            assertNotNull(offline.getAssets().open(game.substring("file:///android_asset/".length())));

            network(true, true);
            shown(offline, PopupOnline.class).okButton.performClick();
            assertEquals(1, Config.CONNECTION_MODE);
            // the home starts a task of its own, without the offline screens behind it
            int flags = started(offline, ParentHomeActivity.class).getFlags();
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            // The offline screen finishes itself once the home is started.
            assertTrue(offline.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlinePopupStaysUntilTheNetworkIsBack() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Intent next = AppRun.login("library@example.com", "library123");
            // The network goes without a broadcast before the home is built, so the home finds no
            // network when it is created and shows the popup itself.
            network(false, false);
            WelcomeLibraryActivity home = Robolectric.buildActivity(WelcomeLibraryActivity.class, next).setup().get();
            PopupOffline popup = shown(home, PopupOffline.class);
            popup.okButton.performClick();
            settle();
            // OK while still offline leaves the popup in place.
            assertNotNull(find(home, PopupOffline.class));

            network(true, false);
            // With no broadcast, only pressing OK again checks the network, and the popup now
            // closes.
            popup.okButton.performClick();
            assertTrue(gone(home, PopupOffline.class));
            assertEquals(1, Config.CONNECTION_MODE);

            // With broadcasts, the popup appears and goes away on its own as the network drops and
            // returns.
            network(false, true);
            assertNotNull(shown(home, PopupOffline.class));
            network(true, true);
            assertTrue(gone(home, PopupOffline.class));
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlinePopupDeclinedStaysOfflineAndWithoutSessionGoesToIntro() throws Exception {
        // The mode is set directly, with no login and no server, so the screen has no session.
        Config.CONNECTION_MODE = 0;
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        network(true, true);
        // Declining the online popup keeps the app offline.
        shown(offline, PopupOnline.class).cancelButton.performClick();
        assertTrue(gone(offline, PopupOnline.class));
        assertEquals(0, Config.CONNECTION_MODE);

        network(false, true);
        network(true, true);
        shown(offline, PopupOnline.class).okButton.performClick();
        // Accepting with no session starts the intro rather than a home.
        started(offline, IntroActivity.class);
    }

    /** Connects or disconnects the device, telling the app as the system does when asked. */
    private static void network(boolean connected, boolean broadcast) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network with subtype 0, marked available, is connected or disconnected in both
        // its detailed and coarse state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Without the broadcast, only code that checks the network itself sees the change.
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
