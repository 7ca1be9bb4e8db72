/*
 * Drives the parent home screen against a stub server and checks where each home slide leads. Each
 * test starts the server and logs a parent in through AppRun before building ParentHomeActivity,
 * then logs out and stops the server afterwards. One test taps the four What's New pages and
 * long-presses one for its roll-over audio. The other builds a Things To Do adapter straight from
 * JSON and clicks each slide to check popup, browser and in-app link handling.
 */
package com.torvono.earlylearningacademy.studentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.Screens;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class HomepageSlidesTest {

    private StubServer server;
    private ParentHomeActivity home;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        // The intent returned by AppRun.login becomes the activity's start intent, so the login
        // has to run before the activity is built.
        home = Robolectric.buildActivity(ParentHomeActivity.class, AppRun.login("parent@example.com", "parent123"))
                .setup().get();
    }

    @After
    public void stop() throws InterruptedException {
        Screens.logOut();
        server.stop();
    }

    @Test
    public void whatsNewSlidesOpenTheirAoflLinkMovieGroupPopupAndPage() throws Exception {
        ViewPager pager = home.findViewById(R.id.whatsNewViewPager);
        // Slides load asynchronously from the server, so the test waits until the adapter exists
        // and holds all four before tapping.
        assertTrue(AppRun.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));

        Screens.tapPage(pager, 0);
        // An app deep link is started as an ACTION_VIEW intent carrying the link as its data.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("aofl://learning-app.example/aboutMe/AboutMeActivity#MyTicketsFragment", link.getDataString());

        Screens.tapPage(pager, 1);
        Intent movie = shadowOf(home).getNextStartedActivity();
        // A movie slide opens the player activity and passes the movie's id as the "movieId"
        // string extra.
        assertEquals(ShoppingTheaterMoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("12", movie.getStringExtra("movieId"));

        Screens.tapPage(pager, 2);
        // A group slide opens its page in a popup rather than replacing the screen content.
        assertEquals("/html5/popups/activity_group.php?cid=305", Screens.page(Screens.popup(home)));

        Fragment parents = Screens.content(home);
        // A long press on the first slide starts the What's New roll-over audio in the parents
        // fragment; await is used because playback may begin later.
        pager.getChildAt(0).performLongClick();
        assertTrue(AppRun.await(() -> Screens.playing(parents, R.string.parentsHomeFragmentWhatsNewRollOverAudioURL)));

        Screens.tapPage(pager, 3);
        // The last slide replaces the screen content with an in-app article page.
        assertEquals("/html5/parents/articles/reading_together", Screens.page(Screens.content(home)));
    }

    @Test
    public void thingsToDoOpenAGroupAsItsOwnPopupAndAHolidayCardOutsideTheApp() throws Exception {
        // Building the adapter from a literal JSON string bypasses the server, so each url form is
        // tested on its own: a relative group path, an absolute site path and an app deep link.
        NetworkImageViewViewPagerAdapter slides = HomepageHelper.generateThingsToDoAdapter(home,
                "{\"thingsToDo\": [{\"imageUrl\": \"a.png\", \"url\": \"html5/abc/activity_group?cid=307\"},"
                        + " {\"imageUrl\": \"b.png\", \"url\": \"/html5/holidaycard_2015/card\"},"
                        + " {\"imageUrl\": \"c.png\", \"url\": \"aofl://learning-app.example/zoo/ZooActivity#ZooFragment\"}]}");
        // A bare ViewPager only serves as the container argument for instantiateItem and is never
        // attached to the screen.
        ViewPager pager = new ViewPager(home);
        assertEquals(3, slides.getCount());

        ((android.view.View) slides.instantiateItem(pager, 0)).performClick();
        // The relative url "html5/abc/..." gains a leading slash when it is opened as a popup
        // page.
        assertEquals("/html5/abc/activity_group?cid=307", Screens.page(Screens.popup(home)));

        ((android.view.View) slides.instantiateItem(pager, 1)).performClick();
        // The holiday card path is prefixed with the server url and opened outside the app, so it
        // shows up as a started activity's data.
        assertEquals(server.url() + "/html5/holidaycard_2015/card", shadowOf(home).getNextStartedActivity().getDataString());

        ((android.view.View) slides.instantiateItem(pager, 2)).performClick();
        // The app deep link is passed through unchanged as intent data.
        assertEquals("aofl://learning-app.example/zoo/ZooActivity#ZooFragment",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
