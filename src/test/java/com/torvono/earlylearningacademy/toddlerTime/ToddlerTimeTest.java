/*
 * Checks the toddler time screen against the stub server with the parent logged in. A long press
 * on the songs section plays its roll-over audio, and a click replaces the content with a web page
 * that loads the songs address. Back then returns to the section menu, with "toddler" recorded as
 * the last area.
 */
package com.torvono.earlylearningacademy.toddlerTime;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ToddlerTimeTest {

    @Test
    public void sectionSaysItsNameAndOpensItsPage() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ToddlerTimeActivity toddler = Robolectric.buildActivity(ToddlerTimeActivity.class).setup().get();
            // Sounds are looked up by the content fragment's tag, which is taken here before the
            // click replaces the fragment.
            String menu = content(toddler).getTag();

            toddler.findViewById(R.id.songsButton).performLongClick();
            ABCSoundPlayer name = MediaController.getInstance().getSound(menu,
                    toddler.getString(R.string.toddlerTimeSongsRollOverAudioURL));
            assertTrue(AppRun.await(name::isPlaying));

            toddler.findViewById(R.id.songsButton).performClick();
            assertTrue(AppRun.await(() -> content(toddler) instanceof WebFragment));
            WebView web = MapScreens.find(content(toddler).getView(), WebView.class, null);
            // The page loads only after its fragment appears, so the test waits for a load before
            // it checks the address prefix.
            assertTrue(AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null));
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                    .startsWith(server.url() + "/html5/abc/toddler_time/songs"));

            toddler.onBackPressed();
            assertTrue(AppRun.await(() -> content(toddler) instanceof ToddlerTimeFragment));
            assertEquals("toddler", com.torvono.earlylearningacademy.controller.ABCActivityController.getCurrentActivityLastArea());
        } finally {
            MapScreens.stop(server);
        }
    }
}
