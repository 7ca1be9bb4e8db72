/*
 * Robolectric tests of the parent home screen on a fixed landscape configuration. Each test logs a
 * test account in through AppRun, asserts where the login routed, and builds ParentHomeActivity
 * from that intent. It then clicks tiles and checks which fragment, page, popup or outside intent
 * results. The @Before and @After pair gives every test its own stub server and ends each one with
 * a logout. The limited parent test builds the activity from NavigationHelper's limited parent
 * intent instead of the login's.
 */
package com.torvono.earlylearningacademy.parentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.Screens;
import com.torvono.earlylearningacademy.aboutMe.AboutMeActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentClassroom;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentLearningPath;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The qualifiers pin a 1040 by 650 dp landscape screen, so every test in the class resolves
 * layouts and resources for that same screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ParentHomeTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Kept in a field so stop() can shut it down and so the video test can build its expected
        // CDN URLs from server.url().
        server = AppRun.startServer();
    }

    @After
    public void stop() throws InterruptedException {
        // Runs after each test, whether it passed or failed: it logs out first and then stops that
        // test's stub server.
        Screens.logOut();
        server.stop();
    }

    /**
     * Logs in and asserts the login routed to ParentHomeActivity. It then builds the activity from
     * the login's own intent, so whatever that intent carries reaches the screen; setup() drives
     * it through create, start and resume.
     */
    private static ParentHomeActivity parentHome(String email, String password) throws InterruptedException {
        Intent next = AppRun.login(email, password);
        assertEquals(ParentHomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ParentHomeActivity.class, next).setup().get();
    }

    @Test
    public void parentHomeShowsWhatsNewAndItsTilesOpenTheirPages() throws Exception {
        ParentHomeActivity home = parentHome("parent@example.com", "parent123");
        ViewPager pager = home.findViewById(R.id.whatsNewViewPager);
        // The What's New pager fills asynchronously, so the test waits until it has an adapter
        // holding four pages before touching any tile.
        assertTrue(AppRun.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));

        // Each row pairs a tile's button id with the string resource expected as its page. The
        // loop clicks the tile, compares the page, then goes back so the next tile is clicked from
        // the home fragment.
        int[][] pages = {{R.id.progressTrackerButton, R.string.progressTracker},
                {R.id.curriculumOverviewButton, R.string.curriculumOverview}, {R.id.myAccountButton, R.string.parentMyAccount}};
        for (int[] tile : pages) {
            home.findViewById(tile[0]).performClick();
            assertEquals(home.getString(tile[1]), Screens.page(Screens.content(home)));
            home.onBackPressed();
        }
        // Child settings is checked by its path rather than by a string resource.
        home.findViewById(R.id.childSettingsButton).performClick();
        assertEquals("/html5/parents/child_settings", Screens.page(Screens.content(home)));
        home.onBackPressed();
        home.findViewById(R.id.communityButton).performClick();
        assertTrue(Screens.content(home) instanceof ParentHomeCommunityFragment);
        home.onBackPressed();
        home.findViewById(R.id.howToVideosButton).performClick();
        assertTrue(Screens.content(home) instanceof ParentHomeHowToVideosFragment);
        home.onBackPressed();
        // Captured while home is still the content, because the rollover audio check below is made
        // against this fragment.
        ParentHomeFragment parents = (ParentHomeFragment) Screens.content(home);
        home.findViewById(R.id.customerSupportButton).performClick();
        assertEquals("/html5/popups/customer_support.php", Screens.page(Screens.popup(home)));

        // A long click plays the tile's rollover audio instead of opening its page, so the content
        // must stay the home fragment.
        home.findViewById(R.id.curriculumOverviewButton).performLongClick();
        assertTrue(AppRun.await(() -> Screens.playing(parents, R.string.parentsHomeFragmentCurriculumRollOverAudioURL)));
        assertTrue(Screens.content(home) instanceof ParentHomeFragment);
    }

    @Test
    public void assessmentCenterButtonOpensTheCenterWithAccessAndItsPopupWithout() throws Exception {
        // For this account, the What's New border becomes clickable once its data arrives, shows
        // the assessment center drawable, and opens the center page.
        ParentHomeActivity home = parentHome("center@example.com", "center123");
        View border = home.findViewById(R.id.whatsNewBorder);
        assertTrue(AppRun.await(border::isClickable));
        assertEquals(R.drawable.homepage_assessment_center,
                shadowOf(((android.widget.ImageView) border).getDrawable()).getCreatedFromResId());
        border.performClick();
        assertEquals("/assessment/center", Screens.page(Screens.content(home)));

        // A second login with a preview account: the same border opens a popup instead, and home
        // stays the content.
        ParentHomeActivity preview = parentHome("preview@example.com", "preview123");
        View previewBorder = preview.findViewById(R.id.whatsNewBorder);
        assertTrue(AppRun.await(previewBorder::isClickable));
        previewBorder.performClick();
        assertEquals("/assessment/popup", Screens.page(Screens.popup(preview)));
        assertTrue(Screens.content(preview) instanceof ParentHomeFragment);
    }

    @Test
    public void communityLinksOpenInTheAppOutsideItOrTheComingSoonPopup() throws Exception {
        ParentHomeActivity home = parentHome("parent@example.com", "parent123");
        home.findViewById(R.id.communityButton).performClick();
        // Only the call matters here, ahead of the lookups of the community buttons; its result is
        // not used.
        Screens.content(home);

        // Facebook leaves the app as an ACTION_VIEW intent, Instagram only shows the coming soon
        // popup, and forums load inside the app's content.
        home.findViewById(R.id.facebookButton).performClick();
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.facebook.com/", outside.getDataString());

        home.findViewById(R.id.instagramButton).performClick();
        assertEquals(home.getString(R.string.popupComingSoon), Screens.page(Screens.popup(home)));

        home.findViewById(R.id.forumsButton).performClick();
        assertEquals("/html5/parents/community/forums", Screens.page(Screens.content(home)));
    }

    @Test
    public void howToVideosPlayTheirCdnVideoInTheVideoPlayer() throws Exception {
        ParentHomeActivity home = parentHome("parent@example.com", "parent123");
        home.findViewById(R.id.howToVideosButton).performClick();
        Screens.content(home);

        // The tile starts VideoPlayerActivity with a CDN URL, built from the stub server's base
        // URL, in the videoURL extra. Building the player from that same intent then checks that
        // its VideoView was given the identical path.
        home.findViewById(R.id.teachersTalkAboutButton).performClick();
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.url() + "/cdn/videos/teachers_talk.mp4", video.getStringExtra("videoURL"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        android.widget.VideoView view = player.findViewById(R.id.videoPlayer);
        assertEquals(server.url() + "/cdn/videos/teachers_talk.mp4", shadowOf(view).getVideoPath());

        // This second tile is checked only through the extra, without building a player.
        home.findViewById(R.id.gettingStartedButton).performClick();
        assertEquals(server.url() + "/cdn/videos/getting_started.mp4",
                shadowOf(home).getNextStartedActivity().getStringExtra("videoURL"));
    }

    @Test
    public void limitedParentHomeShowsItsPopupsAndOpensTheLessons() throws Exception {
        // The intent this login returns is not used; the activity is built from the limited parent
        // intent instead.
        AppRun.login("demo@example.com", "demo123");
        ParentHomeActivity home = Robolectric.buildActivity(ParentHomeActivity.class,
                NavigationHelper.getLimitedParentIntent()).setup().get();
        assertTrue(Screens.content(home) instanceof LimitedParentFragment);

        // Learning path and classroom only show their limited parent popups. Lessons starts
        // another activity, which is built here as AboutMeActivity to check that it opens on the
        // activities page.
        home.findViewById(R.id.learningpath).performClick();
        assertNotNull(Screens.shown(home, PopupLimitedParentLearningPath.class));
        home.findViewById(R.id.classroom).performClick();
        assertNotNull(Screens.shown(home, PopupLimitedParentClassroom.class));

        home.findViewById(R.id.lessons).performClick();
        Intent lessons = shadowOf(home).getNextStartedActivity();
        AboutMeActivity aboutMe = Robolectric.buildActivity(AboutMeActivity.class, lessons).setup().get();
        assertEquals(home.getString(R.string.activities), Screens.page(Screens.content(aboutMe)));
    }
}
