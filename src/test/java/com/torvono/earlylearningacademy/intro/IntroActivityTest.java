/*
 * Drives the intro screen under Robolectric against a local stub server and covers three ways out
 * of it: skipping the video, a video that fails to play, and an unreachable server. The first two
 * tests start the server with AppRun.startServer and stop it in finally, so the port is released
 * even when an assertion fails. The third test starts a server and stops it at once, so the app
 * gets an address that no longer answers. Each outcome is read from the Intent the activity's
 * shadow recorded as started next. The popup and WebView lookups are done by the two static
 * helpers at the end.
 */
package com.torvono.earlylearningacademy.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

import stubserver.StubServer;

/**
 * The qualifiers fix a landscape screen of 1040 by 650 dp, so every test here inflates the layouts
 * chosen for that size and orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class IntroActivityTest {

    @Test
    public void startShowsIntroThenSkipOpensNonMemberHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            assertTrue(((TextView) intro.findViewById(R.id.copyright)).getText().toString().contains(year));
            // Right after setup the placeholder must be visible, before any video has started.
            assertEquals(View.VISIBLE, intro.findViewById(R.id.placeholderView).getVisibility());

            // The skip control appears only later, so the test polls for it; a false result from
            // await fails the test. The next line expects the API configuration to be ready by the
            // time skip shows.
            assertTrue(AppRun.await(() -> intro.findViewById(R.id.skipVideo).getVisibility() == View.VISIBLE));
            assertTrue(APIController.getInstance().isAPIset());

            // The click goes to the hotspot view, not to skipVideo itself, because the hotspot is
            // the view that takes the tap.
            intro.findViewById(R.id.skipVideoHotspot).performClick();
            // getNextStartedActivity removes the recorded intent from the shadow's queue, so each
            // call returns the next activity started, or null.
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(NonMemberActivity.class.getName(), next.getComponent().getClassName());

            // Building the home screen from the recorded intent passes along whatever extras the
            // intro put on it.
            NonMemberActivity home = Robolectric.buildActivity(NonMemberActivity.class, next).setup().get();
            android.webkit.WebView web = findWebView(home.getWindow().getDecorView());
            assertNotNull(web);
            ShadowWebView shadow = shadowOf(web);
            // The page load can happen after setup returns, so the test first waits for any URL.
            assertTrue(AppRun.await(() -> shadow.getLastLoadedUrl() != null));
            // Passing the URL as the assertion message shows the actual address on failure; the
            // prefix check allows anything after the nonMemberHomePage path.
            assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl()
                    .startsWith(server.url() + home.getString(R.string.nonMemberHomePage)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void introVideoThatCannotPlayIsOverSoTheAppOpens() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            assertTrue(AppRun.await(() -> intro.findViewById(R.id.skipVideo).getVisibility() == View.VISIBLE));
            VideoView video = intro.findViewById(R.id.launcherVideoView);
            // Calling the error listener the activity registered, with an unsupported-media error,
            // acts like a device that cannot play the video. The test expects the intro to treat
            // that as the video being over and open the non-member home.
            shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    MediaPlayer.MEDIA_ERROR_UNSUPPORTED); // the device has no codec for it
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(NonMemberActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noServerShowsErrorPopupWhoseOkStartsIntroAgain() throws Exception {
        // Starting and then stopping a server gives a real URL on which nothing answers, so every
        // request the app makes after AppRun.pointAt fails.
        StubServer server = StubServer.start(0);
        server.stop();
        AppRun.pointAt(server.url());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The error popup is added only after the failed request returns, so the test waits for
        // it.
        assertTrue(AppRun.await(() -> errorPopup(intro) != null));
        // There is no finally here because the server was already stopped; the OK button is
        // expected to start IntroActivity again.
        errorPopup(intro).getView().findViewById(R.id.affirm_button).performClick();

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the first PopupError that already has a view, skipping instances that have not been
     * created or were torn down. It returns null when there is none, which lets AppRun.await poll
     * it until the popup appears.
     */
    private static PopupError errorPopup(FragmentActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopupError && f.getView() != null) {
                return (PopupError) f;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none. It is not private, so other code in this package can call it.
     */
    static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
