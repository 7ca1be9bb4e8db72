/*
 * Robolectric tests of the About Me screen, run against a StubServer that is started before each
 * test and stopped after it, after Screens.logOut. The parent test switches to child c1, opens
 * About Me with a plain intent and visits each tile, comparing the page it loads with a string
 * resource and then going back. It also checks the hamster tile's long-press audio and the stats
 * and tickets screens. Those two screens arrive as new intents handed back to the same activity
 * controller. The library test opens About Me from its deep link and checks the library fragment,
 * its avatar, the login popup and the refusal to save.
 */
package com.torvono.earlylearningacademy.aboutMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.Screens;
import com.torvono.earlylearningacademy.login.LoginFragment;
import com.torvono.earlylearningacademy.popups.PopupMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class AboutMeTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stop() throws InterruptedException {
        // Logging out comes before the server stops, so the next test in the same process does not
        // start with this session.
        Screens.logOut();
        server.stop();
    }

    /**
     * Returns the first direct ImageView child of a button laid out as a group, or null if it has
     * none. A view that is not a ViewGroup throws ClassCastException, and a null result makes the
     * caller's await lambda throw.
     */
    private static ImageView image(View buttonWithText) {
        for (int i = 0; i < ((ViewGroup) buttonWithText).getChildCount(); i++) {
            if (((ViewGroup) buttonWithText).getChildAt(i) instanceof ImageView) {
                return (ImageView) ((ViewGroup) buttonWithText).getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aboutMeShowsTheChildAndOpensItsPagesStatsAndTickets() throws Exception {
        AppRun.login("parent@example.com", "parent123");
        Screens.switchTo("c1");
        ActivityController<AboutMeActivity> controller = Robolectric.buildActivity(AboutMeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutMeActivity.class)).setup();
        AboutMeActivity aboutMe = controller.get();
        Screens.content(aboutMe);
        assertEquals("Mia", ((TextView) aboutMe.findViewById(R.id.aboutMeAvatarName)).getText().toString());
        NetworkImageView avatar = aboutMe.findViewById(R.id.changeMyAvatarButton);
        // A NetworkImageView has no drawable until its image comes back from the server, so this
        // waits instead of reading it at once.
        assertTrue(AppRun.await(() -> avatar.getDrawable() != null));

        // Each row pairs a tile id with the string resource of the page that tile should load,
        // eight rows in all, checked in this order.
        int[][] pages = {{R.id.changeMyAvatarButton, R.string.avatarPicker}, {R.id.myRoomButton, R.string.room},
                {R.id.myLessonsButton, R.string.activities}, {R.id.myAquariumButton, R.string.aquarium},
                {R.id.myFilesButton, R.string.pictures}, {R.id.myHamsterButton, R.string.hamster},
                {R.id.myFavoritesButton, R.string.favorites_url}, {R.id.myPetParkButton, R.string.petPark}};
        for (int[] tile : pages) {
            aboutMe.findViewById(tile[0]).performClick();
            assertEquals(aboutMe.getString(tile[1]), Screens.page(Screens.content(aboutMe)));
            // Going back puts About Me's own content in place again before the next tile is
            // clicked.
            aboutMe.onBackPressed();
        }
        // The fragment is taken after the loop, so the long-press sound is looked up under the
        // About Me content that is showing again.
        Fragment again = Screens.content(aboutMe);
        aboutMe.findViewById(R.id.myHamsterButton).performLongClick();
        assertTrue(AppRun.await(() -> Screens.playing(again, R.string.aboutMeHamsterRollOverAudioURL)));

        aboutMe.findViewById(R.id.myStatsButton).performClick();
        // The click only records a started activity; newIntent delivers that intent to the same
        // activity, which must then show MyStatsFragment.
        controller.newIntent(shadowOf(aboutMe).getNextStartedActivity());
        assertTrue(Screens.content(aboutMe) instanceof MyStatsFragment);
        TextView today = aboutMe.findViewById(R.id.myStatsTicketsToday);
        // Today's count is filled in asynchronously, so it is awaited; the total is read directly
        // once today's text has appeared.
        assertTrue(AppRun.await(() -> "Tickets earned today: 27".equals(today.getText().toString())));
        assertEquals("Total tickets: 120", ((TextView) aboutMe.findViewById(R.id.myStatsTotalTickets)).getText().toString());
        aboutMe.onBackPressed();

        Screens.content(aboutMe);
        aboutMe.findViewById(R.id.myTicketsButton).performClick();
        controller.newIntent(shadowOf(aboutMe).getNextStartedActivity());
        assertTrue(Screens.content(aboutMe) instanceof MyTicketsFragment);
    }

    @Test
    public void libraryAboutMeOffersLoginRefusesSavingAndKeepsItsAvatar() throws Exception {
        AppRun.login("library@example.com", "library123");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.aboutme_library_url)));
        // A VIEW intent carrying the library URL makes the activity show AboutMeLibraryFragment
        // instead of the regular content.
        AboutMeActivity aboutMe = Robolectric.buildActivity(AboutMeActivity.class, link).setup().get();
        assertTrue(Screens.content(aboutMe) instanceof AboutMeLibraryFragment);
        assertTrue(AppRun.await(() -> image(aboutMe.findViewById(R.id.changeMyAvatarFrame)).getDrawable() != null));

        aboutMe.findViewById(R.id.myRoomButton).performClick();
        assertEquals(aboutMe.getString(R.string.room), Screens.page(Screens.content(aboutMe)));
        aboutMe.onBackPressed();
        Screens.content(aboutMe);
        // The avatar is awaited again after the trip to the Room page, which shows the library
        // fragment's avatar comes back with it.
        assertTrue(AppRun.await(() -> image(aboutMe.findViewById(R.id.changeMyAvatarFrame)).getDrawable() != null));

        aboutMe.findViewById(R.id.loginToMyAccountButton).performClick();
        assertTrue(Screens.popup(aboutMe) instanceof LoginFragment);
        // Saving is tried while the login popup is up. The expected answer is a PopupMessage whose
        // title view holds the library's not-available string.
        aboutMe.findViewById(R.id.saveMyProgressButton).performClick();
        PopupMessage notAvailable = Screens.shown(aboutMe, PopupMessage.class);
        assertNotNull(notAvailable);
        assertEquals(aboutMe.getString(R.string.library_action_not_available_title),
                ((TextView) notAvailable.getView().findViewById(R.id.title)).getText().toString());
    }
}
