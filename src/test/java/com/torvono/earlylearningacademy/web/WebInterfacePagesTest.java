package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class WebInterfacePagesTest {

    private static final String DISPLAY = WebFragmentTest.DISPLAY;

    private StubServer server;
    private ShellWebActivity screen;
    private WebView web;
    private WebInterface page;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        screen = Page.open(ShellWebActivity.class, Page.shell("/html5/abc/games"));
        web = Page.webView(screen);
        page = Page.bridge(web);
    }

    @After
    public void stop() throws Exception {
        Page.settle();
        server.stop();
    }

    @Test
    public void showPopupOpensThePageInAPopupAndHidePopupClosesIt() throws Exception {
        page.showPopup("url=" + URLEncoder.encode(server.url() + "/html5/abc/popup/help?topic=1", "UTF-8"));
        assertEquals(server.url() + "/html5/abc/popup/help?topic=1&" + DISPLAY, shadowOf(popupPage()).getLastLoadedUrl());
        page.hidePopup();
        assertTrue(AppRun.await(() -> !shown(PopupFragment.class)));
    }

    @Test
    public void popupBehindThePasswordFeedbackPopupAndHidePopupWithAUrlInOrOutOfThePopup() throws Exception {
        page.showPopup("url=" + URLEncoder.encode(server.url() + "/html5/parents/settings", "UTF-8") + ",password=true");
        assertTrue(AppRun.await(() -> shown(PopupPassword.class)));
        PopupPassword password = (PopupPassword) find(PopupPassword.class);
        ((EditText) password.getView().findViewById(R.id.passwordEditText)).setText("parent123");
        password.getView().findViewById(R.id.okButton).performClick();
        WebView settings = popupPage();
        assertEquals(server.url() + "/html5/parents/settings?" + DISPLAY, shadowOf(settings).getLastLoadedUrl());

        // the popup's page goes on to its next step inside the popup, then closes into a page of the shell
        Page.bridge(settings).hidePopup("url=/html5/parents/settings/step2,popup=true");
        assertTrue(AppRun.await(() -> Page.webView(screen.getPopupFragment().getView()) != settings));
        assertEquals(server.url() + "/html5/parents/settings/step2?" + DISPLAY,
                shadowOf(popupPage()).getLastLoadedUrl());
        Fragment games = screen.getCurrentFragment();
        Page.bridge(popupPage()).hidePopup("url=/html5/abc/games/level2");
        assertTrue(AppRun.await(() -> !shown(PopupFragment.class) && screen.getCurrentFragment() != games
                && screen.getCurrentFragment().getView() != null));
        assertEquals(server.url() + "/html5/abc/games/level2?" + DISPLAY,
                shadowOf(Page.webView(screen.getCurrentFragment().getView())).getLastLoadedUrl());
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());

        page.showPopup("url=" + URLEncoder.encode(server.url() + "/html5/feedback.php", "UTF-8"));
        assertTrue(AppRun.await(() -> shown(PopupAppFeedback.class)));
    }

    @Test
    public void videoLinkAndInternalPageCallsOpenTheirScreens() throws Exception {
        page.showVideo("movieId=5,groupId=2,pathid=1,lessonid=3,startFullScreen=true");
        Intent movie = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShoppingTheaterMoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("5", movie.getStringExtra("movieId"));
        assertEquals("2", movie.getStringExtra("groupId"));
        assertEquals("3", movie.getStringExtra("lessonid"));
        assertTrue(movie.getBooleanExtra("startFullScreen", false));
        assertFalse(movie.getBooleanExtra("hideControls", true));
        page.showVideo("url=" + URLEncoder.encode(server.url() + "/cdn/videos/song 1.mp4", "UTF-8"));
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "/cdn/videos/song 1.mp4", video.getStringExtra("videoURL"));

        page.openUrl("url=https://help.example.org/faq");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example.org/faq", browser.getDataString());

        page.makePuzzle("imgurl=/art/cat.png");
        assertEquals(server.url() + "/html5/abc/puzzles/jigsaw?imgurl=/art/cat.png&" + DISPLAY,
                shadowOf(web).getLastLoadedUrl());

        // a phone-only orientation is not asked for on this tablet
        page.openInternalUrl("url=/html5/abc/subscribe,orientation=portrait,device=phone");
        Intent internal = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullscreenWebActivity.class.getName(), internal.getComponent().getClassName());
        assertNull(internal.getStringExtra("orientation"));
        assertTrue(screen.isFinishing());
        FullscreenWebActivity full = Page.open(FullscreenWebActivity.class, internal);
        assertEquals(server.url() + "/html5/abc/subscribe?" + DISPLAY, shadowOf(Page.webView(full)).getLastLoadedUrl());
    }

    @Test
    public void userCallsUpdateTheSessionAndTheMenu() throws Exception {
        SessionController session = SessionController.getInstance();
        page.updateTotalTickets("ticketTotal=42");
        assertEquals(42, session.getCurrentUser().totalTickets);
        CustomNetworkImageViewWithText menuTickets = screen.findViewById(R.id.aboutMeButton);
        assertTrue(AppRun.await(() -> "42".equals(menuTickets.getText())));

        int[] updates = new int[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("actionSessionUpdated"));
        page.updateUser();
        assertTrue(AppRun.await(() -> updates[0] == 1));
        assertEquals(0, session.getCurrentUser().totalTickets);

        page.updateAvatar("url=/avatars/child.png");
        assertTrue(AppRun.await(() -> "/avatars/child.png".equals(session.getCurrentUserAvatarURL())));
        assertTrue(SessionController.avatar != null);

        page.updatePassword("password=secret1");
        assertTrue(session.isPasswordSet());

        page.switchUser("userId=c1");
        Intent[] next = new Intent[1];
        assertTrue(AppRun.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals("c1", session.getCurrentUser().userId);
        assertEquals(StudentHomeActivity.class.getName(), next[0].getComponent().getClassName());

        // without a password the user must log in again
        page.updatePassword("password=");
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(screen.getString(R.string.account_update_relogin), login.getStringExtra("message"));
    }

    @Test
    public void pageHelpersReachTheKeyboardTheLogAndTheLayout() {
        page.showSoftKeyboard("");
        assertTrue(CalleRelApplication.isKeyboardVisible());
        assertTrue(shadowOf(screen.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
        page.hideSoftKeyboard("");
        assertFalse(CalleRelApplication.isKeyboardVisible());

        page.consoleLog("tag=puzzle,message=piece placed");
        assertTrue(ShadowLog.getLogsForTag("puzzle").stream().anyMatch(l -> l.msg.equals("piece placed")));

        page.setKeyboardOffset("offset=120,scale=2");
        assertEquals(120f, (float) ReflectionHelpers.getStaticField(AndroidBug5497Workaround.class, "yOffset"), 0);

        // the analytics SDK's stand-in keeps nothing: these only must not fail
        page.trackSwrveEvent("evt=UI.puzzle.done,pieces=12");
        page.trackSwrveEvent("evt=UI.nmhp.load");
        page.trackSwrveUserProperty("favorite=puzzles");
    }

    private WebView popupPage() throws InterruptedException {
        AppRun.await(() -> screen.getPopupFragment() != null && screen.getPopupFragment().getView() != null
                && Page.webView(screen.getPopupFragment().getView()) != null
                && shadowOf(Page.webView(screen.getPopupFragment().getView())).getLastLoadedUrl() != null);
        return Page.webView(screen.getPopupFragment().getView());
    }

    private boolean shown(Class<? extends Fragment> type) {
        return find(type) != null;
    }

    private Fragment find(Class<? extends Fragment> type) {
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst()
                .orElse(null);
    }
}
