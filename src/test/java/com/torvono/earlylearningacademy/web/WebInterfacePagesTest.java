/*
 * Calls the page bridge's methods as the games page would and checks each effect. The calls cover
 * popups opened with or without a password and popup pages that move on or close into the shell.
 * They also cover video, browser, puzzle and full-screen page calls, session and menu updates,
 * keyboard, log and layout helpers, and pet rewards recorded by the stub server. Every method
 * takes one string of comma-separated key=value pairs, and encoded urls reach the page decoded.
 * popupPage waits until a popup holds a web view that has loaded something. find returns the first
 * fragment of a type that the fragment manager holds.
 */
package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerActivity;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import stubserver.TicketApis;

public class WebInterfacePagesTest extends PageTest {

    @Before
    public void openGames() throws Exception {
        openShell("/html5/abc/games");
    }

    @Test
    public void showPopupOpensThePageInAPopupAndHidePopupClosesIt() throws Exception {
        page.showPopup("url=" + URLEncoder.encode(host + "/html5/abc/popup/help?topic=1", "UTF-8"));
        // The encoded url is decoded. Because it already has a query, DISPLAY is appended after
        // "&".
        assertEquals(host + "/html5/abc/popup/help?topic=1&" + DISPLAY, loaded(popupPage()));
        page.hidePopup();
        waitFor(() -> find(PopupFragment.class) == null);
    }

    @Test
    public void popupBehindThePasswordFeedbackPopupAndHidePopupWithAUrlInOrOutOfThePopup() throws Exception {
        // password=true shows PopupPassword first, and the settings page opens only after a
        // password is typed and OK is clicked.
        page.showPopup("url=" + URLEncoder.encode(host + "/html5/parents/settings", "UTF-8") + ",password=true");
        View password = shown(screen, PopupPassword.class).getView();
        ((EditText) password.findViewById(R.id.passwordEditText)).setText("parent123");
        password.findViewById(R.id.okButton).performClick();
        WebView settings = popupPage();
        assertEquals(host + "/html5/parents/settings?" + DISPLAY, loaded(settings));

        // the popup's page goes on to its next step inside the popup, then closes into a page of the shell
        bridge(settings).hidePopup("url=/html5/parents/settings/step2,popup=true");
        waitFor(() -> webView(screen.getPopupFragment().getView()) != settings);
        assertEquals(host + "/html5/parents/settings/step2?" + DISPLAY, loaded(popupPage()));
        Fragment games = screen.getCurrentFragment();
        // Without popup=true, the url closes the popup and replaces the shell content, adding one
        // back-stack entry.
        bridge(popupPage()).hidePopup("url=/html5/abc/games/level2");
        waitFor(() -> find(PopupFragment.class) == null && screen.getCurrentFragment() != games
                && screen.getCurrentFragment().getView() != null);
        assertEquals(host + "/html5/abc/games/level2?" + DISPLAY,
                loaded(webView(screen.getCurrentFragment().getView())));
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());

        // The feedback.php url opens the app's own PopupAppFeedback rather than a web popup.
        page.showPopup("url=" + URLEncoder.encode(host + "/html5/feedback.php", "UTF-8"));
        assertNotNull(shown(screen, PopupAppFeedback.class));
    }

    @Test
    public void videoLinkPuzzleAndInternalPageCallsOpenTheirScreens() throws Exception {
        // The key's case differs between calls, lessonid here and lessonId below, and both end up
        // in the lessonid extra.
        page.showVideo("movieId=5,groupId=2,pathid=1,lessonid=3,startFullScreen=true");
        Intent movie = started(screen, ShoppingTheaterMoviePlayerActivity.class);
        assertEquals("5 2 3 true", movie.getStringExtra("movieId") + " " + movie.getStringExtra("groupId") + " "
                + movie.getStringExtra("lessonid") + " " + movie.getBooleanExtra("startFullScreen", false));
        page.showVideo("movieId=6,lessonId=4");
        assertEquals("4", started(screen, ShoppingTheaterMoviePlayerActivity.class).getStringExtra("lessonid"));
        // The space in the file name survives: the decoded url is passed unchanged as videoURL.
        page.showVideo("url=" + URLEncoder.encode(host + "/cdn/videos/song 1.mp4", "UTF-8"));
        assertEquals(host + "/cdn/videos/song 1.mp4", started(screen, VideoPlayerActivity.class).getStringExtra("videoURL"));
        // An absolute outside url leaves the app as an ACTION_VIEW intent with that url as its
        // data.
        page.openUrl("url=https://help.example.org/faq");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://help.example.org/faq", browser.getAction() + " " + browser.getDataString());

        // The puzzle page loads in place, with imgurl passed on as its query.
        page.makePuzzle("imgurl=/art/cat.png");
        assertEquals(host + "/html5/abc/puzzles/jigsaw?imgurl=/art/cat.png&" + DISPLAY, loaded(web));

        // a phone-only orientation is not asked for on this tablet
        page.openInternalUrl("url=/html5/abc/subscribe,orientation=portrait,device=phone");
        // Because of device=phone, the intent carries no orientation extra. The calling screen
        // finishes, and the full-screen activity then loads the url with DISPLAY.
        Intent internal = started(screen, FullscreenWebActivity.class);
        assertNull(internal.getStringExtra("orientation"));
        assertTrue(screen.isFinishing());
        open(FullscreenWebActivity.class, internal);
        assertEquals(host + "/html5/abc/subscribe?" + DISPLAY, loaded(web));
    }

    @Test
    public void userCallsUpdateTheSessionAndTheMenu() throws Exception {
        SessionController session = SessionController.getInstance();
        page.updateTotalTickets("ticketTotal=42");
        CustomNetworkImageViewWithText menuTickets = screen.findViewById(R.id.aboutMeButton);
        // The new total reaches the text of the menu's ticket button.
        waitFor(() -> "42".equals(menuTickets.getText()));
        // the refresh loads the user's avatar again; the page's avatar must come after that
        Map<String, Integer> updates = new HashMap<>();
        // Counts broadcasts per action, with merge adding 1 on each arrival, so a session update
        // sent twice would count 2.
        IntentFilter sessionAndAvatar = new IntentFilter("actionSessionUpdated");
        sessionAndAvatar.addAction(SessionController.ACTION_AVATAR_UPDATED);
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.merge(intent.getAction(), 1, Integer::sum);
            }
        }, sessionAndAvatar);
        page.updateUser();
        // Two keys mean that both a session update and an avatar update arrived; exactly one
        // session update is then required.
        waitFor(() -> updates.size() == 2);
        assertEquals(Integer.valueOf(1), updates.get("actionSessionUpdated"));
        // The refreshed user no longer carries the 42 set by updateTotalTickets.
        assertEquals(0, session.getCurrentUser().totalTickets);

        page.updateAvatar("url=/avatars/child.png");
        waitFor(() -> "/avatars/child.png".equals(session.getCurrentUserAvatarURL()));
        // The static avatar is set once the session's avatar URL has changed.
        assertNotNull(SessionController.avatar);
        page.updatePassword("password=secret1");
        assertTrue(session.isPasswordSet());

        page.switchUser("userId=c1");
        // switchUser changes the current user and then starts a screen, so the wait is for that
        // start.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("c1", session.getCurrentUser().userId);
        started(screen, StudentHomeActivity.class);

        // without a password the user must log in again
        page.updatePassword("password=");
        // The LoginActivity intent's message is the account_update_relogin string.
        assertEquals(screen.getString(R.string.account_update_relogin), started(screen, LoginActivity.class).getStringExtra("message"));
    }

    @Test
    public void pageHelpersReachTheKeyboardTheLogAndTheLayout() {
        page.showSoftKeyboard("");
        page.showSoftKeyboard(""); // a page's next field asks again: the keyboard stays up
        assertTrue(CalleRelApplication.isKeyboardVisible());
        // Both the app's flag and the input method manager must show the keyboard as up.
        assertTrue(shadowOf(screen.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        page.hideSoftKeyboard("");
        assertFalse(CalleRelApplication.isKeyboardVisible());
        // the app hides a keyboard that is already down (as a page it leaves does): it stays down
        CalleRelApplication.getInstance().hideKeyboard(web);
        assertFalse(shadowOf(screen.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        page.consoleLog("tag=puzzle,message=piece placed");
        // The tag and message become an Android log entry under that tag.
        assertTrue(ShadowLog.getLogsForTag("puzzle").stream().anyMatch(l -> l.msg.equals("piece placed")));
        page.setKeyboardOffset("offset=120,scale=2");
        // The value is read from the static yOffset field by reflection, and it stays at 120 with
        // scale 2.
        assertEquals(120f, (float) ReflectionHelpers.getStaticField(AndroidBug5497Workaround.class, "yOffset"), 0);
    }

    @Test
    public void petParkRewardsReachTheServer() throws Exception {
        page.updatePetParkRewards("petItemId=77");
        // The item reaches the stub server as exactly one pet_items record for p1, with the value
        // "77".
        waitFor(() -> TicketApis.recorded(server, "p1", "pet_items").size() == 1);
        assertEquals("77", TicketApis.recorded(server, "p1", "pet_items").get(0).getAsString());
    }

    private WebView popupPage() throws InterruptedException {
        // Each condition guards the next one: the popup, then its view, then a web view in it,
        // then a loaded URL.
        AppRun.await(() -> screen.getPopupFragment() != null && screen.getPopupFragment().getView() != null
                && webView(screen.getPopupFragment().getView()) != null
                && loaded(webView(screen.getPopupFragment().getView())) != null);
        return webView(screen.getPopupFragment().getView());
    }

    private Fragment find(Class<? extends Fragment> type) {
        // Returns null when no such fragment is held, which lets tests wait for a popup to be
        // gone.
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst()
                .orElse(null);
    }
}
