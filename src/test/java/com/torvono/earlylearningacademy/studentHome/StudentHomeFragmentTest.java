/*
 * Checks the child home screen on a first visit and on a later one, with the stub server running.
 * The first test resets the shared SpaceportView singleton and the static SpaceportStartup fields
 * that record the last mouth frame and speaker. It then waits for the intro to move the host's
 * mouth, clicks the leftmost Things To Do slide and the Zoo map label, and checks the intents they
 * start. The second test pauses the first visit mid-intro and shows that a new visit creates no
 * engine view and leaves the character visible. Each test calls Shell.settle and stops the server
 * in a finally block, so a failed assertion does not leave the server running.
 */
package com.torvono.earlylearningacademy.studentHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.navigation.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sollabex.spaceport.SpaceportStartup;
import sollabex.spaceport.SpaceportView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class StudentHomeFragmentTest {

    @Test
    public void firstVisitPlaysIntroThenMapAndThingsToDoOpenTheirSections() throws Exception {
        StubServer server = AppRun.startServer();
        // as in a new process: no engine view or mouth left by an earlier test's screen
        SpaceportView.destroyInstance();
        // These statics keep their values across tests in one process; clearing them means the
        // wait below can only pass on values this test produced.
        SpaceportStartup.lastMouthFrame = null;
        SpaceportStartup.lastRestartSpeaker = null;
        try {
            StudentHomeActivity home = Shell.childHome().get();
            StudentHomeFragment fragment = Shell.fragment(home, StudentHomeFragment.class);
            View character = fragment.getView().findViewWithTag("CHARACTER");
            // While the intro plays, the engine view is hosted directly in the fragment's root
            // view.
            assertTrue(SpaceportView.getInstance().getParent() == fragment.getView());
            // the host speaks: its mouth moves off the rest frame
            assertTrue(AppRun.await(() -> Integer.valueOf(2).equals(SpaceportStartup.lastMouthFrame)));
            assertEquals("host", SpaceportStartup.lastRestartSpeaker);
            // The static character view stays hidden while the engine draws the speaking host.
            assertEquals(View.INVISIBLE, character.getVisibility());

            ViewPager pager = Shell.find(fragment.getView(), ViewPager.class);
            assertTrue(AppRun.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0));
            assertEquals(3, pager.getAdapter().getCount());
            View first = pager.getChildAt(0);
            // A ViewPager's child order need not match its page order, so the child with the
            // smallest left edge is taken as the first page.
            for (int i = 1; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() < first.getLeft()) first = pager.getChildAt(i);
            }
            first.performClick();
            // The first slide's link targets the basics activity, naming the alphabet fragment in
            // the URI fragment.
            Intent thing = Shell.next(home);
            assertEquals("/basics/BasicsActivity", thing.getData().getPath());
            assertEquals("BasicsAlphabetFragment", thing.getData().getFragment());
            assertEquals("com.torvono.earlylearningacademy.basics.BasicsActivity", Shell.target(thing));

            // Map entries are located by their visible text.
            Shell.withText(fragment.getView(), "Zoo").performClick();
            assertEquals("com.torvono.earlylearningacademy.zoo.ZooActivity", Shell.target(Shell.next(home)));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void leavingStopsTheIntroAndALaterVisitShowsTheCharacterWithoutIt() throws Exception {
        StubServer server = AppRun.startServer();
        // Only the engine view is reset here, because this test checks visibility and the
        // singleton rather than the recorded mouth frame.
        SpaceportView.destroyInstance();
        try {
            ActivityController<StudentHomeActivity> first = Shell.childHome();
            View character = Shell.fragment(first.get(), StudentHomeFragment.class).getView().findViewWithTag("CHARACTER");
            assertTrue(AppRun.await(() -> character.getVisibility() == View.INVISIBLE));
            // Pausing mid-intro must stop it: the character comes back and the engine singleton is
            // destroyed instead of being kept.
            first.pause();
            assertEquals(View.VISIBLE, character.getVisibility());
            assertNull(SpaceportView.getInstance());
            first.stop();

            // The second visit is built with no intent, as a plain relaunch.
            StudentHomeActivity again = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            StudentHomeFragment fragment = Shell.fragment(again, StudentHomeFragment.class);
            // Waiting for the pager shows the fragment has finished loading before the test checks
            // that no intro started again.
            AppRun.await(() -> Shell.find(fragment.getView(), ViewPager.class) != null);
            // The intro is not replayed, so no engine view exists and the character stays visible.
            assertNull(SpaceportView.getInstance());
            assertEquals(View.VISIBLE, fragment.getView().findViewWithTag("CHARACTER").getVisibility());
        } finally {
            Shell.settle();
            server.stop();
        }
    }
}
