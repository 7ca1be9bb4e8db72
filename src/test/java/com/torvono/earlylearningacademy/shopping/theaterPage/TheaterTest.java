/*
 * Checks the theater movie player, ShoppingTheaterMoviePlayerActivity, opened from the theater
 * list or from an intent as a page would send it. openMovie() logs in, walks the plaza into the
 * theater, taps a movie in its grid and starts the activity the plaza asks for. The tests check
 * the video path asked of the server, the lyrics panel, the ticket machine drawer after the movie
 * ends, an unknown movie, and a full-screen start. MapScreens.pass moves time on by the given
 * milliseconds so slides and delays finish.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static com.torvono.earlylearningacademy.MapScreens.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;
import com.torvono.earlylearningacademy.ticketMachine.TicketMachineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class TheaterTest {

    @Test
    public void movieFromTheTheaterPlaysWithItsSlidingLyricsThenTheTicketMachineOpens() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            // A one-element array lets the receiver record that a start broadcast came.
            boolean[] started = new boolean[1];
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    started[0] = true;
                }
            }, new IntentFilter("actionStartActivity"));
            ShoppingTheaterMoviePlayerActivity player = openMovie(0);
            VideoView video = player.findViewById(R.id.videoPlayer);
            ShadowVideoView screen = shadowOf(video);
            assertTrue(AppRun.await(() -> screen.getVideoPath() != null));
            assertEquals(server.url() + "/cdn/videos/theater/alphabet_song.mp4", screen.getVideoPath());
            // The full lyrics appear as soon as the movie is loaded.
            assertTrue(text(player, R.id.fullLyricsDisplay).startsWith("Sing with me from A to G\n\nH and I"));

            // Prepared is called by hand after the duration is set; only then does the video play.
            screen.setDuration(20000);
            screen.getOnPreparedListener().onPrepared(null);
            assertTrue(video.isPlaying());
            // Moving forward puts the single-line lyric on the line that follows "Sing with me
            // from A to G".
            player.findViewById(R.id.videoControlForward).performClick();
            assertTrue(AppRun.await(() -> "H and I and J and K".equals(text(player, R.id.lyricSingleLineDisplay))));

            View lyrics = player.findViewById(R.id.lyricsContainer);
            // The lyrics panel has slid down from the top.
            assertTrue(AppRun.await(() -> lyrics.getTop() > 0));
            player.findViewById(R.id.closeButton).performClick();
            // Half a second is given for the panel to slide back up to the top.
            MapScreens.pass(500);
            assertEquals(0, lyrics.getTop());
            // The lyrics button hides the panel entirely.
            player.findViewById(R.id.lyricsButton).performClick();
            assertEquals(View.GONE, lyrics.getVisibility());

            // The start broadcast has to come before the end of the movie is simulated.
            assertTrue(AppRun.await(() -> started[0]));
            screen.getOnCompletionListener().onCompletion(null);
            View machine = player.findViewById(R.id.ticketMachineContainer);
            DrawerLayout drawer = player.findViewById(R.id.drawerLayout);
            assertTrue(AppRun.await(() -> player.getSupportFragmentManager()
                    .findFragmentById(R.id.ticketMachineContainer) instanceof TicketMachineFragment));
            // At most 60 frames of 16 ms, about a second, for the drawer to open.
            for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(machine); frame++) {
                drawer.computeScroll(); // a device's drawing pass moves the sliding drawer
                MapScreens.pass(16);
            }
            assertTrue(drawer.isDrawerOpen(machine));
            // The ticket machine shows the tickets earned by watching.
            assertTrue(text(player, R.id.ticketsEarned).startsWith("You just earned 5"));
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void f4vMovieWithoutLyricsPlaysAsMp4WithoutTheLyricsPanel() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            ShoppingTheaterMoviePlayerActivity player = openMovie(1);
            VideoView video = player.findViewById(R.id.videoPlayer);
            assertTrue(AppRun.await(() -> shadowOf(video).getVideoPath() != null));
            // The player asks for the .mp4 path.
            assertEquals(server.url() + "/cdn/videos/theater/counting_song.mp4", shadowOf(video).getVideoPath());
            // Without lyrics the panel is gone and its button is hidden.
            assertEquals(View.GONE, player.findViewById(R.id.lyricsContainer).getVisibility());
            assertEquals(View.INVISIBLE, player.findViewById(R.id.lyricsButton).getVisibility());
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void movieTheServerDoesNotKnowOnlyTakesTheLoadingScreenAway() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingTheaterMoviePlayerActivity.class);
            // A movie id the server does not know.
            intent.putExtra("movieId", "999");
            ShoppingTheaterMoviePlayerActivity player = MapScreens.start(intent);
            View loading = player.findViewById(R.id.loadingScreen); // made when first shown
            assertTrue(AppRun.await(() -> loading.getVisibility() == View.GONE));
            // No video path was ever set for the unknown movie.
            assertNull(shadowOf((VideoView) player.findViewById(R.id.videoPlayer)).getVideoPath());
        } finally {
            MapScreens.stop(server);
        }
    }

    @Test
    public void movieAPageAsksFullScreenFillsTheScreen() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingTheaterMoviePlayerActivity.class);
            intent.putExtra("url", "/videos/theater/alphabet_song.mp4"); // as a page's showVideo sends it
            intent.putExtra("movieId", "1");
            // The flag a page sets when it wants the movie full screen from the start.
            intent.putExtra("startFullScreen", true);
            ShoppingTheaterMoviePlayerActivity player = MapScreens.start(intent);
            View movie = content(player).getView();
            int width = player.getResources().getDisplayMetrics().widthPixels;
            // Polls in 100 ms steps for up to 2 seconds until the movie's width matches the
            // screen's width in pixels.
            for (int t = 0; t < 2000 && movie.getLayoutParams().width != width; t += 100) {
                MapScreens.pass(100); // the menu slides away
            }
            assertEquals(width, movie.getLayoutParams().width);
            // The height fills the screen as well.
            assertEquals(player.getResources().getDisplayMetrics().heightPixels, movie.getLayoutParams().height);
        } finally {
            MapScreens.stop(server);
        }
    }

    /** Logs in, walks the plaza into the theater and taps the movie at this place of its list. */
    private static ShoppingTheaterMoviePlayerActivity openMovie(int position) throws Exception {
        AppRun.login("parent@example.com", "parent123");
        ShoppingActivity plaza = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        item(plaza, "Theater").performClick();
        assertTrue(AppRun.await(() -> content(plaza) instanceof ShoppingTheaterFragment));
        // The first GridView found in the theater fragment's views is the movie list.
        GridView grid = MapScreens.find(content(plaza).getView(), GridView.class, null);
        // A click with no item view and id 0; only the position picks the movie.
        grid.performItemClick(null, position, 0);
        return MapScreens.start(shadowOf(plaza).getNextStartedActivity());
    }

    private static String text(ShoppingTheaterMoviePlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
