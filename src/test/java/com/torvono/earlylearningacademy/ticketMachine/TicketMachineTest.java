/*
 * Tests the ticket machine that slides out in a drawer once a web page's activity ends, with the
 * test acting as the page: it calls the bridge's startActivity and endActivity, checks the state
 * the stub server recorded for each activity id, and draws frames so the machine's counting and
 * drawer animations advance. Each test must call openGames before play, since play uses the page
 * bridge that opening sets. Helpers read the machine fragment from ticketMachineContainer, the
 * drawer that holds it and the ticket total on the menu's aboutMeButton. When asChild is used it
 * comes first, so totals and posts belong to child c1.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.popups.PopupActivityFeedback;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.web.PageTest;
import com.torvono.earlylearningacademy.web.ShellWebActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ActivityApis;
import stubserver.TicketApis;

public class TicketMachineTest extends PageTest {

    /**
     * The activity parameters the page passes to startActivity; its cid of 12 is the one the
     * favourites and feedback posts below carry.
     */
    private static final String GAME = "cid=12,gameid=34,level=1,groupid=3,pathid=1,lessonid=2,instance=1,lastarea=games";
    /** A storybook of the server's books.json. */
    private static final String BOOK = "cid=301,gameid=56,level=1,groupid=1,pathid=1,lessonid=2,instance=1,lastarea=games";

    @Test
    public void startCancelAndEndReachTheServerAndTheEndOpensTheTicketMachine() throws Exception {
        openGames(ShellWebActivity.class);
        page.startActivity(GAME);
        waitFor(page::isActivityInProgress);
        // The server numbers activities from 1 in the order they start, so this first start is id
        // 1 and the one play starts after the cancel is recorded as id 2.
        assertEquals("started", ActivityApis.state(server, 1));
        page.cancelActivity();
        waitFor(() -> !page.isActivityInProgress());
        assertEquals("cancelled", ActivityApis.state(server, 1));
        page.endActivity(); // nothing is left to end

        play();
        assertEquals("ended", ActivityApis.state(server, 2));
        assertTrue(machine() instanceof TicketMachineFragment);
    }

    @Test
    public void anActivityStartedWhileTheLastEndIsOnItsWayKeepsItsIdAndEnds() throws Exception {
        openGames(ShellWebActivity.class);
        page.startActivity(GAME);
        waitFor(page::isActivityInProgress);
        // The next start follows this end at once, without waiting, so the end of activity 1 is
        // still on its way when BOOK starts.
        page.endActivity();
        page.startActivity(BOOK);
        // Both must hold together: activity 1 has reached "ended" and the new one is in progress.
        // The final end is then recorded under id 2, so the new start kept its own id.
        waitFor(() -> "ended".equals(ActivityApis.state(server, 1)) && page.isActivityInProgress());
        page.endActivity();
        waitFor(() -> "ended".equals(ActivityApis.state(server, 2)));
    }

    @Test
    public void machineCountsTheEarnedTicketsUpIntoTheMenuTotalThenAddsToFavourites() throws Exception {
        asChild();
        openGames(ShellWebActivity.class);
        // Child c1 starts with a total of 120 on the menu, which the counting below raises.
        waitFor(() -> "120".equals(menuTotal()));
        play();
        List<String> totals = new ArrayList<>();
        // Steps the clock 32 ms at a time and keeps each distinct total seen, in order, until the
        // machine's menu shows.
        while (!menuShown() && totals.size() < 20) {
            frames(screen, 32);
            if (!totals.contains(menuTotal())) totals.add(menuTotal());
        }
        // Five tickets are earned, so the last five distinct totals must rise one ticket at a
        // time, from 120 + 1 up to 120 + 5 = 125.
        assertEquals(Arrays.asList("121", "122", "123", "124", "125"), totals.subList(totals.size() - 5, totals.size()));
        assertEquals("You just earned 5 tickets!", text(R.id.ticketsEarned));

        click(machine(), R.id.addToFavoritesButton);
        // Adding to favourites posts one record for c1 that carries the activity's cid and the
        // page it was played on.
        waitFor(() -> TicketApis.recorded(server, "c1", "favorites").size() == 1);
        assertEquals("{\"cid\":\"12\",\"link\":\"" + host + "/html5/abc/games\"}",
                TicketApis.recorded(server, "c1", "favorites").get(0).toString());
        // The popup's go-to-favourites button closes the drawer and loads the favourites page with
        // the tablet's display parameters.
        click(shown(screen, PopupAddedToFavorites.class), R.id.goToFavorites);
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(host + "/html5/abc/myfavorites?" + DISPLAY, content());
    }

    @Test
    public void playAgainReloadsMoreOpensItsPageAndContinueGoesBackEachClosingTheMachine() throws Exception {
        openGames(ShellWebActivity.class);
        play();
        count();
        // Play again closes the drawer and reloads the same WebView exactly once.
        click(machine(), R.id.playAgainButton);
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // the same machine counts the next activity, a storybook, with its ticket shown; more leads to the books (the server's morebtn 1)
        play(BOOK);
        assertEquals(View.VISIBLE, machine().getView().findViewById(R.id.ticket).getVisibility());
        count();
        // Without asChild the parent's total is read, and it reads 10 after this second count.
        assertEquals("10", menuTotal());
        assertEquals(screen.getString(R.string.ticket_machine_more_books), text(R.id.moreButtonLabel));
        click(machine(), R.id.moreButton);
        // More opens a new page fragment, so the wait holds until the current fragment's WebView
        // is a different one from the game page's.
        assertTrue(drawn(() -> !drawerOpen() && webView(screen.getCurrentFragment().getView()) != web));
        assertEquals(host + "/html5/abc/bookshelf?" + DISPLAY, content());

        // Points web and page at the bookshelf's WebView so that play drives it, and gives its
        // history two entries so continue has a page to go back to.
        web = webView(screen.getCurrentFragment().getView());
        page = bridge(web);
        shadowOf(web).pushEntryToHistory(host + "/html5/abc/bookshelf");
        shadowOf(web).pushEntryToHistory(host + "/html5/abc/bookshelf/book1");
        play();
        count();
        // Continue closes the drawer and goes back one entry in the WebView's history rather than
        // reloading.
        click(machine(), R.id.continueButton);
        assertTrue(drawn(() -> !drawerOpen()));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void feedbackSendsTheMessageAfterTheParentsPasswordAndTheStarsSendTheRating() throws Exception {
        asChild();
        openGames(ShellWebActivity.class);
        play();
        count();
        // Feedback is guarded by the parent's password, which is entered next in the popup.
        click(machine(), R.id.activityFeedbackButton);
        ((EditText) shown(screen, PopupPassword.class).getView().findViewById(R.id.passwordEditText)).setText("parent123");
        click(shown(screen, PopupPassword.class), R.id.okButton);
        View feedback = shown(screen, PopupActivityFeedback.class).getView();
        // Send stays disabled until the message has text.
        assertFalse(feedback.findViewById(R.id.sendButton).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedbackEditText)).setText("The frog game is too fast");
        feedback.findViewById(R.id.sendButton).performClick();

        View stars = machine().getView().findViewById(R.id.starRating);
        // An x three quarters of the way across the bar's content area, between its left and right
        // padding. The posts and the later machine expect this touch to give a rating of 4.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap, which the RatingBar
        // takes as a rating change.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));

        // Two posts are awaited: the message, sent with rating 0, and the rating, sent with an
        // empty message.
        waitFor(() -> TicketApis.recorded(server, "c1", "activity_feedback").size() == 2);
        String sent = TicketApis.recorded(server, "c1", "activity_feedback").toString();
        String link = "{\"cid\":\"12\",\"link\":\"" + host + "/html5/abc/games\",\"message\":\"";
        assertTrue(sent, sent.contains(link + "The frog game is too fast\",\"site\":\"Android\",\"rating\":0}"));
        assertTrue(sent, sent.contains(link + "\",\"site\":\"Android\",\"rating\":4}"));

        // the game's next end, on a new machine, shows the stars given
        openGames(ShellWebActivity.class);
        play();
        assertEquals(4f, ((RatingBar) machine().getView().findViewById(R.id.starRating)).getRating(), 0f);
    }

    @Test
    public void shortMachineCountsTheSameWayAndReopensFromItsTab() throws Exception {
        asChild();
        // ShortShell makes the app build its short machine.
        ActivityController<?> shell = openGames(ShortShell.class);
        // Two history entries, so the back press below has the games page to return to.
        shadowOf(web).pushEntryToHistory(host + "/html5/abc/games");
        shadowOf(web).pushEntryToHistory(host + "/html5/abc/games/frog");
        play();
        assertTrue(machine() instanceof ShortTicketMachine);
        // Three seconds of frames let the short machine count all five tickets into the menu
        // total, 120 + 5 = 125.
        frames(screen, 3000);
        assertEquals("5", text(R.id.ticketCounterNumber));
        assertEquals("125", menuTotal());

        // leaving the activity's page closes the machine; back on the page, its tab opens it and it counts again
        screen.onBackPressed();
        assertTrue(drawn(() -> !drawerOpen()));
        shell.pause().resume();
        View tab = screen.findViewById(R.id.ticketMachineOpenTab);
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        assertTrue(drawn(this::drawerOpen));
        // Reopening restarts the count, so the counter first reads below 5 and then reaches 5
        // again. The total stays 125 and is not raised a second time.
        assertTrue(Integer.parseInt(text(R.id.ticketCounterNumber)) < 5);
        frames(screen, 3000);
        assertEquals("5", text(R.id.ticketCounterNumber));
        assertEquals("125", menuTotal());
    }

    /** The shell as it is built where the app's ticket_machine_type is "short". */
    public static class ShortShell extends ShellWebActivity {
        /**
         * Built on the first call and cached, so every later call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares the real assets, display metrics and configuration, so every
                // other resource resolves as it does in the normal shell.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only ticket_machine_type is changed; every other string id goes to the
                        // real resources.
                        return id == R.string.ticket_machine_type ? "short" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /** The child plays: the parent hands the app to the first child. */
    private static void asChild() throws InterruptedException {
        // A one-element array serves as a flag the anonymous listener can set, since it could not
        // assign a captured local boolean.
        boolean[] done = new boolean[1];
        SessionController.getInstance().switchToUser("c1", new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        // Runs the main looper until the switch answers; waitFor fails after ten seconds.
        waitFor(() -> done[0]);
    }

    /** Opens the games page in this shell; the WebView's part: it tells its client the page started and finished. */
    private ActivityController<?> openGames(Class<? extends ShellWebActivity> type) throws InterruptedException {
        // open waits for the WebView's first load. The client calls then report the start and
        // finish of the games page, as a WebView would, so the app handles the page as loaded.
        ActivityController<?> shell = open(type, shell("/html5/abc/games"));
        client(web).onPageStarted(web, host + "/html5/abc/games", null);
        client(web).onPageFinished(web, host + "/html5/abc/games");
        return shell;
    }

    /** The page's game starts and ends an activity; the machine opens. */
    private void play() throws InterruptedException {
        play(GAME);
    }

    private void play(String activity) throws InterruptedException {
        page.startActivity(activity);
        waitFor(page::isActivityInProgress);
        page.endActivity();
        // machine() is null until the machine fragment is added, so this waits for it and for the
        // page to see the activity finished.
        waitFor(() -> machine() != null && !page.isActivityInProgress());
        // The drawer must open within the two seconds of frames that drawn allows.
        assertTrue(drawn(this::drawerOpen));
        assertTrue(page.isActivityCompleted());
    }

    /** Draws frames until the condition holds, for two seconds of the clock at most. */
    private boolean drawn(BooleanSupplier condition) {
        // At most 40 rounds of 50 ms. The condition is checked once more at the end so the caller
        // can assert on the result.
        for (int t = 0; t < 2000 && !condition.getAsBoolean(); t += 50) {
            frames(screen, 50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the machine count until its menu shows. */
    private void count() {
        // At most 100 rounds of 100 ms, ten seconds of clock, before the assertion fails.
        for (int t = 0; t < 100 && !menuShown(); t++) {
            frames(screen, 100);
        }
        assertTrue(menuShown());
    }

    private boolean menuShown() {
        return machine().getView().findViewById(R.id.ticketMachineMenuContainer).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) machine().getView().findViewById(id)).getText().toString();
    }

    private String menuTotal() {
        return ((CustomNetworkImageViewWithText) screen.findViewById(R.id.aboutMeButton)).getText();
    }

    private String content() {
        return loaded(webView(screen.getCurrentFragment().getView()));
    }

    private BaseTicketMachine machine() {
        // Null before any machine fragment is placed in the container, which play's wait relies
        // on.
        return (BaseTicketMachine) screen.getSupportFragmentManager().findFragmentById(R.id.ticketMachineContainer);
    }

    private boolean drawerOpen() {
        // Open means the drawer whose content is the machine container, not just any drawer of the
        // layout.
        return ((DrawerLayout) screen.findViewById(R.id.drawerLayout))
                .isDrawerOpen(screen.findViewById(R.id.ticketMachineContainer));
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }
}
