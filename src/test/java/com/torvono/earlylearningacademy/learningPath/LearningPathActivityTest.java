/*
 * Checks that the learning path screen, opened by a logged-in account, loads its page from the
 * stub server and reloads when the page's JavaScript bridge reports a user update. The activity's
 * WebView and its loaded URL are found through the Screens helpers. Process-wide state is reset
 * around each test.
 */
package com.torvono.earlylearningacademy.learningPath;

import static com.torvono.earlylearningacademy.popups.Screens.loaded;
import static com.torvono.earlylearningacademy.popups.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.popups.Screens;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class LearningPathActivityTest {

    /**
     * The method has both annotations, so the reset runs before and after every test. This keeps a
     * session left by an earlier test class out of this one and keeps this one's session out of
     * later ones.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void learningPathPageReloadsWhenTheSessionIsUpdated() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            LearningPathActivity path = Robolectric.buildActivity(LearningPathActivity.class).setup().get();
            WebView web = webView(path);
            assertTrue(loaded(web).startsWith(server.url() + path.getString(R.string.learningPath)));
            // Opening the screen is expected to record "learning_path" as the current activity's
            // last area in the controller.
            assertEquals("learning_path", ABCActivityController.getCurrentActivityLastArea());

            // The reload count is taken as a baseline first, so a reload that already happened
            // during setup cannot satisfy the check.
            int reloads = shadowOf(web).getReloadInvocations();
            ((WebInterface) shadowOf(web).getJavascriptInterface("Android")).updateUser();
            // The update is sent through the object registered as "Android", the same way the
            // page's script would call it. The reload may come asynchronously, so the test waits
            // for the count to rise above the baseline.
            assertTrue(AppRun.await(() -> shadowOf(web).getReloadInvocations() > reloads));
        } finally {
            server.stop();
        }
    }
}
