/*
 * Tests how tracked events reach three analytics paths: Adobe's queue, fields on SwrveInstance,
 * and a legacy queue that posts batches to the StubServer, read back through AnalyticsApis. Each
 * test starts the server, mostly through login(), which also waits until the events held from
 * before the session have been sent. stopServer lets the pending API calls and analytics tasks
 * finish through TestEnd and logs out before stopping the server. The legacy queue's size is read
 * on the AsyncTask executor, so it is counted only after the tasks queued before it have run.
 */
package com.torvono.earlylearningacademy.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.adobe.mobile.Analytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.swrve.sdk.SwrveInstance;
import com.torvono.earlylearningacademy.TestEnd;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.SessionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubserver.AnalyticsApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class AnalyticsTest {

    /**
     * Page descriptors of the intro and of login, as the event log reports them in each event's
     * url field.
     */
    private static final String INTRO = "native intro::native intro::native intro::native intro animation";
    private static final String LOGIN = "native non-member::native ela::native login::native login";

    private StubServer server;

    @After
    public void stopServer() throws Exception {
        TestEnd.settleAndLogOut();
        server.stop();
    }

    /** Intro and login pages go to Adobe and the legacy queue (sent once the session starts); Swrve hears who logged in. */
    @Test
    public void startAndLoginReachAdobeSwrveAndTheEventLog() throws Exception {
        server = AppRun.startServer();
        // Adobe's queue size before login, kept as a baseline so only this run's new hits are
        // counted.
        long adobe = Analytics.getQueueSize();
        // Cleared so the later await can only pass on a user update caused by this login.
        SwrveInstance.getInstance().lastUserUpdate = null;
        AppRun.login("parent@example.com", "parent123");

        assertTrue(AppRun.await(() -> urls().contains(INTRO) && urls().contains(LOGIN)));
        // the intro and login pages; Adobe's own lifecycle hit adds at most one more
        assertTrue(AppRun.await(() -> Analytics.getQueueSize() >= adobe + 2));
        assertTrue(AppRun.await(() -> SwrveInstance.getInstance().lastUserUpdate != null));
        Map<String, String> user = SwrveInstance.getInstance().lastUserUpdate;
        assertEquals("p1", user.get("master_id"));
        assertEquals("parent", user.get("account_type"));
    }

    @Test
    public void legacyEventsGoTenAtATimeWithTheSessionsIds() throws Exception {
        login();
        int batches = log().batches.size();
        for (int i = 1; i <= 9; i++) {
            // Nine events, "tap" first and then page::2 to page::9. The batch reports the first
            // one's url as "@tap".
            legacy(i == 1 ? "tap" : "page::" + i);
        }
        // Nine is below the batch size of ten, so all nine stay stored and no batch has been
        // posted yet.
        assertEquals(9, storedCount());
        assertEquals(batches, log().batches.size());

        // Seconds taken before the tenth event; the first event's time must fall within 5 of it.
        long now = System.currentTimeMillis() / 1000;
        legacy("page::10");
        // The tenth event fills the batch, so exactly one new batch of ten is posted.
        assertTrue(AppRun.await(() -> log().batches.size() == batches + 1));
        JsonArray batch = log().batches.get(batches);
        assertEquals(10, batch.size());
        JsonObject first = batch.get(0).getAsJsonObject();
        assertEquals("@tap", first.get("url").getAsString());
        assertEquals("page::10", batch.get(9).getAsJsonObject().get("url").getAsString());
        assertEquals("p1", first.get("member_id").getAsString());
        assertEquals("p1", first.get("master_account_member_id").getAsString());
        assertEquals("learning path", first.getAsJsonObject("kvp").get("learning mode").getAsString());
        assertEquals("12", first.getAsJsonObject("kvp").get("cid").getAsString());
        assertEquals(now, first.get("time").getAsDouble(), 5);
        // Sending the batch empties the stored queue.
        assertEquals(0, storedCount());
    }

    /** Offline, a full queue waits; once online the next event sends all that waited. */
    @Test
    public void offlineTheQueueKeepsItsEventsUntilTheNetworkIsBack() throws Exception {
        login();
        int batches = log().batches.size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline, so even a full queue of ten
        // is held.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 1; i <= 10; i++) {
            legacy("page::" + i);
        }
        assertEquals(10, storedCount());
        assertEquals(batches, log().batches.size());

        shadowOf(cm).setActiveNetworkInfo(online);
        legacy("page::11");
        assertTrue(AppRun.await(() -> log().batches.size() == batches + 1));
        // Once back online, the eleventh event sends everything in one batch: the ten that waited
        // plus itself.
        assertEquals(11, log().batches.get(batches).size());
    }

    /** Page levels come from the descriptor; the user's facts from the session (a parent has no learning path). */
    @Test
    public void adobeContextFollowsTheDescriptorAndTheSessionsUser() throws Exception {
        login();
        AnalyticsController.updatePageArea("/html5/abc/reading/book");
        Event parent = adobe("native member::native ela::native reading::native book");
        Map<String, Object> data = parent.getContextData();
        // The levels build on each other: for a four-part descriptor, pagewall is the first part,
        // pagecategory the first two, pagesection the first three and pagedetail all four.
        assertEquals("native member", data.get("pagewall"));
        assertEquals("native member::reading", data.get("pagearea"));
        assertEquals("native member::native ela", data.get("pagecategory"));
        assertEquals("native member::native ela::native reading", data.get("pagesection"));
        assertEquals("native member::native ela::native reading::native book", data.get("pagedetail"));
        assertEquals("p1", data.get("memberID"));
        assertEquals("parent", data.get("accounttypeid"));
        assertEquals("learning path", data.get("learning mode"));
        // A parent session has no path id or sage, so these keys are left out instead of being
        // sent empty.
        assertFalse(data.containsKey("pathid"));
        assertFalse(data.containsKey("sage"));

        boolean[] switched = new boolean[1];
        SessionController.getInstance().switchToUser("c1", new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                switched[0] = true;
            }
        });
        assertTrue(AppRun.await(() -> switched[0]));
        // After switching to c1, the context takes the child's user id, path id and sage. With a
        // two-part descriptor, only pagewall is set and pagecategory is absent.
        Map<String, Object> child = adobe("native member::native ela").getContextData();
        assertEquals("c1", child.get("userID"));
        assertEquals("1", child.get("pathid"));
        assertEquals("5.4", child.get("sage"));
        assertEquals("native member", child.get("pagewall"));
        assertNull(child.get("pagecategory"));
    }

    /** Named events carry only their own data; user updates carry the session's user. */
    @Test
    public void swrveGetsNamedEventsAndUserAttributesApart() throws Exception {
        login();
        Event named = new Event("UI.parent_homepage.load", AnalyticsController.AnalyticsType.SWRVE, Event.EventType.STATE);
        named.addContextData("button", "home");
        AnalyticsController.trackEvent(named);
        assertTrue(AppRun.await(() -> "UI.parent_homepage.load".equals(SwrveInstance.getInstance().lastEventName)));
        assertEquals("home", SwrveInstance.getInstance().lastEventPayload.get("button"));
        // The payload holds only the event's own data; session facts such as master_id go to Swrve
        // only with user updates.
        assertFalse(SwrveInstance.getInstance().lastEventPayload.containsKey("master_id"));
    }

    private void login() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        // the events stored before the session are sent when it starts
        assertTrue(AppRun.await(() -> urls().contains(LOGIN)));
        assertEquals(0, storedCount());
    }

    /** The legacy queue's size, read in turn with the analytics tasks (they run one at a time, in order). */
    private static int storedCount() throws InterruptedException {
        // -1 means not yet counted; any real count is at least 0, so the await ends once the task
        // has run.
        int[] count = {-1};
        AsyncTask.execute(() -> count[0] = LegacyAnalytics.getInstance().getStoredCount());
        assertTrue(AppRun.await(() -> count[0] >= 0));
        return count[0];
    }

    private AnalyticsApis log() {
        return AnalyticsApis.of(server);
    }

    private List<String> urls() {
        List<String> urls = new java.util.ArrayList<>();
        for (JsonObject e : log().events()) urls.add(e.get("url").getAsString());
        return urls;
    }

    /**
     * Every legacy event gets learning-path mode and cid "12", which the batch test finds under
     * kvp.
     */
    private static void legacy(String descriptor) {
        Event event = new Event(descriptor, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.STATE);
        event.setLearningMode(AnalyticsController.LearningMode.LEARNING_PATH);
        event.addContextData("cid", "12");
        AnalyticsController.trackEvent(event);
    }

    /** Tracks an Adobe event and gives it back once Adobe's library has queued it. */
    private static Event adobe(String descriptor) throws InterruptedException {
        // Queue size taken before tracking, so the await knows this event's hit has been added.
        long queued = Analytics.getQueueSize();
        Event event = new Event(descriptor, AnalyticsController.AnalyticsType.ADOBE, Event.EventType.STATE);
        event.setLearningMode(AnalyticsController.LearningMode.LEARNING_PATH);
        AnalyticsController.trackEvent(event);
        // sgender is the last of the session's facts that every user has
        assertTrue(AppRun.await(() -> event.getContextData().containsKey("sgender") && Analytics.getQueueSize() > queued));
        return event;
    }
}
