/*
 * Tests the parent password popup reached through a child's Settings option. A wrong password
 * shows the error, clears the field, keeps the popup and opens no WebFragment; the right password
 * opens a WebFragment and removes the popup. The stub server is stopped in finally after
 * Shell.settle, so it goes down even when an assertion fails.
 */
package com.torvono.earlylearningacademy.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.navigation.Shell;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class PopupPasswordTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheSettings() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            StudentHomeActivity home = Shell.childHome().get();
            Shell.option(home, "Settings");
            PopupPassword popup = Shell.shown(home, PopupPassword.class);
            EditText password = popup.getView().findViewById(R.id.passwordEditText);

            // One character short of parent123, the password that succeeds below.
            password.setText("parent12");
            popup.getView().findViewById(R.id.okButton).performClick();
            View error = popup.getView().findViewById(R.id.errorMessage);
            assertTrue(AppRun.await(() -> error.getVisibility() == View.VISIBLE));
            assertEquals("", password.getText().toString());
            assertTrue(popup.isAdded());
            assertNull(Shell.fragment(home, WebFragment.class));

            password.setText("parent123");
            popup.getView().findViewById(R.id.okButton).performClick();
            // Waits for the settings web page to show first, then for the popup to be removed.
            Shell.shown(home, WebFragment.class);
            assertTrue(AppRun.await(() -> !popup.isAdded()));
        } finally {
            Shell.settle();
            server.stop();
        }
    }
}
