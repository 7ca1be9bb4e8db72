/*
 * Checks each wrong way to submit the login form on one login screen: missing fields, refused
 * credentials and a phone-style entry. Every mistake must show its own error string in the error
 * colour, mark both fields with the error background, shake the form and hide the loading screen.
 * The intro is built first so the API is configured. Afterwards no user may be logged in and no
 * screen may have been started.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class LoginMistakesTest {

    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    /** Empty e-mail and/or password, refused credentials, and refused credentials typed as a phone number. */
    @Test
    public void eachMistakeShowsItsMessageMarksTheFieldsAndShakesTheForm() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppRun.await(() -> APIController.getInstance().isAPIset());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText email = login.findViewById(R.id.emailEditText);
            EditText password = login.findViewById(R.id.passwordEditText);
            TextView message = login.findViewById(R.id.loginMessage);
            View form = login.findViewById(R.id.loginInputContainer);
            // Each row is e-mail, password and the expected string resource. For example, two
            // empty fields expect login_error_nothing, and a refused phone-style entry expects
            // login_error_phone.
            Object[][] cases = {
                {"", "", R.string.login_error_nothing},
                {"", "parent123", R.string.login_error_no_email},
                {"parent@example.com", "", R.string.login_error_no_password},
                {"parent@example.com", "wrong", R.string.login_error},
                {"555-123-4567", "parent123", R.string.login_error_phone},
            };
            for (Object[] c : cases) {
                email.setText((String) c[0]);
                password.setText((String) c[1]);
                // Backgrounds, animation and message text are reset before every click. This way
                // the checks prove this case set them, and an identical message left by an earlier
                // case cannot satisfy the wait.
                email.setBackground(null);
                password.setBackground(null);
                form.clearAnimation();
                message.setText("");
                login.findViewById(R.id.loginButton).performClick();

                String expected = login.getString((Integer) c[2]);
                // The expected text doubles as the assertion message, so a failure shows which
                // case was waited on.
                assertTrue(expected, AppRun.await(() -> expected.equals(message.getText().toString())));
                assertEquals(View.VISIBLE, message.getVisibility());
                assertEquals(login.getResources().getColor(R.color.error), message.getCurrentTextColor());
                // Both fields get the error background in every case, even when only one of them
                // is empty.
                assertEquals(R.drawable.text_edit_error_background, shadowOf(email.getBackground()).getCreatedFromResId());
                assertEquals(R.drawable.text_edit_error_background, shadowOf(password.getBackground()).getCreatedFromResId());
                assertNotNull(form.getAnimation());
                // The loading screen must be hidden again after each refused attempt.
                assertEquals(View.GONE, login.findViewById(R.id.loadingScreen).getVisibility());
            }
            // The test checks after all cases, not inside the loop: no user session was created
            // and no other screen was started.
            assertNull(SessionController.getInstance().getCurrentUser());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
