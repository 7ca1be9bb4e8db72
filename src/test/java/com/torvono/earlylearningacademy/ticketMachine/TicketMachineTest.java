package com.torvono.earlylearningacademy.ticketMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomDrawerLayout;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.popups.PopupActivityFeedback;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.web.Page;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ActivityApis;
import stubserver.StubServer;
import stubserver.TicketApis;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class TicketMachineTest {

    private static final String GAME = "cid=12,gameid=34,level=1,groupid=3,pathid=1,lessonid=2,instance=1,lastarea=games";

    private StubServer server;
    private ShellWebActivity screen;
    private WebView web;
    private WebInterface page;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
    }

    @After
    public void stop() throws Exception {
        Page.settle();
        server.stop();
    }

    @Test
    public void startCancelAndEndReachTheServerAndTheEndOpensTheTicketMachine() throws Exception {
        open(Robolectric.buildActivity(ShellWebActivity.class, Page.shell("/html5/abc/games")).setup());
        page.startActivity(GAME);
        assertTrue(AppRun.await(page::isActivityInProgress));
        assertEquals("started", ActivityApis.state(server, 1));
        page.cancelActivity();
        assertTrue(AppRun.await(() -> "cancelled".equals(ActivityApis.state(server, 1))));
        assertFalse(page.isActivityInProgress());

        page.startActivity(GAME);
        assertTrue(AppRun.await(page::isActivityInProgress));
        page.endActivity();
        assertTrue(AppRun.await(() -> "ended".equals(ActivityApis.state(server, 2))));
        assertTrue(drawn(this::drawerOpen));
        assertTrue(machine() instanceof TicketMachineFragment);
        assertTrue(page.isActivityCompleted());
    }

    @Test
    public void machineCountsTheEarnedTicketsUpIntoTheMenuTotalThenAddsToFavourites() throws Exception {
        asChild();
        open(Robolectric.buildActivity(ShellWebActivity.class, Page.shell("/html5/abc/games")).setup());
        CustomNetworkImageViewWithText menuTotal = screen.findViewById(R.id.aboutMeButton);
        assertTrue(AppRun.await(() -> "120".equals(menuTotal.getText())));
        play();
        List<String> totals = new ArrayList<>();
        for (int t = 0; t < 150 && view(R.id.ticketMachineMenuContainer).getVisibility() != View.VISIBLE; t++) {
            Page.frames(screen, 32);
            if (!totals.contains(menuTotal.getText())) totals.add(menuTotal.getText());
        }
        assertEquals(Arrays.asList("121", "122", "123", "124", "125"), totals.subList(totals.size() - 5, totals.size()));
        assertEquals("You just earned 5 tickets!", ((TextView) view(R.id.ticketsEarned)).getText().toString());

        view(R.id.addToFavoritesButton).performClick();
        assertTrue(AppRun.await(() -> TicketApis.recorded(server, "c1", "favorites").size() == 1));
        JsonObject favorite = TicketApis.recorded(server, "c1", "favorites").get(0).getAsJsonObject();
        assertEquals("12", favorite.get("cid").getAsString());
        assertEquals(server.url() + "/html5/abc/games", favorite.get("link").getAsString());
        assertTrue(AppRun.await(() -> popup(PopupAddedToFavorites.class) != null));
        popup(PopupAddedToFavorites.class).getView().findViewById(R.id.goToFavorites).performClick();
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(server.url() + "/html5/abc/myfavorites?" + DISPLAY,
                shadowOf(Page.webView(screen.getCurrentFragment().getView())).getLastLoadedUrl());
    }

    @Test
    public void playAgainReloadsMoreOpensItsPageAndContinueGoesBackEachClosingTheMachine() throws Exception {
        open(Robolectric.buildActivity(ShellWebActivity.class, Page.shell("/html5/abc/games")).setup());
        play();
        count();
        view(R.id.playAgainButton).performClick();
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // the same machine counts the next activity's tickets; more leads to the books (the server's morebtn 1)
        play();
        count();
        assertEquals("10", ((CustomNetworkImageViewWithText) screen.findViewById(R.id.aboutMeButton)).getText());
        assertEquals(screen.getString(R.string.ticket_machine_more_books), ((TextView) view(R.id.moreButtonLabel)).getText());
        Fragment games = screen.getCurrentFragment();
        view(R.id.moreButton).performClick();
        assertTrue(drawn(() -> !drawerOpen()));
        assertTrue(screen.getCurrentFragment() != games && screen.getCurrentFragment() instanceof WebFragment);
        web = Page.webView(screen.getCurrentFragment().getView());
        page = Page.bridge(web);
        assertEquals(server.url() + "/html5/abc/bookshelf?" + DISPLAY, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory(server.url() + "/html5/abc/bookshelf");
        shadowOf(web).pushEntryToHistory(server.url() + "/html5/abc/bookshelf/book1");
        play();
        count();
        view(R.id.continueButton).performClick();
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void feedbackSendsTheMessageAfterTheParentsPasswordAndTheStarsSendTheRating() throws Exception {
        asChild();
        open(Robolectric.buildActivity(ShellWebActivity.class, Page.shell("/html5/abc/games")).setup());
        play();
        count();

        view(R.id.activityFeedbackButton).performClick();
        assertTrue(AppRun.await(() -> popup(PopupPassword.class) != null));
        View password = popup(PopupPassword.class).getView();
        ((EditText) password.findViewById(R.id.passwordEditText)).setText("parent123");
        password.findViewById(R.id.okButton).performClick();
        assertTrue(AppRun.await(() -> popup(PopupActivityFeedback.class) != null));
        View feedback = popup(PopupActivityFeedback.class).getView();
        assertFalse(feedback.findViewById(R.id.sendButton).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedbackEditText)).setText("The frog game is too fast");
        feedback.findViewById(R.id.sendButton).performClick();

        RatingBar stars = (RatingBar) view(R.id.starRating);
        long now = SystemClock.uptimeMillis();
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.75f;
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));

        assertTrue(AppRun.await(() -> TicketApis.recorded(server, "c1", "activity_feedback").size() == 2));
        JsonArray sent = TicketApis.recorded(server, "c1", "activity_feedback");
        JsonObject message = sent.get(0).getAsJsonObject().get("rating").getAsInt() == 0
                ? sent.get(0).getAsJsonObject() : sent.get(1).getAsJsonObject();
        JsonObject rating = message == sent.get(0) ? sent.get(1).getAsJsonObject() : sent.get(0).getAsJsonObject();
        assertEquals("The frog game is too fast", message.get("message").getAsString());
        assertEquals("12", message.get("cid").getAsString());
        assertEquals("Android", message.get("site").getAsString());
        assertEquals(4, rating.get("rating").getAsInt());
        assertEquals("", rating.get("message").getAsString());
    }

    @Test
    public void shortMachineCountsTheSameWayAndReopensFromItsTab() throws Exception {
        asChild();
        ActivityController<ShortShell> shell = Robolectric.buildActivity(ShortShell.class, Page.shell("/html5/abc/games"))
                .setup();
        open(shell);
        shadowOf(web).pushEntryToHistory(server.url() + "/html5/abc/games");
        shadowOf(web).pushEntryToHistory(server.url() + "/html5/abc/games/frog");
        play();
        assertTrue(machine() instanceof ShortTicketMachine);
        Page.frames(screen, 3000);
        assertEquals("5", ((TextView) view(R.id.ticketCounterNumber)).getText());
        assertEquals("125", ((CustomNetworkImageViewWithText) screen.findViewById(R.id.aboutMeButton)).getText());

        // leaving the activity's page closes the machine; on the page again, its tab opens it and it counts again
        screen.onBackPressed();
        assertTrue(drawn(() -> !drawerOpen()));
        shell.pause().resume();
        View tab = screen.findViewById(R.id.ticketMachineOpenTab);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        assertTrue(drawn(this::drawerOpen));
        assertTrue(Integer.parseInt(((TextView) view(R.id.ticketCounterNumber)).getText().toString()) < 5);
        Page.frames(screen, 3000);
        assertEquals("5", ((TextView) view(R.id.ticketCounterNumber)).getText());
        assertEquals("125", ((CustomNetworkImageViewWithText) screen.findViewById(R.id.aboutMeButton)).getText());
    }

    /** The shell as it is built where the app's ticket_machine_type is "short". */
    public static class ShortShell extends ShellWebActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.ticket_machine_type ? "short" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    private static final String DISPLAY = "contentWidth=900&contentHeight=650&contentScale=1.0&popupScale=1.0"
            + "&displayWidthDp=1040&displayHeightDp=650";

    /** The child plays: the parent hands the app to the first child. */
    private static void asChild() throws InterruptedException {
        boolean[] done = new boolean[1];
        SessionController.getInstance().switchToUser("c1", new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        assertTrue(AppRun.await(() -> done[0]));
    }

    private void open(ActivityController<? extends ShellWebActivity> shell) throws InterruptedException {
        screen = shell.get();
        AppRun.await(() -> Page.webView(screen) != null && shadowOf(Page.webView(screen)).getLastLoadedUrl() != null);
        web = Page.webView(screen);
        page = Page.bridge(web);
        // the WebView's part: it tells its client the page started and finished loading
        Page.client(web).onPageStarted(web, server.url() + "/html5/abc/games", null);
        Page.client(web).onPageFinished(web, server.url() + "/html5/abc/games");
    }

    /** The page's game starts and ends an activity; the machine opens. */
    private void play() throws InterruptedException {
        page.startActivity(GAME);
        assertTrue(AppRun.await(page::isActivityInProgress));
        page.endActivity();
        assertTrue(AppRun.await(() -> machine() != null && !page.isActivityInProgress()));
        assertTrue(drawn(this::drawerOpen));
    }

    /** Draws frames until the condition holds, for two seconds of the clock at most. */
    private boolean drawn(java.util.function.BooleanSupplier condition) {
        for (int t = 0; t < 2000 && !condition.getAsBoolean(); t += 50) {
            Page.frames(screen, 50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the machine count until its menu shows. */
    private void count() {
        for (int t = 0; t < 100 && view(R.id.ticketMachineMenuContainer).getVisibility() != View.VISIBLE; t++) {
            Page.frames(screen, 100);
        }
        assertEquals(View.VISIBLE, view(R.id.ticketMachineMenuContainer).getVisibility());
    }

    private View view(int id) {
        return machine().getView().findViewById(id);
    }

    private BaseTicketMachine machine() {
        return (BaseTicketMachine) screen.getSupportFragmentManager().findFragmentById(R.id.ticketMachineContainer);
    }

    private boolean drawerOpen() {
        return ((CustomDrawerLayout) screen.findViewById(R.id.drawerLayout))
                .isDrawerOpen(screen.findViewById(R.id.ticketMachineContainer));
    }

    private <T extends Fragment> T popup(Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
