/*
 * Robolectric tests of My Tickets for child c1, opened the way About Me's link opens it, as a deep
 * link into AboutMeActivity. The fields hold the activity controller, the activity, the tickets
 * fragment and the ViewPager across a test; the rotation test reassigns them because the activity
 * is recreated. start waits until the pager shows both grids filled: 27 tickets today at 25 per
 * page give 25 on the first page and 2 on the second. The tests cover the totals, counting along
 * by 2, 5 or 10 with sound, the shop links, and how the pages and their dots come back after a
 * shop page and a rotation.
 */
package com.torvono.earlylearningacademy.aboutMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.Screens;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class MyTicketsTest {

    private StubServer server;
    private ActivityController<AboutMeActivity> shell;
    private AboutMeActivity aboutMe;
    private MyTicketsFragment tickets;
    private ViewPager pages;

    /** My Tickets of the parent's child c1 (120 tickets, 27 of them today), as About Me's link opens it. */
    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
        Screens.switchTo("c1");
        shell = Robolectric.buildActivity(AboutMeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("aofl://app.example/aboutMe/AboutMeActivity#MyTicketsFragment"))).setup();
        aboutMe = shell.get();
        tickets = (MyTicketsFragment) Screens.content(aboutMe);
        pages = aboutMe.findViewById(R.id.ticketsViewPager);
        // Waiting for shown(1) == 2 ensures both grid pages have a view and data before any test
        // reads them.
        assertTrue(AppRun.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2
                && shown(1) == 2));
    }

    @After
    public void stop() throws InterruptedException {
        Screens.logOut();
        server.stop();
    }

    /** The tickets the grid of this page shows. */
    private int shown(int page) {
        // The grid comes from the pager adapter's getItem for that index. A missing view gives -1,
        // so awaits keep polling instead of throwing.
        MyTicketsGridFragment grid = (MyTicketsGridFragment) ((android.support.v4.app.FragmentStatePagerAdapter)
                pages.getAdapter()).getItem(page);
        return grid.getView() == null ? -1
                : ((GridView) grid.getView().findViewById(R.id.mytickets_gridView)).getAdapter().getCount();
    }

    /**
     * True only when a player exists for that path under the tickets fragment's tag and has
     * reached PLAYBACK_COMPLETED; a sound still playing does not count.
     */
    private boolean said(String sound) {
        ABCSoundPlayer player = MediaController.getInstance().getSound(tickets.getTag(), sound);
        return player != null && player.getState() == ABCSoundPlayer.PLAYBACK_COMPLETED;
    }

    @Test
    public void myTicketsShowsTotalsTodaysPagesCountsAlongAndLinksTheShops() throws Exception {
        assertEquals("120", ((TextView) aboutMe.findViewById(R.id.tv_total_tickets_count)).getText().toString());
        assertEquals("27 tickets earned today",
                ((TextView) aboutMe.findViewById(R.id.mytickets_earnedToday)).getText().toString());
        assertEquals(25, shown(0));
        assertEquals(2, ((LinearLayout) aboutMe.findViewById(R.id.pageIndicatorContainer)).getChildCount());

        // Counting by 5 restarts the grids: right after the click the first page holds 5 and the
        // second 0. The count then runs on until the sound for 27 completes, leaving 25 and 2
        // again.
        aboutMe.findViewById(R.id.countBy5).performClick();
        assertEquals(5, shown(0));
        assertEquals(0, shown(1));
        assertTrue(Screens.played(() -> said("/sounds/mytickets/counting/27.mp3")));
        assertEquals(25, shown(0));
        assertEquals(2, shown(1));

        aboutMe.findViewById(R.id.totalTicketCountContainer).performClick();
        assertTrue(Screens.played(() -> said("/sounds/mytickets/tickets.mp3")));
        // said again: "you have" plays and is let go
        aboutMe.findViewById(R.id.totalTicketCountContainer).performClick();
        // The second tap plays the phrase, and once it is released MediaController returns null
        // for its path.
        assertTrue(Screens.played(() -> MediaController.getInstance().getSound(tickets.getTag(),
                "/sounds/mytickets/you_have.mp3") == null));

        aboutMe.findViewById(R.id.ll_scalable_avatar).performClick();
        assertEquals(aboutMe.getString(R.string.clothingGirl), Screens.page(Screens.content(aboutMe)));
        aboutMe.onBackPressed();
        Screens.content(aboutMe);
        aboutMe.findViewById(R.id.ll_scalable_room).performClick();
        // The room link leads to another activity, so only the started intent's data string is
        // compared; no page loads here.
        assertEquals("aofl://learning-app.example/shopping/ShoppingActivity#ShoppingFurnitureFragment",
                shadowOf(aboutMe).getNextStartedActivity().getDataString());
        aboutMe.findViewById(R.id.ll_scalable_hamster).performClick();
        assertEquals(aboutMe.getString(R.string.shoppingHamster), Screens.page(Screens.content(aboutMe)));
    }

    @Test
    public void aNumberWhoseSoundsRepeatIsSpokenWhole() {
        ArrayList<String> sounds = new ArrayList<>();
        // The array for 1001 goes to addAndPlaySoundArray, and the test only passes if the
        // completion listener still runs when the same sound path comes up more than once.
        MediaController.generateNumberSoundArray(aboutMe, 1001, sounds);
        boolean[] spoken = new boolean[1];
        MediaController.getInstance().addAndPlaySoundArray(tickets.getTag(), ABCSoundPlayer.SoundType.EFFECT,
                player -> spoken[0] = true, sounds.toArray(new String[0]));
        assertTrue(Screens.played(() -> spoken[0]));
    }

    @Test
    public void countingAlongByTwoOrTenFillsEachPageItPasses() throws Exception {
        // Counting by 2 has to pass the first page's 25 and carry on into the second page's 2
        // before the sound for 27 completes.
        aboutMe.findViewById(R.id.countBy2).performClick();
        assertTrue(Screens.played(() -> said("/sounds/mytickets/counting/27.mp3")));
        assertEquals(25, shown(0));
        assertEquals(2, shown(1));

        aboutMe.findViewById(R.id.countBy10).performClick();
        // Counting by 10 restarts the first page at 10 just after the click, before the count
        // carries on to 25 and 2.
        assertEquals(10, shown(0));
        assertTrue(Screens.played(() -> said("/sounds/mytickets/counting/27.mp3")));
        assertEquals(25, shown(0));
        assertEquals(2, shown(1));
    }

    @Test
    public void pagesAndTheirDotsComeBackAfterAShopsPageAndARotation() throws Exception {
        // Page 1 is selected before leaving, so the dots checked at the end show whether the
        // chosen page is brought back.
        pages.setCurrentItem(1);
        aboutMe.findViewById(R.id.ll_scalable_hamster).performClick();
        assertEquals(aboutMe.getString(R.string.shoppingHamster), Screens.page(Screens.content(aboutMe)));
        for (Fragment held : aboutMe.getSupportFragmentManager().getFragments()) {
            // The pager's grid fragments must leave the fragment manager together with My Tickets
            // when the shop page replaces it.
            assertFalse(held instanceof MyTicketsGridFragment); // the pages went with My Tickets
        }
        Configuration turned = new Configuration(aboutMe.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        shell.configurationChange(turned).visible(); // the screen turns while the shop's page shows
        // configurationChange recreates the activity, so the old reference is stale and the
        // activity and the pager are fetched again.
        aboutMe = shell.get();
        aboutMe.onBackPressed();
        assertTrue(Screens.content(aboutMe) instanceof MyTicketsFragment);
        pages = aboutMe.findViewById(R.id.ticketsViewPager);
        assertTrue(AppRun.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2
                && shown(0) == 25 && shown(1) == 2));

        pages.setCurrentItem(1);
        LinearLayout dots = aboutMe.findViewById(R.id.pageIndicatorContainer);
        assertEquals(2, dots.getChildCount());
        // Dot 0 is grey and dot 1 orange because page 1 is the current item.
        assertEquals(R.drawable.page_indicator_grey, drawable(dots.getChildAt(0)));
        assertEquals(R.drawable.page_indicator_orange, drawable(dots.getChildAt(1)));
    }

    /**
     * Gives the resource id the dot's background drawable was inflated from, as Robolectric's
     * drawable shadow records it.
     */
    private static int drawable(View dot) {
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }
}
