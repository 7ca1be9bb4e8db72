/*
 * Checks the three ways a session ends and where each one leads. The menu's Change User item, once
 * confirmed, opens the non-member home. A page's logout link, handled by the web client, opens
 * login. The bridge's logout call opens the non-member home. Before each logout the test writes a
 * value into the session preferences. assertLoggedOut then checks that the user, the session, the
 * API token and all stored preferences are gone.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.navigation.Shell;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.LimitedParentFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class LogoutTest {

    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void demoParentLogsOutFromTheMenuAndTheNonMemberHomeShows() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Intent next = AppRun.login("limited@example.com", "limited123");
            ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class, next).setup().get();
            // The fragment is set asynchronously, so the test waits; the next line asserts the
            // type because the wait's result is not checked.
            AppRun.await(() -> home.getCurrentFragment() instanceof LimitedParentFragment);
            assertTrue(home.getCurrentFragment() instanceof LimitedParentFragment);
            // Writing a "classroom" entry before logout makes the empty-preferences check
            // meaningful, since it proves logout cleared stored values.
            sessionPreferences().edit().putString("classroom", "r1").commit();

            // The menu entry is found by its visible text; clicking it asks for confirmation in a
            // PopupMessage.
            Shell.withText(home.findViewById(R.id.menuWrapper), "Change User").performClick();
            String tag = PopupMessage.class.getSimpleName();
            assertTrue(AppRun.await(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null));
            PopupMessage ask = (PopupMessage) home.getSupportFragmentManager().findFragmentByTag(tag);
            // The affirm button confirms, and logout only happens after this click.
            ask.getView().findViewById(R.id.affirm_button).performClick();

            assertLoggedOut();
            assertEquals(NonMemberActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** A page's logout link (WebClient) opens login; the bridge's logout (WebInterface) opens the non-member home. */
    @Test
    public void pagesLogOutThroughTheLogoutLinkAndTheBridge() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Intent next = AppRun.login("signup@example.com", "signup123");
            FullscreenWebActivity page = Robolectric.buildActivity(FullscreenWebActivity.class, next).setup().get();
            WebView web = Sessions.webView(page);
            sessionPreferences().edit().putString("classroom", "r1").commit();
            // Handing the logout path to the web client acts like the page following its logout
            // link.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/html5/logout");
            assertLoggedOut();
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

            // The first path ended the session, so the test logs in again and writes the
            // preference again before the bridge logout.
            next = AppRun.login("signup@example.com", "signup123");
            page = Robolectric.buildActivity(FullscreenWebActivity.class, next).setup().get();
            web = Sessions.webView(page);
            sessionPreferences().edit().putString("classroom", "r1").commit();
            ((WebInterface) shadowOf(web).getJavascriptInterface("Android")).logout("");
            // The bridge is reached through the object registered as "Android", as page script
            // would call it; its result must match the link's apart from the target screen.
            assertLoggedOut();
            assertEquals(NonMemberActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * "SessionSharedPreferences" is the file whose contents assertLoggedOut requires to be empty
     * after logout.
     */
    private static android.content.SharedPreferences sessionPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SessionSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * All four checks must hold together, so a logout that drops the user but keeps the API token
     * or the stored values still fails.
     */
    private static void assertLoggedOut() {
        assertNull(SessionController.getInstance().getCurrentUser());
        assertFalse(SessionController.isSessionValid());
        assertFalse(APIController.getInstance().isTokenSet());
        assertTrue(sessionPreferences().getAll().isEmpty());
    }
}
