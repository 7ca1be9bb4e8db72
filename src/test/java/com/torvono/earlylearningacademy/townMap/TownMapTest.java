/*
 * Tests the town map screen against the stub server: its header and background music, an item's
 * spoken name on long press and its screen on click, and the Parents and Kids signs that start the
 * two home screens. Reaching the parent home is checked for three kinds of user. The parent goes
 * straight in, a child must give the parent's password, and a library account gets a message
 * instead. Each test logs in, builds TownMapActivity, finds items by label through MapScreens and
 * stops the server in a finally block.
 */
package com.torvono.earlylearningacademy.townMap;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static com.torvono.earlylearningacademy.MapScreens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.zoo.ZooActivity;
import com.torvono.earlylearningacademy.zoo.ZooFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The map mechanism of GenericMapFragment, once for all the maps built on it, and the town's signs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class TownMapTest {

    @Test
    public void townMapItemsSpeakAndOpenTheirScreensAndSignsOpenTheHomes() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            TownMapActivity town = Robolectric.buildActivity(TownMapActivity.class).setup().get();
            Fragment map = content(town);
            assertEquals("Town", ((TextView) map.getView().findViewById(R.id.tv_header)).getText().toString());
            // Map sounds are keyed by the map fragment's tag together with the audio path.
            ABCSoundPlayer music = MediaController.getInstance().getSound(map.getTag(), "/audio/town/town_bg.mp3");
            assertTrue(AppRun.await(music::isPlaying));

            View zooItem = item(town, "Zoo");
            zooItem.performLongClick();
            ABCSoundPlayer name = MediaController.getInstance().getSound(map.getTag(), "/audio/town/zoo.mp3");
            assertTrue(AppRun.await(name::isPlaying));

            zooItem.performClick();
            // Clicking an item starts an activity whose data is a link naming the activity and
            // fragment to show.
            Intent link = shadowOf(town).getNextStartedActivity();
            assertEquals("aofl://learning-app.example/zoo/ZooActivity#ZooFragment", link.getDataString());
            // MapScreens.start builds the activity from that link, so the test can check the
            // fragment it opens.
            ZooActivity zoo = MapScreens.start(link);
            assertTrue(AppRun.await(() -> content(zoo) instanceof ZooFragment));

            // each sign's home starts a task of its own, so back does not return to the map
            item(town, "Parents").performClick();
            Intent home = shadowOf(town).getNextStartedActivity();
            assertEquals(ParentHomeActivity.class.getName(), home.getComponent().getClassName());
            // Each home intent must carry FLAG_ACTIVITY_NEW_TASK, which is tested by masking the
            // flags.
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            item(town, "Kids").performClick();
            home = shadowOf(town).getNextStartedActivity();
            assertEquals(StudentHomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            // map data may name a header that the app has no text for: the map shows without one
            town.fragReplaceContentFragment(new UnnamedTown());
            // Waits for the replacement fragment and its view, since the replace does not take
            // effect at once.
            assertTrue(AppRun.await(() -> content(town) instanceof UnnamedTown && content(town).getView() != null));
            assertEquals("", ((TextView) content(town).getView().findViewById(R.id.tv_header)).getText().toString());
        } finally {
            MapScreens.stop(server);
        }
    }

    /** The town map, with data whose header names no string. */
    public static class UnnamedTown extends TownMapFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after super.onCreate to a name the app has no string for. The header is then
            // expected to show empty.
            mMapDTO.header = "no_such_header";
        }
    }

    @Test
    public void childReachesTheParentHomeOnlyWithTheParentPassword() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            // The listener overrides nothing, so the test waits for the switch by polling the
            // current user until it is c1.
            SessionController.getInstance().switchToUser("c1", new SessionController.Listener() { });
            assertTrue(AppRun.await(() -> "c1".equals(SessionController.getInstance().getCurrentUser().userId)));
            TownMapActivity town = Robolectric.buildActivity(TownMapActivity.class).setup().get();

            item(town, "Parents").performClick();
            assertTrue(AppRun.await(() -> town.getSupportFragmentManager()
                    .findFragmentByTag(PopupPassword.class.getName()) != null));
            PopupPassword popup = (PopupPassword) town.getSupportFragmentManager()
                    .findFragmentByTag(PopupPassword.class.getName());
            View form = popup.getView();
            ((EditText) form.findViewById(R.id.passwordEditText)).setText("wrong");
            form.findViewById(R.id.okButton).performClick();
            // A wrong password shows the error message and starts nothing.
            assertEquals(View.VISIBLE, form.findViewById(R.id.errorMessage).getVisibility());
            assertNull(shadowOf(town).getNextStartedActivity());

            ((EditText) form.findViewById(R.id.passwordEditText)).setText("parent123");
            form.findViewById(R.id.okButton).performClick();
            // peek leaves the intent in place, so the get that follows returns the same one.
            assertTrue(AppRun.await(() -> shadowOf(town).peekNextStartedActivity() != null));
            assertEquals(ParentHomeActivity.class.getName(), shadowOf(town).getNextStartedActivity().getComponent().getClassName());
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void libraryAccountIsToldTheParentHomeIsNotThere() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("library@example.com", "library123");
            TownMapActivity town = Robolectric.buildActivity(TownMapActivity.class).setup().get();
            item(town, "Parents").performClick();
            // The message popup counts only once its view exists.
            assertTrue(AppRun.await(() -> town.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof PopupMessage && f.getView() != null)));
            // No home is started for the library account.
            assertNull(shadowOf(town).getNextStartedActivity());
        } finally {
            MapScreens.stop(server);
        }
    }
}
