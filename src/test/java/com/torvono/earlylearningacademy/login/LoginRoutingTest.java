/*
 * Logs in with one account per kind of destination and checks where each login routes. An account
 * that cannot be routed must be logged out again, with a popup, while staying on the login screen.
 * The target activity is found by resolving the returned intent through the package manager. The
 * fragment or page is read from the intent's data fragment or its "url" extra. Sessions are ended
 * between cases and state is reset after each test.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeActivity;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;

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
public class LoginRoutingTest {

    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    /** One login per branch of NavigationHelper.handleGoToNavigation: the screen it opens, and its fragment or page. */
    @Test
    public void loginRoutesEachKindOfAccountToItsScreen() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Each row is e-mail, password, expected activity and expected location, or null when
            // only the activity is checked. For example, the classroom row expects
            // ClassroomLoginFragment and the time-limited row expects its page path.
            Object[][] cases = {
                {"parent@example.com", "parent123", ParentHomeActivity.class, null},
                {"child@example.com", "child123", StudentHomeActivity.class, null},
                {"classroom@example.com", "classroom123", TeacherHomeActivity.class, "ClassroomLoginFragment"},
                {"library@example.com", "library123", WelcomeLibraryActivity.class, null},
                {"limited@example.com", "limited123", ParentHomeActivity.class, "LimitedParentFragment"},
                {"timelimited@example.com", "time123", ShellWebActivity.class, "/html5/time-limited/home"},
                {"signup@example.com", "signup123", FullscreenWebActivity.class, "/regpath/parent"},
            };
            for (Object[] c : cases) {
                Intent next = AppRun.login((String) c[0], (String) c[1]);
                // resolveActivity finds the target whether the intent names its class directly or
                // only describes it, so the check does not rely on getComponent.
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                assertEquals((String) c[0], ((Class<?>) c[2]).getName(), target.activityInfo.name);
                if (c[3] != null) {
                    // A data URI carries the location in its fragment part, after '#'. Without a
                    // data URI, the location comes from the "url" extra.
                    String where = next.getData() != null ? next.getData().getFragment() : next.getStringExtra("url");
                    assertEquals((String) c[0], c[3], where);
                }
                // The session must be valid after each successful login.
                assertTrue((String) c[0], SessionController.isSessionValid());
                // Logging out before the next row makes each login start without a session.
                SessionController.getInstance().logout(null);
            }
        } finally {
            server.stop();
        }
    }

    /** A go_to the app has no screen for: logged out again, told the account is not available, still on login. */
    @Test
    public void accountTheAppCannotRouteIsLoggedOutWithAPopup() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppRun.await(() -> APIController.getInstance().isAPIset());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.emailEditText)).setText("disabled@example.com");
            ((EditText) login.findViewById(R.id.passwordEditText)).setText("disabled123");
            // Clicking login with an account that has no known destination starts the asynchronous
            // refusal.
            login.findViewById(R.id.loginButton).performClick();

            // PopupMessage is tagged with its simple class name, not the full name used for
            // PopupForgotPassword.
            String tag = PopupMessage.class.getSimpleName();
            assertTrue(AppRun.await(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null));
            // Pending transactions are executed so the found fragment has a view to read the title
            // from.
            login.getSupportFragmentManager().executePendingTransactions();
            View popup = login.getSupportFragmentManager().findFragmentByTag(tag).getView();
            assertEquals(login.getString(R.string.account_not_available_title),
                    ((TextView) popup.findViewById(R.id.title)).getText().toString());
            // Refusal must leave no user and no API token, hide the loading screen and start no
            // activity.
            assertNull(SessionController.getInstance().getCurrentUser());
            assertFalse(APIController.getInstance().isTokenSet());
            assertEquals(View.GONE, login.findViewById(R.id.loadingScreen).getVisibility());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
