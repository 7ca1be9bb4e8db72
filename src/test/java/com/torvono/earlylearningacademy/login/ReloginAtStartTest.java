/*
 * Checks what the intro screen does at start when a login token was kept from an earlier login. In
 * the first test the stub server still knows the token, so the intro logs in again, shows its skip
 * control, and skipping starts the student home. In the second the token came from a server that
 * has since stopped, so a fresh server rejects it: the intro clears the token, keeps skip hidden,
 * and the error popup's OK opens the login screen. Each test ends as a new process so the kept
 * session does not reach the next test.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.popups.PopupError;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ReloginAtStartTest {

    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void storedTokenLogsInAgainAtStartAndSkipEntersTheRoutedHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("child@example.com", "child123");
            AppRun.pointAt(server.url());

            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // The skip control appearing is the sign that the start-up login has finished, so the
            // current user is checked only after this wait.
            assertTrue(AppRun.await(() -> intro.findViewById(R.id.skipVideo).getVisibility() == View.VISIBLE));
            assertEquals("k1", SessionController.getInstance().getCurrentUser().userId);
            // The click goes to the hotspot view over the skip control, not to the control itself.
            intro.findViewById(R.id.skipVideoHotspot).performClick();
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(StudentHomeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tokenTheServerNoLongerKnowsGivesErrorPopupWhoseOkOpensLogin() throws Exception {
        // This server issues the token and is stopped right after, so the server started below has
        // no record of it.
        StubServer before = AppRun.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
        } finally {
            before.stop();
        }
        StubServer server = AppRun.startServer();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            // errorPopup returns null until the popup's view exists, so this polls until the popup
            // is really shown.
            assertTrue(AppRun.await(() -> errorPopup(intro) != null));
            // A rejected token is cleared, and the skip control stays hidden.
            assertFalse(APIController.getInstance().isTokenSet());
            assertEquals(View.GONE, intro.findViewById(R.id.skipVideo).getVisibility());

            errorPopup(intro).getView().findViewById(R.id.affirm_button).performClick();
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * Scans the intro's top-level support fragments and returns the first PopupError whose view
     * has been created, or null, so callers can poll it.
     */
    private static PopupError errorPopup(IntroActivity intro) {
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopupError && f.getView() != null) {
                return (PopupError) f;
            }
        }
        return null;
    }
}
