/*
 * Exercises the forgot-password popup on the login screen. The first test sends a known address
 * and expects the confirmation text and the popup closing itself. It repeats the request and
 * destroys the screen while that close is pending. The second test opens login through a page's
 * forgotpwd link, which shows the popup by itself. It checks that a malformed address, an unknown
 * address and a server that does not answer each show their error. loginScreen builds the intro
 * only when the API is not configured yet, and popup waits for the fragment under its class-name
 * tag to have a view.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupForgotPassword;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ForgotPasswordTest {

    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void forgotPasswordOnLoginScreenTellsAKnownEmailTheMailIsOnItsWay() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // An empty Intent opens login in its plain state, without the popup showing up front.
            ActivityController<LoginActivity> screen = loginScreen(new Intent());
            LoginActivity login = screen.get();
            login.findViewById(R.id.forgotPasswordButton).performClick();
            PopupForgotPassword popup = popup(login);
            View v = popup.getView();
            ((EditText) v.findViewById(R.id.email)).setText("parent@example.com");
            // The popup is found by its tag through popup(login), and its success message is
            // checked in place.
            v.findViewById(R.id.sendButton).performClick();

            TextView message = v.findViewById(R.id.message);
            String sent = login.getString(R.string.password_reset);
            // The reply comes asynchronously, so the test polls until the message equals the
            // password_reset string.
            assertTrue(AppRun.await(() -> sent.equals(message.getText().toString())));
            assertEquals(View.VISIBLE, message.getVisibility());
            assertEquals(View.GONE, v.findViewById(R.id.errorMessage).getVisibility());
            // After success the popup dismisses itself, so either its dialog is gone or no longer
            // showing.
            assertTrue(AppRun.await(() -> popup.getDialog() == null || !popup.getDialog().isShowing()));

            // again, and the user leaves the screen before the popup closes itself
            login.findViewById(R.id.forgotPasswordButton).performClick();
            // A new click creates a new popup under the same tag; popup() returns it once it has a
            // view.
            View again = popup(login).getView();
            ((EditText) again.findViewById(R.id.email)).setText("parent@example.com");
            again.findViewById(R.id.sendButton).performClick();
            assertTrue(AppRun.await(() -> sent.equals(((TextView) again.findViewById(R.id.message)).getText().toString())));
            // Destroying the screen right after success, then idling the main looper for 3
            // seconds, runs any delayed work posted on it after the activity is gone. The test
            // passes if nothing throws.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        } finally {
            server.stop();
        }
    }

    /** A page's forgotpwd link opens login with the popup up; a malformed e-mail and an unknown one are refused. */
    @Test
    public void forgotpwdLinkOpensThePopupThatRefusesMalformedAndUnknownEmails() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppRun.await(() -> APIController.getInstance().isAPIset());
            NonMemberActivity home = Robolectric.buildActivity(NonMemberActivity.class).setup().get();
            WebView web = Sessions.webView(home);
            // The forgotpwd path is handed to the client as a page navigation, which is expected
            // to start LoginActivity.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/html5/forgotpwd");
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

            // The intro already set the API here, so loginScreen only builds the login activity
            // from the recorded intent.
            LoginActivity login = loginScreen(next).get();
            // No button is clicked: the intent from the forgotpwd link makes the popup open by
            // itself.
            View v = popup(login).getView();
            // Each row pairs an input with its expected error. The malformed address expects the
            // invalid_email resource. The unknown address expects a literal text rather than a
            // resource.
            String[][] cases = {
                {"parent.example.com", login.getString(R.string.invalid_email)},
                {"nobody@example.com", "No account has this email."},
            };
            EditText email = v.findViewById(R.id.email);
            TextView error = v.findViewById(R.id.errorMessage);
            for (String[] c : cases) {
                // Background and animation are cleared before each send, so the checks below only
                // see what this attempt set.
                email.setText(c[0]);
                email.setBackground(null);
                v.findViewById(R.id.formContainer).clearAnimation();
                v.findViewById(R.id.sendButton).performClick();
                // The input is passed as the assertion message, so a failure names the row that
                // broke.
                assertTrue(c[0], AppRun.await(() -> c[1].equals(error.getText().toString())));
                assertEquals(View.VISIBLE, error.getVisibility());
                assertEquals(R.drawable.text_edit_error_background, shadowOf(email.getBackground()).getCreatedFromResId());
                assertNotNull(v.findViewById(R.id.formContainer).getAnimation());
            }
            // Neither refusal may show the success message.
            assertEquals(View.GONE, v.findViewById(R.id.message).getVisibility());

            // the server does not answer: the user is told to try again
            server.stop();
            // With the server stopped, a well-formed address must produce the error_try_again text
            // and leave the loading screen hidden.
            email.setText("parent@example.com");
            v.findViewById(R.id.sendButton).performClick();
            String tryAgain = login.getString(R.string.error_try_again);
            assertTrue(AppRun.await(() -> tryAgain.equals(error.getText().toString())));
            assertEquals(View.GONE, login.findViewById(R.id.loadingScreen).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle. The
     * intro is built only when no API is set yet, so a later call in the same test does not build
     * it a second time.
     */
    private static ActivityController<LoginActivity> loginScreen(Intent intent) throws InterruptedException {
        if (!APIController.getInstance().isAPIset()) {
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppRun.await(() -> APIController.getInstance().isAPIset());
        }
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /**
     * Fails the test if the fragment never appears with a view. Waiting for the view, not just the
     * fragment, keeps getView() from returning null in callers.
     */
    private static PopupForgotPassword popup(LoginActivity login) throws InterruptedException {
        String tag = PopupForgotPassword.class.getName();
        assertTrue(AppRun.await(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null
                && login.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return (PopupForgotPassword) login.getSupportFragmentManager().findFragmentByTag(tag);
    }

}
