/*
 * Walks the screens around login, starting from the non-member home. It follows the page's login
 * link to the login screen, then the learn-more button to the subscription page and the logo back
 * home. Finally it presses back on the home screen and confirms the exit popup, which finishes the
 * activity. The intro is built first so the API configuration exists. Navigation is read from
 * intents the shadows recorded instead of from real transitions, and each target activity is built
 * from its recorded intent.
 */
package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class AroundLoginScreenTest {

    /**
     * Only an After method is used: each test builds its own state, and the reset afterwards keeps
     * its session from reaching the next test.
     */
    @After
    public void endSession() throws Exception {
        AppRun.asNewProcess();
    }

    /** Non-member home → its login link → learn more (subscription page) and the logo (back home) → back, exit. */
    @Test
    public void loginLinkLearnMoreLogoAndExitFromTheNonMemberHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Building the intro and waiting for isAPIset gives the later screens the API
            // configuration that the intro sets up. Here the wait's result is not asserted.
            Robolectric.buildActivity(IntroActivity.class).setup();
            AppRun.await(() -> APIController.getInstance().isAPIset());
            NonMemberActivity home = Robolectric.buildActivity(NonMemberActivity.class).setup().get();
            WebView web = Sessions.webView(home);
            // Calling shouldOverrideUrlLoading directly with the login path acts like the page
            // navigating there. The client is expected to start LoginActivity instead of loading
            // the URL.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/login/html5");
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // Learn more is expected to open FullscreenWebActivity, whose page must start with the
            // server URL plus the subscription path.
            login.findViewById(R.id.learnMoreButton).performClick();
            next = shadowOf(login).getNextStartedActivity();
            assertEquals(FullscreenWebActivity.class.getName(), next.getComponent().getClassName());
            FullscreenWebActivity subscription = Robolectric.buildActivity(FullscreenWebActivity.class, next).setup().get();
            WebView page = Sessions.webView(subscription);
            // The full-screen page may load after setup, so the test waits for a URL before
            // checking its prefix.
            assertTrue(AppRun.await(() -> shadowOf(page).getLastLoadedUrl() != null));
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                    .startsWith(server.url() + login.getString(R.string.subscription)));

            // The earlier intent was already taken off the queue, so this getNextStartedActivity
            // returns the one started by the logo click.
            login.findViewById(R.id.logo).performClick();
            next = shadowOf(login).getNextStartedActivity();
            assertEquals(NonMemberActivity.class.getName(), next.getComponent().getClassName());

            home = Robolectric.buildActivity(NonMemberActivity.class, next).setup().get();
            // On the non-member home, back is expected to add an exit popup rather than finish.
            // executePendingTransactions commits that fragment now, so it shows up in
            // getFragments.
            home.onBackPressed();
            home.getSupportFragmentManager().executePendingTransactions();
            PopupExitApplication exit = null;
            // If more than one PopupExitApplication is present, the loop keeps the last one.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof PopupExitApplication) {
                    exit = (PopupExitApplication) f;
                }
            }
            assertNotNull(exit);
            exit.getView().findViewById(R.id.okButton).performClick();
            // Confirming the exit popup must leave the activity finishing.
            assertTrue(home.isFinishing());
        } finally {
            server.stop();
        }
    }
}
