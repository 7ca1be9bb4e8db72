/*
 * Runs the zoo screen against a stub server after logging in. Its home fragment plays the guide's
 * audio and drives the guide's mouth frames, and its map opens animal pages that play their
 * voices. A games page link can switch the content to the farm map. Each test starts the server
 * and stops it in finally, so a failed assertion does not leave it running. assertAnimal checks
 * the shown animal's name and waits for its voice, which is looked up by the fragment's tag and
 * audio URL.
 */
package com.torvono.earlylearningacademy.zoo;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static com.torvono.earlylearningacademy.MapScreens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sollabex.spaceport.SpaceportStartup;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ZooTest {

    @Test
    public void zooHomeTalksAndItsMapBrowsesAnimalsThatAnswerBack() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ActivityController<ZooActivity> shell = Robolectric.buildActivity(ZooActivity.class).setup();
            ZooActivity zoo = shell.get();
            Fragment home = content(zoo);
            // The guide's talk is keyed by the home fragment's tag and the zoo content audio URL
            // string.
            ABCSoundPlayer talk = MediaController.getInstance().getSound(home.getTag(),
                    zoo.getString(R.string.zooFragmentContentAudioURL));
            // The character preview must become INVISIBLE, and the talk must play while
            // zoo_guide's last mouth frame is 2.
            assertTrue(AppRun.await(() -> zoo.findViewById(R.id.characterPreview).getVisibility() == View.INVISIBLE));
            assertTrue(AppRun.await(() -> talk.isPlaying() && Integer.valueOf(2).equals(SpaceportStartup.lastMouthFrame)));
            assertEquals("zoo_guide", SpaceportStartup.lastMouthSpeaker);

            // the child goes to the device's home and back: the same screen's guide still moves
            shell.pause().stop();
            // Clearing the last frame makes the wait below prove that mouth updates resume after
            // restart, rather than passing on an old value.
            SpaceportStartup.lastMouthFrame = null;
            shell.restart().resume();
            assertTrue(AppRun.await(() -> SpaceportStartup.lastMouthFrame != null));

            zoo.findViewById(R.id.zooMapButton).performClick();
            assertTrue(AppRun.await(() -> content(zoo) instanceof ZooMapFragment));
            // item finds the map entry labelled Lion.
            item(zoo, "Lion").performClick();
            assertTrue(AppRun.await(() -> content(zoo) instanceof AnimalFragment));
            assertAnimal(zoo, "Lion", "/audio/zoo/lion.mp3");

            // the map's first item is the way back to the zoo, not an animal: browsing wraps past it
            zoo.findViewById(R.id.previousAnimalButton).performClick();
            assertAnimal(zoo, "Monkey", "/audio/zoo/monkey.mp3");
            // Back from the second animal shows the first one again, and back from that returns to
            // the map.
            zoo.onBackPressed();
            assertAnimal(zoo, "Lion", "/audio/zoo/lion.mp3");
            zoo.onBackPressed();
            assertTrue(AppRun.await(() -> content(zoo) instanceof ZooMapFragment));

            // back home, the guide (a new engine view, the old one went with the screen) talks again
            zoo.onBackPressed();
            assertTrue(AppRun.await(() -> content(zoo) instanceof ZooFragment && content(zoo).getView() != null));
            // The sound is looked up again under the new fragment's tag, because the earlier talk
            // belonged to the replaced home fragment.
            ABCSoundPlayer again = MediaController.getInstance().getSound(content(zoo).getTag(),
                    zoo.getString(R.string.zooFragmentContentAudioURL));
            assertTrue(AppRun.await(() -> again.isPlaying()
                    && zoo.findViewById(R.id.characterPreview).getVisibility() == View.INVISIBLE));
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void farmTourLinkOpensTheFarmMapWithItsOwnAnimals() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ZooActivity zoo = Robolectric.buildActivity(ZooActivity.class).setup().get();
            zoo.findViewById(R.id.gamesAndActivitiesButton).performClick();
            assertTrue(AppRun.await(() -> content(zoo) instanceof WebFragment));
            WebView web = MapScreens.find(content(zoo).getView(), WebView.class, null);
            // The farm tour link is followed through the web view's client directly, as the page
            // would follow it.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/html5/abc/farmtour");
            assertTrue(AppRun.await(() -> content(zoo) instanceof FarmMapFragment && content(zoo).getView() != null));

            item(zoo, "Sheep").performClick();
            assertTrue(AppRun.await(() -> content(zoo) instanceof AnimalFragment));
            assertAnimal(zoo, "Sheep", "/audio/farm/sheep.mp3");
            // Next from Sheep shows Horse, and Horse's voice plays.
            zoo.findViewById(R.id.nextAnimalButton).performClick();
            assertAnimal(zoo, "Horse", "/audio/farm/horse.mp3");
        } finally {
            MapScreens.stop(server);
        }
    }

    private static void assertAnimal(ZooActivity zoo, String name, String voice) throws InterruptedException {
        Fragment animal = content(zoo);
        assertEquals(name, ((TextView) zoo.findViewById(R.id.animalName)).getText().toString());
        ABCSoundPlayer sound = MediaController.getInstance().getSound(animal.getTag(), voice);
        // The voice URL is the failure message.
        assertTrue(voice, AppRun.await(() -> sound.isPlaying()));
    }
}
