/*
 * Robolectric tests of the app's popups. They cover the login-time feedback and rating prompts and
 * the answers these post to the stub server, fatal and non-fatal error popups, the added to
 * favourites popup, and the generic message popup. AppRun.asNewProcess runs both before and after
 * every test. Helpers from popups.Screens wait for a popup to show or to go. answer() waits until
 * the server has recorded the n-th popup answer for an account before reading it.
 */
package com.torvono.earlylearningacademy.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvono.earlylearningacademy.popups.Screens.find;
import static com.torvono.earlylearningacademy.popups.Screens.gone;
import static com.torvono.earlylearningacademy.popups.Screens.loaded;
import static com.torvono.earlylearningacademy.popups.Screens.settle;
import static com.torvono.earlylearningacademy.popups.Screens.registerStore;
import static com.torvono.earlylearningacademy.popups.Screens.shown;
import static com.torvono.earlylearningacademy.popups.Screens.text;
import static com.torvono.earlylearningacademy.popups.Screens.started;
import static com.torvono.earlylearningacademy.popups.Screens.webView;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.PopupApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class PopupsTest {

    /**
     * Both annotations sit on one method, so JUnit runs it before each test and again after it.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void feedbackAskedAtLoginIsSentThroughPopupResponse() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // This branch account is met by the feedback popup on arrival.
            WelcomeLibraryActivity home = arrive(AppRun.login("branch@example.com", "branch123"));
            View v = shown(home, PopupAppFeedback.class).getView();
            Button send = v.findViewById(R.id.sendButton);
            // Send starts disabled while there is no text and no box is checked.
            assertFalse(send.isEnabled());
            ((EditText) v.findViewById(R.id.feedbackEditText)).setText("More songs, please");
            ((CheckBox) v.findViewById(R.id.feedbackResponseCheckBox)).setChecked(true);
            send.performClick();

            // The first answer recorded for this account. requested_reply is 1 because the
            // response box was checked; noshow is 0 because don't show was left unchecked.
            JsonObject answer = answer(server, "branch@example.com", 0);
            assertEquals("feedback", answer.get("type").getAsString());
            assertEquals("More songs, please", answer.get("message").getAsString());
            assertEquals(1, answer.get("requested_reply").getAsInt());
            assertEquals(0, answer.get("noshow").getAsInt());
            assertTrue(gone(home, PopupAppFeedback.class));
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackSendsWithDontShowAloneAndCancelSendsItEmpty() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            WelcomeLibraryActivity home = arrive(AppRun.login("branch@example.com", "branch123"));
            PopupAppFeedback popup = shown(home, PopupAppFeedback.class);
            View v = popup.getView();
            CheckBox dontShow = v.findViewById(R.id.feedbackDontShowCheckBox);
            // Checking don't show alone is enough to enable Send.
            dontShow.setChecked(true);
            assertTrue(v.findViewById(R.id.sendButton).isEnabled());
            ((EditText) v.findViewById(R.id.feedbackEditText)).setText("never mind");
            // Cancelling still posts an answer. Its message is empty although text was typed, and
            // noshow is 0 although the box was checked.
            popup.getDialog().cancel();
            JsonObject answer = answer(server, "branch@example.com", 0);
            assertEquals("", answer.get("message").getAsString());
            assertEquals(0, answer.get("noshow").getAsInt());
        } finally {
            server.stop();
        }
    }

    @Test
    public void rateAskedAtLoginOpensTheStore() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Before the login, registers a fake store labelled Store that resolves this app's
            // market URL, so the rate popup can name it.
            Intent store = registerStore("Store");
            WelcomeLibraryActivity home = arrive(AppRun.login("reading@example.com", "reading123"));
            View v = shown(home, PopupAppRate.class).getView();
            assertTrue(text(v, R.id.rateTextView2).contains("Store"));
            v.findViewById(R.id.rateButton).performClick();

            // The rate button starts the registered market intent, and the answer records rated 1.
            assertEquals(store.getData(), shadowOf(home).getNextStartedActivity().getData());
            JsonObject answer = answer(server, "reading@example.com", 0);
            assertEquals("rateapp", answer.get("type").getAsString());
            assertEquals(1, answer.get("rated").getAsInt());
            assertEquals(0, answer.get("noshow").getAsInt());
        } finally {
            server.stop();
        }
    }

    @Test
    public void rateWithoutStoreAndNoThanksAnswerUnrated() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            WelcomeLibraryActivity home = arrive(AppRun.login("reading@example.com", "reading123"));
            View v = shown(home, PopupAppRate.class).getView();
            // With no store registered, the popup falls back to the default market name. Rating
            // then starts nothing but still posts an answer with rated 0.
            assertTrue(text(v, R.id.rateTextView2)
                    .contains(home.getString(R.string.market_name_default)));
            v.findViewById(R.id.rateButton).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals(0, answer(server, "reading@example.com", 0).get("rated").getAsInt());

            // Shown again by hand to test No Thanks; its answer is the second one, at index 1,
            // with rated 0 and noshow 1.
            PopupAppRate.newInstance().show(home.getSupportFragmentManager());
            shown(home, PopupAppRate.class).getView().findViewById(R.id.noButton).performClick();
            JsonObject no = answer(server, "reading@example.com", 1);
            assertEquals(0, no.get("rated").getAsInt());
            assertEquals(1, no.get("noshow").getAsInt());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nonFatalErrorHidesLoadingScreenAndFatalOneGoesToLogin() throws Exception {
        StubServer server = AppRun.startServer();
        // The port is kept so the server can later be brought back on the same address.
        int port = Uri.parse(server.url()).getPort();
        try {
            WelcomeLibraryActivity home = arrive(AppRun.login("library@example.com", "library123"));
            WebView web = webView(home);
            // The object the page reaches as its Android JavaScript interface, so updateUser can
            // be called here as the page would call it.
            WebInterface page = (WebInterface) shadowOf(web).getJavascriptInterface("Android");
            // Reports a page start by hand, which must show the loading screen.
            shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            View loading = home.findViewById(R.id.loadingScreen);
            assertEquals(View.VISIBLE, loading.getVisibility());

            // With the server down, updateUser fails without a fatal error: the loading screen
            // hides and no error popup appears.
            server.stop();
            page.updateUser();
            assertTrue(AppRun.await(() -> loading.getVisibility() == View.GONE));
            // Gives a late popup time to show before asserting that none did.
            settle();
            assertNull(find(home, PopupError.class));

            server = StubServer.start(port); // the server came back and knows the app's token no more
            page.updateUser();
            // This time the popup is fatal: it cannot be cancelled, and its button goes to
            // LoginActivity.
            PopupError error = shown(home, PopupError.class);
            assertFalse(error.isCancelable());
            error.getView().findViewById(R.id.affirm_button).performClick();
            started(home, LoginActivity.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void fatalErrorStaysFatalWhenItsScreenIsMadeAgain() throws Exception {
        // Needs no server. recreate() rebuilds the activity, and the restored popup must still be
        // non-cancelable and still lead to IntroActivity.
        ActivityController<OfflineActivity> screen = Robolectric.buildActivity(OfflineActivity.class).setup();
        PopupError.newInstance("Lost", true).show(screen.get().getSupportFragmentManager(), null);
        shown(screen.get(), PopupError.class);
        screen.recreate();
        PopupError error = shown(screen.get(), PopupError.class);
        assertFalse(error.isCancelable());
        error.getView().findViewById(R.id.affirm_button).performClick();
        started(screen.get(), IntroActivity.class);
    }

    @Test
    public void addedToFavouritesGoesToTheFavouritesPage() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            WelcomeLibraryActivity home = arrive(AppRun.login("library@example.com", "library123"));
            // Shown by hand. Its button must dismiss it and push one back stack entry, a
            // WebFragment loading the favourites URL from the stub server.
            PopupAddedToFavorites.newInstance().show(home.getSupportFragmentManager());
            shown(home, PopupAddedToFavorites.class).getView().findViewById(R.id.goToFavorites).performClick();

            assertTrue(gone(home, PopupAddedToFavorites.class));
            assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
            Fragment content = home.getCurrentFragment();
            assertTrue(content instanceof WebFragment);
            assertTrue(loaded(webView(content.getView())).startsWith(server.url() + home.getString(R.string.favorites_url)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void messagePopupLabelsAndButtons() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(OfflineActivity.class).setup().get();

        // The two-argument form must fall back to the default affirm and decline labels.
        PopupMessage plain = PopupMessage.newInstance("Title", "Body");
        plain.show(screen.getSupportFragmentManager(), null);
        View v = shown(screen, PopupMessage.class).getView();
        assertEquals(screen.getString(R.string.affirm), text(v, R.id.affirm_button));
        assertEquals(screen.getString(R.string.decline), text(v, R.id.decline_button));
        v.findViewById(R.id.affirm_button).performClick();
        assertTrue(gone(screen, PopupMessage.class));

        // A one-element array lets the lambda record that the decline listener ran.
        boolean[] declined = {false};
        PopupMessage twoButtons = PopupMessage.newInstance("Title", "Body", "Yes", "No");
        twoButtons.setOnDeclineListener(() -> declined[0] = true);
        twoButtons.show(screen.getSupportFragmentManager(), null);
        v = shown(screen, PopupMessage.class).getView();
        assertEquals("Yes", text(v, R.id.affirm_button));
        assertEquals("No", text(v, R.id.decline_button));
        v.findViewById(R.id.decline_button).performClick();
        assertTrue(gone(screen, PopupMessage.class));
        assertTrue(declined[0]);
    }

    /** Builds the screen the login routed to. */
    static WelcomeLibraryActivity arrive(Intent next) {
        // Fails at once if the login routed to any other screen.
        assertEquals(WelcomeLibraryActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeLibraryActivity.class, next).setup().get();
    }

    /** The n-th popup answer the server got from this login, once it has come. */
    private static JsonObject answer(StubServer server, String email, int n) throws InterruptedException {
        // Waits until more than n answers are recorded, so index n exists when get(n) reads it.
        assertTrue(AppRun.await(() -> PopupApis.answers(server, email).size() > n));
        return PopupApis.answers(server, email).get(n).getAsJsonObject();
    }
}
