/*
 * Logs in with a library account and checks that it routes to the welcome library screen, which
 * loads its page from the stub server. The test then sends the activity to the background and
 * brings it back. On return the loading screen must show while the app logs in again, and it must
 * hide once that is done. Process-wide state is reset before and after each test.
 */
package com.torvono.earlylearningacademy.library;

import static com.torvono.earlylearningacademy.popups.Screens.loaded;
import static com.torvono.earlylearningacademy.popups.Screens.started;
import static com.torvono.earlylearningacademy.popups.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.popups.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class WelcomeLibraryActivityTest {

    /**
     * Because the method runs both before and after each test, neither the login here nor one from
     * another test carries over.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void welcomePageAndBackFromBackgroundLogsInAgain() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // AppRun.login returns the intent the login produced, so the routing can be checked
            // before the screen is built.
            Intent next = AppRun.login("library@example.com", "library123");
            assertEquals(WelcomeLibraryActivity.class.getName(), next.getComponent().getClassName());
            // The ActivityController is kept rather than only the activity, because the test
            // drives the lifecycle by hand further down.
            ActivityController<WelcomeLibraryActivity> controller = Robolectric.buildActivity(WelcomeLibraryActivity.class, next).setup();
            WelcomeLibraryActivity home = controller.get();
            assertTrue(loaded(webView(home)).startsWith(server.url() + home.getString(R.string.library_welcome)));

            // Pause then stop, and later restart then resume, follow the Activity lifecycle order
            // for a trip to the background and back.
            controller.pause().stop();
            controller.restart().resume();
            View loading = home.findViewById(R.id.loadingScreen);
            // Checked right after resume, before any waiting, so the test sees the loading screen
            // while the new login is still pending.
            assertEquals(View.VISIBLE, loading.getVisibility());
            started(home, WelcomeLibraryActivity.class);
            // The loading screen hides only after the repeated login completes, so the test polls
            // for GONE.
            assertTrue(AppRun.await(() -> loading.getVisibility() == View.GONE));
        } finally {
            server.stop();
        }
    }
}
