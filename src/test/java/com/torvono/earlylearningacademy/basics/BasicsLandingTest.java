/*
 * Robolectric tests of BasicsActivity: its landing tiles, the topics screen, and how aofl deep
 * links choose a fragment. Before each test the server starts and a parent logs in and switches to
 * child c1; after it, the session is logged out and the server stopped. The public static helpers
 * can be reused elsewhere. open builds a BasicsActivity from an intent and waits for the expected
 * fragment. link takes the intent a screen last started and checks that the manifest resolves it
 * to BasicsActivity. sound and playing find clips by fragment tag, and page reads the address the
 * web view loaded.
 */
package com.torvono.earlylearningacademy.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class BasicsLandingTest {

    private StubServer server;

    @Before
    public void childLoggedIn() throws Exception {
        server = AppRun.startServer();
        childSession();
    }

    @After
    public void stop() {
        SessionController.getInstance().logout(null); // the next test starts as a new process
        server.stop();
    }

    @Test
    public void landingTilesOpenTheirScreensAndLongPressSaysTheirName() throws Exception {
        // An intent with no data opens the landing fragment.
        BasicsActivity landing = open(new Intent(), BasicsLandingFragment.class);
        int[] tiles = {R.id.iv_basics_generic_pos_a, R.id.iv_basics_generic_pos_b, R.id.iv_basics_generic_pos_c,
                R.id.iv_basics_generic_pos_d, R.id.iv_basics_generic_pos_e, R.id.iv_basics_generic_pos_f,
                R.id.iv_basics_generic_pos_g, R.id.iv_basics_generic_pos_h};
        Class<?>[] screens = {BasicsAlphabetFragment.class, BasicsEnglishSoundsFragment.class,
                BasicsFamiliesFragment.class, BasicsSightWordsFragment.class, BasicsTopicFragment.class,
                BasicsNumberFragment.class, BasicsShapesFragment.class, BasicsBookFragment.class};
        // Tiles and screens are paired by index: each click records an intent, which is resolved
        // and opened in a new BasicsActivity.
        for (int i = 0; i < tiles.length; i++) {
            landing.findViewById(tiles[i]).performClick();
            open(link(landing), screens[i]);
        }

        landing.findViewById(R.id.iv_basics_generic_pos_h).performLongClick();
        ABCSoundPlayer name = playing(landing.getCurrentFragment(), "/audio/basics/landing/books.mp3");
        // The clip is fetched from the server's /cdn path: "/audio/basics/landing/books.mp3" is
        // requested as server.url() + "/cdn/audio/basics/landing/books.mp3".
        assertEquals(DataSource.toDataSource(server.url() + "/cdn/audio/basics/landing/books.mp3"),
                shadowOf(name).getDataSource());
    }

    @Test
    public void topicsOpenTheirPagesAndScreens() throws Exception {
        BasicsActivity topics = open(aofl("BasicsTopicFragment"), BasicsTopicFragment.class);
        topics.findViewById(R.id.iv1).performClick();
        BasicsActivity bedroom = open(link(topics), WebFragment.class);
        assertEquals(server.url() + "/html5/efl/basics/topic_bedroom", page(bedroom));

        topics.findViewById(R.id.iv8).performClick();
        open(link(topics), BasicsNumberFragment.class);
        topics.findViewById(R.id.iv9).performClick();
        open(link(topics), BasicsShapesFragment.class);

        // the intro plays first; a long press waits for no other clip of the screen
        Fragment screen = topics.getCurrentFragment();
        // The topic screen's intro clip must be playing before the long presses are tried.
        playing(screen, topics.getString(R.string.basicsTopicIntrosRollOverAudioURL));
        topics.findViewById(R.id.iv7).performLongClick();
        // A long press while the intro plays does not start the music clip.
        assertFalse(sound(screen, R.string.basicsTopicMusicRollOverAudioURL).isPlaying());
        // This waits for the intro to end, but the result is not checked.
        AppRun.await(() -> !sound(screen, R.string.basicsTopicIntrosRollOverAudioURL).isPlaying());
        topics.findViewById(R.id.iv7).performLongClick();
        // Once the intro is over, the same long press starts the music clip.
        playing(screen, topics.getString(R.string.basicsTopicMusicRollOverAudioURL));
    }

    @Test
    public void aoflLinksFallBackOnFragmentNames() throws Exception {
        // A name with a trailing underscore still opens BasicsFamiliesFragment, and an unknown
        // name falls back to the landing fragment.
        open(aofl("BasicsFamiliesFragment_"), BasicsFamiliesFragment.class);
        open(aofl("NoSuchFragment"), BasicsLandingFragment.class);
    }

    /** Logs the parent in and switches to the first child, as the parent's home does. */
    public static void childSession() throws Exception {
        AppRun.login("parent@example.com", "parent123");
        boolean[] done = new boolean[1];
        SessionController.getInstance().switchToUser("c1", new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        // The test fails here if onSuccess is never called for the switch to c1.
        assertTrue(AppRun.await(() -> done[0]));
    }

    public static Intent aofl(String fragment) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("aofl://learning-app.example/basics/BasicsActivity#" + fragment));
    }

    /** The link the screen opened last, as Android resolves it from the manifest. */
    static Intent link(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // resolveActivity uses the manifest's intent filters, so this checks the link is declared
        // for BasicsActivity and not only built correctly.
        ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(BasicsActivity.class.getName(), target.activityInfo.name);
        return next;
    }

    public static BasicsActivity open(Intent intent, Class<?> screen) throws InterruptedException {
        BasicsActivity basics = Robolectric.buildActivity(BasicsActivity.class, intent).setup().get();
        // The screen's simple name is the failure message, so a timeout names the fragment that
        // never appeared.
        assertTrue(screen.getSimpleName(), AppRun.await(() -> screen.isInstance(basics.getCurrentFragment())));
        return basics;
    }

    static ABCSoundPlayer sound(Fragment screen, int name) {
        return MediaController.getInstance().getSound(screen.getTag(), screen.getString(name));
    }

    public static ABCSoundPlayer playing(Fragment screen, String sound) throws InterruptedException {
        ABCSoundPlayer[] p = new ABCSoundPlayer[1];
        // The assignment inside the lambda keeps the last player looked up, so the one found
        // playing can be returned.
        assertTrue(sound, AppRun.await(() ->
                (p[0] = MediaController.getInstance().getSound(screen.getTag(), sound)) != null && p[0].isPlaying()));
        return p[0];
    }

    /** The page the screen's web view loaded, without the size parameters the app adds. */
    public static String page(Activity activity) throws InterruptedException {
        WebView web = webView(activity.getWindow().getDecorView());
        assertTrue(AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // Everything from the first ? or & is cut off, so ".../topic_bedroom?a=1&b=2" becomes
        // ".../topic_bedroom".
        return shadowOf(web).getLastLoadedUrl().replaceFirst("[?&].*", "");
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if there is none,
     * in which case page's await throws.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
