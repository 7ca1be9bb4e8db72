/*
 * Checks system messages: informative ones appear as a PopupMessage over a screen, and restrictive
 * ones send start-up to SystemDisplayActivity. Messages come either from the stub server's init
 * answer, read from a temp file whose path is set in the PopupApis.MESSAGES property, or directly
 * through APIController.setSystemAction. How often an informative message shows depends on its
 * display_max and repeat_freq and on a per-identifier lastDisplayDate_ preference, which
 * shownHoursAgo backdates. back() pauses and resumes the screen to make it check for messages
 * again. Eligibility by API, app and OS version is checked through SystemActionHelper.
 */
package com.torvono.earlylearningacademy.systemAction;

import static com.torvono.earlylearningacademy.popups.Screens.find;
import static com.torvono.earlylearningacademy.popups.Screens.gone;
import static com.torvono.earlylearningacademy.popups.Screens.registerStore;
import static com.torvono.earlylearningacademy.popups.Screens.settle;
import static com.torvono.earlylearningacademy.popups.Screens.shown;
import static com.torvono.earlylearningacademy.popups.Screens.text;
import static com.torvono.earlylearningacademy.popups.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.Screens;
import com.torvono.earlylearningacademy.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubserver.PopupApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class SystemMessagesTest {

    /**
     * Runs both before and after every test, so no message list, preference or property carries
     * over between tests in either direction.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
        // If this property were left set, a messages file from an earlier test would still feed
        // the stub server's init answer.
        System.clearProperty(PopupApis.MESSAGES);
    }

    @Test
    public void informativeMessageFromInitShowsOnHomeAsOftenAsAllowed() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // The JSON is lenient, with unquoted keys and single quotes; display_max 1 allows one
            // showing, which the final back() check relies on.
            messages("{inform: [{identifier: 'songs', api_vers: 0.2, display_max: 1, title: 'New songs',"
                    + " message: 'Update for new songs', action: 'LOCATION_UPGRADE'}]}");
            // The intent registered as the store is the one the LOCATION_UPGRADE action is
            // expected to open.
            Intent store = registerStore("Store");
            Intent next = AppRun.login("library@example.com", "library123");
            ActivityController<WelcomeLibraryActivity> home = Robolectric.buildActivity(WelcomeLibraryActivity.class, next).setup();

            View v = shown(home.get(), PopupMessage.class).getView();
            assertEquals("New songs", text(v, R.id.title));
            assertEquals("Update for new songs", text(v, R.id.message));
            // For this upgrade action, the affirm button carries the app's update string.
            assertEquals(home.get().getString(R.string.update), text(v, R.id.affirm_button));
            v.findViewById(R.id.affirm_button).performClick();
            assertEquals(store.getData(), shadowOf(home.get()).getNextStartedActivity().getData());
            assertTrue(gone(home.get(), PopupMessage.class));

            // Returning to the screen shows nothing, because display_max 1 is already used up.
            assertNull(back(home));
        } finally {
            server.stop();
        }
    }

    @Test
    public void informativeMessageRepeatsAfterItsHoursUpToItsMaximum() throws Exception {
        // 'never' has display_max 0 and must not appear, so the first popup shown is 'news'.
        APIController.getInstance().setSystemAction(Arrays.asList(
                message("{identifier: 'never', api_vers: 0.2, display_max: 0, title: 'Never'}"),
                message("{identifier: 'news', api_vers: 0.2, display_max: 2, repeat_freq: 24, title: 'News',"
                        + " action: 'https://learning-app.example/news'}")));
        ActivityController<OfflineActivity> screen = Robolectric.buildActivity(OfflineActivity.class).setup();
        PopupMessage popup = shown(screen.get(), PopupMessage.class);
        assertEquals("News", text(popup.getView(), R.id.title));
        popup.getView().findViewById(R.id.affirm_button).performClick();
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // An action that is a plain web URL opens as an ACTION_VIEW intent with that URL as its
        // data.
        assertEquals("https://learning-app.example/news", opened.getDataString());
        assertTrue(gone(screen.get(), PopupMessage.class));

        // Showing the popup just recorded its time; with repeat_freq 24 it stays hidden until 24
        // hours have passed.
        assertNull(back(screen)); // not 24 hours yet
        // Backdating the last showing to 25 hours ago puts it past the 24-hour repeat, so the next
        // resume shows it again.
        shownHoursAgo("news", 25);
        // Cancelling still counts as a showing: after another 25-hour backdate the count of two
        // meets display_max 2, and nothing appears.
        back(screen).getDialog().cancel();
        assertTrue(gone(screen.get(), PopupMessage.class));
        shownHoursAgo("news", 25);
        assertNull(back(screen)); // shown twice already
    }

    @Test
    public void messageTargetsApiAppAndSystemVersions() {
        // Bounds are built around the running app code and SDK level so the checks hold on any
        // build.
        int app = CalleRelApplication.appVersionCode;
        int os = Build.VERSION.SDK_INT;
        // Only api_vers 0.2 is accepted; 0.3 is rejected even though it is higher.
        assertTrue(eligible("{api_vers: 0.2}"));
        assertFalse(eligible("{api_vers: 0.3}"));
        // With app code 50, for example, min 49 and max 51 include it, the range 45..49 ends below
        // it, and a min on its own leaves the top open.
        assertTrue(eligible("{api_vers: 0.2, app_vers_min: " + (app - 1) + ", app_vers_max: " + (app + 1) + "}"));
        assertFalse(eligible("{api_vers: 0.2, app_vers_min: " + (app - 5) + ", app_vers_max: " + (app - 1) + "}"));
        assertTrue(eligible("{api_vers: 0.2, app_vers_min: " + (app - 1) + "}"));
        // An OS range that ends one below the current SDK excludes the running system.
        assertFalse(eligible("{api_vers: 0.2, os_min: " + (os - 5) + ", os_max: " + (os - 1) + "}"));
    }

    @Test
    public void restrictiveMessageFromInitStopsStartForTheStore() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Only the second entry applies: 'newer' carries api_vers 0.3, which is not eligible,
            // so 'old' becomes the message shown.
            messages("{restrict: [{identifier: 'newer', api_vers: 0.3, title: 'Not this'},"
                    + " {identifier: 'old', api_vers: 0.2, title: 'Please update', message: 'This version is too old',"
                    + " image_bg: '" + server.url() + "/cdn/avatars/parent.png'}]}");
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            Intent next = started(intro, SystemDisplayActivity.class);
            assertTrue(intro.isFinishing());
            // The restriction stops start-up before the API is set; the intro finishes and hands
            // over to the display screen.
            assertFalse(APIController.getInstance().isAPIset());

            SystemDisplayActivity display = Robolectric.buildActivity(SystemDisplayActivity.class, next).setup().get();
            assertEquals("Please update", text(display, R.id.tvTitle));
            assertEquals("This version is too old", text(display, R.id.tvMessage));
            display.findViewById(R.id.btnUpdate).performClick();
            // With no store registered yet, pressing update starts nothing and keeps the screen
            // open; once a store is registered, the same press opens it and finishes the screen.
            assertNull(shadowOf(display).getNextStartedActivity());
            assertFalse(display.isFinishing());

            Intent store = registerStore("Store");
            display.findViewById(R.id.btnUpdate).performClick();
            assertEquals(store.getData(), shadowOf(display).getNextStartedActivity().getData());
            assertTrue(display.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** Comes back to the screen; gives the message popup it shows then, or null. */
    private static PopupMessage back(ActivityController<? extends FragmentActivity> screen) throws InterruptedException {
        // Pausing and then resuming makes the screen check its system messages again; settle lets
        // any popup appear before the lookup.
        screen.pause().resume();
        settle();
        return find(screen.get(), PopupMessage.class);
    }

    /** Gives the server's init answer these system messages (by kind): a messages file of the run's own. */
    private static void messages(String kinds) throws IOException {
        // Wraps the kinds under a "message" key; JsonParser accepts the lenient quoting, and
        // toString writes the result back as strict JSON.
        JsonObject action = JsonParser.parseString("{message: " + kinds + "}").getAsJsonObject();
        Path file = Files.createTempFile("messages", ".json");
        // deleteOnExit removes the file only when the JVM ends; newProcess clears the property so
        // the file is no longer read after this test.
        file.toFile().deleteOnExit();
        Files.write(file, action.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(PopupApis.MESSAGES, file.toString());
    }

    private static SystemActionDTO.Action.SystemActionMessageDTO message(String json) {
        // Gson reads the lenient JSON into the DTO, and fields absent from the text keep their
        // Java defaults.
        return new Gson().fromJson(json, SystemActionDTO.Action.SystemActionMessageDTO.class);
    }

    private static boolean eligible(String json) {
        return SystemActionHelper.eligibleForMessage(message(json));
    }

    private static void shownHoursAgo(String identifier, int hours) {
        // Stores the time of the last showing in milliseconds; the L suffix makes the product a
        // long, so 25 hours gives 90,000,000 ms without any risk of int overflow.
        new SharedPref(RuntimeEnvironment.getApplication())
                .setPref("lastDisplayDate_" + identifier, System.currentTimeMillis() - hours * 3600 * 1000L);
    }
}
