/*
 * Drives the shell's web view client with links the page follows and checks where each one lands.
 * A link can start a native screen through an intent, replace the shell's content with a fragment,
 * or load in place with DISPLAY appended. Each test starts from the games page. follow asks the
 * client to override a host path and asserts that it did. opens then takes the next started intent
 * for the given screen, and content waits for the shell's current fragment to have a given type.
 * WebClient.currentUrl, the controller's last area and the cookie manager are static or singleton
 * state that the tests set and read.
 */
package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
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

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;

public class WebClientTest extends PageTest {

    @Before
    public void openGames() throws Exception {
        // Every test begins with the games page as the shell's content, so the back-stack counts
        // below count only what was pushed after it.
        openShell("/html5/abc/games");
    }

    @Test
    public void busyBoxLinkOpensToddlerTime() {
        opens("/html5/abc/busy_box", ToddlerTimeActivity.class);
        // The link's full URL becomes the client's current URL even though the link leads to a
        // native screen.
        assertEquals(host + "/html5/abc/busy_box", WebClient.currentUrl);
    }

    @Test
    public void linksToNativeScreensStartThem() {
        // The video link becomes a videoURL extra that points at the host's teachers_talk file,
        // not at the page path.
        assertEquals(host + "/cdn/videos/teachers_talk.mp4",
                opens("/html5/abc/p_t_video", VideoPlayerActivity.class).getStringExtra("videoURL"));
        // The intent data's fragment part names the fragment the started screen shows;
        // furnitureshop and shopplaza both start ShoppingActivity and differ only there.
        assertEquals("ClassroomFragment", opens("/html5/abc/classroom", ClassroomActivity.class).getData().getFragment());
        assertEquals("ShoppingFurnitureFragment",
                opens("/html5/abc/furnitureshop", ShoppingActivity.class).getData().getFragment());
        assertEquals("ShoppingFragment", opens("/html5/abc/shopplaza", ShoppingActivity.class).getData().getFragment());
        // A registration path link starts its screen with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((opens("/html5/regpath/step1", RegpathActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        opens("/html5/abc/basics_homepage", BasicsActivity.class);
        // home links go where the login's go_to leads: the parent's home
        opens("/html5/parents/home", ParentHomeActivity.class);

        // A mailto link is taken over, so the method returns true, and it becomes a send intent
        // whose first EXTRA_EMAIL entry is the address without the query.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "mailto:help@example.com?subject=Hi"));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Handling the mail link also reloads the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void tourMovieAndStorybookLinksReplaceTheShellContent() throws Exception {
        // the movie's data comes while the app has no area yet
        follow("/html5/abc/sitemap/movie?cid=101,3");
        ShoppingTheaterMoviePlayerFragment player = content(ShoppingTheaterMoviePlayerFragment.class);
        // The cid value "101,3" is split at the comma, giving movieId 101 and groupId 3.
        assertEquals("101 3", player.getArguments().getString("movieId") + " " + player.getArguments().getString("groupId"));
        // The movie's data arrives later, so the test waits until the player's video view has a
        // path.
        waitFor(() -> shadowOf((VideoView) player.getView().findViewById(R.id.videoPlayer)).getVideoPath() != null);
        follow("/html5/abc/zootour");
        content(ZooMapFragment.class);
        follow("/html5/abc/farmtour");
        content(FarmMapFragment.class);
        // The movie, zoo tour and farm tour each replaced the content and added a back-stack
        // entry, which gives three.
        assertEquals(3, screen.getSupportFragmentManager().getBackStackEntryCount());

        // a storybook takes its path and lesson from the cookies the lesson's pages set
        CookieManager.getInstance().setCookie(".learning-app.example", "pathid=7");
        CookieManager.getInstance().setCookie(".learning-app.example", "lessonid=9");
        follow("/html5/abc/storybooks?cid=5");
        Bundle book = content(ReadToMeBookFragment.class).getArguments();
        // The book url is the link with "&type=json" added; pathId 7 and lessonId 9 come from the
        // two cookies set just above.
        assertEquals(host + "/html5/abc/storybooks?cid=5&type=json 7 9",
                book.getString("url") + " " + book.getString("pathId") + " " + book.getString("lessonId"));
    }

    @Test
    public void otherLinksLoadInPlaceOrFromAPopupPageIntoTheShell() throws Exception {
        // a movie page without a movie id is a page like any other
        String movies = host + "/html5/abc/movies";
        follow("/html5/abc/movies");
        // A link loaded in place gets DISPLAY after "?" because it has no query of its own.
        assertEquals(movies + "?" + DISPLAY, loaded(web));
        // currentUrl follows onPageStarted and keeps the URL without the display query.
        client(web).onPageStarted(web, movies, null);
        assertEquals(movies, WebClient.currentUrl);

        // an efl page tags the area "efl_basics", also as the first area the app has
        String survey = host + "/html5/efl/regpath_efl/survey";
        // The area is cleared first so that the link alone must set it.
        ABCActivityController.setCurrentActivityLastArea(null);
        follow("/html5/efl/regpath_efl/survey");
        assertEquals(survey + "?" + DISPLAY, loaded(web));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("efl_basics", ABCActivityController.getCurrentActivityLastArea());
        // The area is cleared again to show that onPageFinished also sets it from the page URL.
        ABCActivityController.setCurrentActivityLastArea(null);
        client(web).onPageFinished(web, survey);
        assertEquals("efl_basics", ABCActivityController.getCurrentActivityLastArea());

        // The popup is opened through the page bridge with a URL-encoded url parameter.
        bridge(web).showPopup("url=" + URLEncoder.encode(host + "/html5/abc/popup/help", "UTF-8"));
        AppRun.await(() -> screen.getPopupFragment() != null && webView(screen.getPopupFragment().getView()) != null);
        WebView popup = webView(screen.getPopupFragment().getView());
        String article = host + "/html5/abc/help/article";
        Fragment games = screen.getCurrentFragment();
        // A link followed inside the popup does not load there. It replaces the shell's content
        // with a new WebFragment, and the popup then closes.
        assertTrue(client(popup).shouldOverrideUrlLoading(popup, article));
        AppRun.await(() -> screen.getCurrentFragment() != games);
        WebFragment page = content(WebFragment.class);
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof PopupFragment));
        assertEquals(article + "?" + DISPLAY, loaded(webView(page.getView())));
        // The popup's link added one back-stack entry over the games page.
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The page follows a link to this site path, which the app takes over. */
    private void follow(String path) {
        // The path is the assertion message, so a failing link is named.
        assertTrue(path, client(web).shouldOverrideUrlLoading(web, host + path));
    }

    /** Follows the link; gives the intent it starts, which must lead to a screen of this type. */
    private Intent opens(String path, Class<?> type) {
        follow(path);
        return started(screen, type);
    }

    /** Waits until the shell's content is a fragment of this type. */
    private <T extends Fragment> T content(Class<T> type) throws InterruptedException {
        // The type's name is the failure message. The fragment is read again after the wait
        // because await only tells whether the condition came true.
        assertTrue(type.getName(), AppRun.await(() -> type.isInstance(screen.getCurrentFragment())));
        return type.cast(screen.getCurrentFragment());
    }
}
