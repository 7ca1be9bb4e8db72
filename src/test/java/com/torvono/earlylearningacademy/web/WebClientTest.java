package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.basics.BasicsActivity;
import com.torvono.earlylearningacademy.classroom.ClassroomActivity;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeActivity;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.zoo.ZooMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class WebClientTest {

    private StubServer server;
    private ShellWebActivity screen;
    private WebView web;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        screen = Page.open(ShellWebActivity.class, Page.shell("/html5/abc/games"));
        web = Page.webView(screen);
    }

    @After
    public void stop() throws Exception {
        Page.settle();
        server.stop();
    }

    @Test
    public void busyBoxLinkOpensToddlerTime() {
        assertTrue(Page.client(web).shouldOverrideUrlLoading(web, server.url() + "/html5/abc/busy_box"));
        assertEquals(ToddlerTimeActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(server.url() + "/html5/abc/busy_box", WebClient.currentUrl);
    }

    @Test
    public void linksToNativeScreensStartThem() {
        assertEquals(VideoPlayerActivity.class.getName(), follow("/html5/abc/p_t_video").getComponent().getClassName());
        assertEquals(server.url() + "/cdn/videos/teachers_talk.mp4", started().getStringExtra("videoURL"));
        assertEquals(ClassroomActivity.class.getName(), follow("/html5/abc/classroom").getComponent().getClassName());
        assertEquals("ClassroomFragment", started().getData().getFragment());
        assertEquals(ShoppingActivity.class.getName(), follow("/html5/abc/furnitureshop").getComponent().getClassName());
        assertEquals("ShoppingFurnitureFragment", started().getData().getFragment());
        assertEquals(ShoppingActivity.class.getName(), follow("/html5/abc/shopplaza").getComponent().getClassName());
        assertEquals("ShoppingFragment", started().getData().getFragment());
        assertEquals(RegpathActivity.class.getName(), follow("/html5/regpath/step1").getComponent().getClassName());
        assertTrue((started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(BasicsActivity.class.getName(), follow("/html5/abc/basics_homepage").getComponent().getClassName());
        started();
        // home links go where the login's go_to leads: the parent's home
        assertEquals(ParentHomeActivity.class.getName(), follow("/html5/parents/home").getComponent().getClassName());
        started();

        assertTrue(Page.client(web).shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Hi"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void tourMovieAndStorybookLinksReplaceTheShellContent() throws Exception {
        follow("/html5/abc/movie?cid=12,3");
        Bundle movie = content(ShoppingTheaterMoviePlayerFragment.class).getArguments();
        assertEquals("12", movie.getString("movieId"));
        assertEquals("3", movie.getString("groupId"));
        follow("/html5/abc/zootour");
        content(ZooMapFragment.class);
        follow("/html5/abc/farmtour");
        content(FarmMapFragment.class);
        assertEquals(3, screen.getSupportFragmentManager().getBackStackEntryCount());

        // a storybook takes its path and lesson from the cookies the lesson's pages set
        CookieManager.getInstance().setCookie(".learning-app.example", "pathid=7");
        CookieManager.getInstance().setCookie(".learning-app.example", "lessonid=9");
        follow("/html5/abc/storybooks?cid=5");
        Bundle book = content(ReadToMeBookFragment.class).getArguments();
        assertEquals(server.url() + "/html5/abc/storybooks?cid=5&type=json", book.getString("url"));
        assertEquals("7", book.getString("pathId"));
        assertEquals("9", book.getString("lessonId"));
    }

    @Test
    public void otherLinksLoadInPlaceOrFromAPopupPageIntoTheShell() throws Exception {
        // an efl page tags the area "efl_basics", also as the first area the app has
        String survey = server.url() + "/html5/efl/regpath_efl/survey";
        ABCActivityController.setCurrentActivityLastArea(null);
        assertTrue(Page.client(web).shouldOverrideUrlLoading(web, survey));
        assertEquals(survey + "?" + WebFragmentTest.DISPLAY, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("efl_basics", ABCActivityController.getCurrentActivityLastArea());
        ABCActivityController.setCurrentActivityLastArea(null);
        Page.client(web).onPageFinished(web, survey);
        assertEquals("efl_basics", ABCActivityController.getCurrentActivityLastArea());

        Page.bridge(web).showPopup("url=" + java.net.URLEncoder.encode(server.url() + "/html5/abc/popup/help", "UTF-8"));
        AppRun.await(() -> screen.getPopupFragment() != null && Page.webView(screen.getPopupFragment().getView()) != null);
        WebView popup = Page.webView(screen.getPopupFragment().getView());
        String article = server.url() + "/html5/abc/help/article";
        Fragment games = screen.getCurrentFragment();
        assertTrue(Page.client(popup).shouldOverrideUrlLoading(popup, article));
        AppRun.await(() -> screen.getCurrentFragment() != games);
        WebFragment page = content(WebFragment.class);
        AppRun.await(() -> screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PopupFragment));
        assertNull(screen.getPopupFragment());
        assertEquals(article + "?" + WebFragmentTest.DISPLAY, shadowOf(Page.webView(page.getView())).getLastLoadedUrl());
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The page follows a link to this site path, which the app takes over; gives the screen it starts. */
    private Intent follow(String path) {
        assertTrue(path, Page.client(web).shouldOverrideUrlLoading(web, server.url() + path));
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            next.setClassName(screen, screen.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        }
        return next;
    }

    private Intent started() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits until the shell's content is a fragment of this type. */
    private <T extends Fragment> T content(Class<T> type) throws InterruptedException {
        assertTrue(type.getName(), AppRun.await(() -> type.isInstance(screen.getCurrentFragment())));
        return type.cast(screen.getCurrentFragment());
    }
}
