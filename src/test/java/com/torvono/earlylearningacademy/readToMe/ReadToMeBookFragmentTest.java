/*
 * Checks that a storybook opened from a link on the books web page plays, pauses, seeks, survives
 * leaving and coming back, and reports its result. Before each test a child session is set and two
 * local broadcast receivers start collecting the result extra of each activity start and end
 * broadcast. Every test reaches a book through follow(), which builds a fresh BasicsActivity on
 * the books page and hands its WebViewClient a storybook URL with a cid. The controller it builds
 * is kept in shell, which the tests then use to pause, resume, stop or turn the screen. Checks
 * that depend on loading poll with AppRun.await.
 */
package com.torvono.earlylearningacademy.readToMe;

import static com.torvono.earlylearningacademy.basics.BasicsLandingTest.childSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.basics.BasicsActivity;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ReadToMeBookFragmentTest {

    private StubServer server;
    /**
     * Replaced by each call to follow(), so it always drives the most recently opened screen; keep
     * a copy before following another link.
     */
    private ActivityController<BasicsActivity> shell;
    /**
     * Result extras of start broadcasts, in the order they arrive; JUnit makes a new instance per
     * test, so each test begins with both lists empty.
     */
    private final List<String> started = new ArrayList<>();
    private final List<String> ended = new ArrayList<>();

    @Before
    public void childOnBooksPage() throws Exception {
        server = AppRun.startServer();
        childSession();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Registered before any book opens, so the start broadcast of the first book cannot be
        // missed.
        broadcasts.registerReceiver(keep(started), new IntentFilter(ABCActivityController.ACTION_START_ACTIVITY));
        broadcasts.registerReceiver(keep(ended), new IntentFilter(ABCActivityController.ACTION_END_ACTIVITY));
    }

    @After
    public void stop() {
        SessionController.getInstance().logout(null); // the next test starts as a new process
        server.stop();
    }

    @Test
    public void storybookLinkPlaysTheBookWithPlayPauseAndSeekAndEndsTheActivity() throws Exception {
        // The cid text "301,1" goes into the link as is; the end result below reports cid 301 and
        // groupid 1 from it.
        BasicsActivity basics = follow("301,1");
        ReadToMeBookFragment book = (ReadToMeBookFragment) basics.getCurrentFragment();
        VideoView video = book.getView().findViewById(R.id.videoView);
        SeekBar seek = book.getView().findViewById(R.id.seekBar);
        ToggleButton play = book.getView().findViewById(R.id.playButton);
        // Needs exactly one start broadcast, not just any, so a book that started twice would fail
        // here.
        assertTrue(AppRun.await(() -> seek.getVisibility() == View.VISIBLE && started.size() == 1));
        assertEquals(server.url() + "/cdn/storybooks/fox_and_grapes.wav", shadowOf(video).getVideoPath());
        NetworkImageView page = book.getView().findViewById(R.id.foregroundImage);
        // A non-null drawable is not enough; the width of 900 ties it to the decoded page image
        // from the server.
        assertTrue(AppRun.await(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == 900));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, basics.findViewById(R.id.loadingScreen).getVisibility());

        // Each click flips the toggle, pausing then resuming the same video.
        play.performClick();
        assertFalse(video.isPlaying());
        play.performClick();
        assertTrue(video.isPlaying());

        shadowOf(video).setDuration(2000); // the host's media: every source lasts 2 s
        // The bar's maximum follows the video's duration, here 2000 ms.
        assertTrue(AppRun.await(() -> seek.getMax() == 2000));
        // A drag to the middle of the bar; the next two checks prove that moving the bar seeks the
        // video to the same position.
        drag(seek, seek.getWidth() / 2);
        assertTrue(seek.getProgress() > 0);
        assertEquals(seek.getProgress(), video.getCurrentPosition());

        // The completion listener is called by hand, since the video never plays to its end here.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(AppRun.await(() -> ended.size() == 1));
        // The end result travels as a JSON string.
        JsonObject result = JsonParser.parseString(ended.get(0)).getAsJsonObject();
        assertEquals(301, result.get("cid").getAsInt());
        assertEquals(1, result.get("groupid").getAsInt());
        assertEquals(125, result.get("total").getAsInt()); // the child had 120 tickets
    }

    @Test
    public void sliderTakesTheOldLayoutKeysWhereTheNewAreMissing() throws Exception {
        // book 301 gives slider_top/left, bar width 32 (drawn 370) and a thumb taller than the bar
        SeekBar old = slider(follow("301"));
        // The width is polled because the layout arrives after the fragment is shown; the other
        // values are set at the same time.
        assertTrue(AppRun.await(() -> old.getLayoutParams().width == 370));
        assertEquals(40, old.getLayoutParams().height);
        assertEquals(130, ((FrameLayout.LayoutParams) old.getLayoutParams()).leftMargin);
        assertEquals(580, ((FrameLayout.LayoutParams) old.getLayoutParams()).topMargin);

        // Book 302 gives the new layout keys, so none of the old values above should show through.
        SeekBar current = slider(follow("302"));
        assertTrue(AppRun.await(() -> current.getLayoutParams().width == 600));
        assertEquals(60, current.getLayoutParams().height);
        assertEquals(150, ((FrameLayout.LayoutParams) current.getLayoutParams()).leftMargin);
        assertEquals(60, ((FrameLayout.LayoutParams) current.getLayoutParams()).topMargin);
    }

    @Test
    public void unknownBookHidesTheLoaderAndStartsNothing() throws Exception {
        // The server knows no book 999.
        BasicsActivity basics = follow("999");
        ReadToMeBookFragment book = (ReadToMeBookFragment) basics.getCurrentFragment();
        assertTrue(AppRun.await(() -> basics.findViewById(R.id.loadingScreen).getVisibility() == View.GONE));
        assertNull(shadowOf((VideoView) book.getView().findViewById(R.id.videoView)).getVideoPath());
        assertEquals(View.INVISIBLE, book.getView().findViewById(R.id.seekBar).getVisibility());
        // The result is ignored: this only gives a late start broadcast time to arrive before
        // checking that none came.
        AppRun.await(() -> !started.isEmpty());
        assertTrue(started.isEmpty());
    }

    @Test
    public void comingBackToTheBookPlaysOnFromTheSamePlaceUnlessTheChildPaused() throws Exception {
        BasicsActivity basics = follow("301");
        ReadToMeBookFragment book = (ReadToMeBookFragment) basics.getCurrentFragment();
        VideoView video = book.getView().findViewById(R.id.videoView);
        assertTrue(AppRun.await(() -> started.size() == 1));
        shadowOf(video).setDuration(2000);
        // The place to come back to, 800 ms into the book.
        video.seekTo(800);

        shell.pause();
        assertFalse(video.isPlaying());
        video.seekTo(0); // the host drops the video's surface while the book is away
        shell.resume();
        // Playing again at 800 after the position was reset to 0 shows the fragment saved the
        // position when it paused, not when it resumed.
        assertTrue(video.isPlaying());
        assertEquals(800, video.getCurrentPosition());

        ((ToggleButton) book.getView().findViewById(R.id.playButton)).performClick();
        // Once the child has paused, leaving and returning leaves the book paused.
        shell.pause().resume();
        assertFalse(video.isPlaying());
    }

    @Test
    public void bookTurnsAndPlaysOnAfterAnotherBookInAnotherScreen() throws Exception {
        follow("301");
        assertTrue(AppRun.await(() -> started.size() == 1));
        // A copy of the current configuration with only the orientation turned.
        Configuration turned = new Configuration(shell.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        shell.configurationChange(turned).visible(); // the system makes the book again, from its arguments
        // The book fragment has to exist again after the change.
        assertTrue(AppRun.await(() -> shell.get().getCurrentFragment() != null));

        // a book's link opens a second book in a new screen; back from it, the first book plays on
        VideoView video = follow("301").getCurrentFragment().getView().findViewById(R.id.videoView);
        // The second follow() builds a new screen, so its book is the second start.
        assertTrue(AppRun.await(() -> video.isPlaying() && started.size() == 2));
        // follow() below overwrites shell, so the first screen's controller is kept here.
        ActivityController<BasicsActivity> first = shell;
        // Pause the first, start the second, then stop the first: the order the system uses when
        // one screen opens another.
        first.pause();
        follow("302");
        first.stop();
        assertTrue(AppRun.await(() -> started.size() == 3));
        // Back from the second screen: it pauses, the first restarts and resumes, then the second
        // is destroyed.
        shell.pause();
        first.restart().resume();
        shell.stop().destroy();
        // The video of the first screen, found before the second book opened, plays again.
        assertTrue(video.isPlaying());
    }

    @Test
    public void bookLeftBeforeItsImagesComeThenReadAgainFromTheCacheSizesItsPlayButton() throws Exception {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        String cdn = server.url() + "/cdn/storybooks/";
        AtomicInteger pending = new AtomicInteger(); // the book's images asked for and not answered yet
        // Counts only requests under the storybooks path, queued up and finished down, so other
        // traffic cannot hold the count above zero.
        RequestQueue.RequestEventListener images = (request, event) -> {
            if (!request.getUrl().startsWith(cdn)) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        };
        queue.addRequestEventListener(images);

        BasicsActivity basics = follow("302");
        VideoView video = basics.getCurrentFragment().getView().findViewById(R.id.videoView);
        // A video path means the book's layout has been read and its image requests queued.
        assertTrue(AppRun.await(() -> shadowOf(video).getVideoPath() != null)); // the layout is in, the images asked for
        // Leaving before the images arrive is the case under test.
        basics.onBackPressed();
        // Waits for every image request to finish so their responses are in the cache.
        assertTrue(AppRun.await(() -> pending.get() == 0));
        // Removed so the second reading's requests do not change the count.
        queue.removeRequestEventListener(images);

        // the device keeps the images, so the book read again gets them from its cache, in the order asked: the page first
        for (String image : new String[] {"frame.png", "play.png", "pause.png"}) {
            Cache.Entry kept = queue.getCache().get(cdn + image);
            // With both expiry times at Long.MAX_VALUE Volley treats the entries as fresh and
            // serves them without asking the server again.
            kept.ttl = kept.softTtl = Long.MAX_VALUE;
            queue.getCache().put(cdn + image, kept);
        }
        // The second book, 301, uses the same three images, now all from the cache.
        ToggleButton play = follow("301").getCurrentFragment().getView().findViewById(R.id.playButton);
        // The play button takes its size of 80 by 80 and its place at 30, 550 from the book's
        // layout once the cached images arrive.
        assertTrue(AppRun.await(() -> play.getLayoutParams().width == 80 && play.getLayoutParams().height == 80));
        assertEquals(30, ((FrameLayout.LayoutParams) play.getLayoutParams()).leftMargin);
        assertEquals(550, ((FrameLayout.LayoutParams) play.getLayoutParams()).topMargin);
    }

    /** On the books page, the page's link to the storybook with this cid. */
    private BasicsActivity follow(String cid) throws Exception {
        // A deep link that opens BasicsActivity on the books page in a WebFragment; setup() takes
        // the activity through create, start, resume and visible.
        shell = Robolectric.buildActivity(BasicsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "aofl://learning-app.example/basics/BasicsActivity?url=/html5/efl/basics/book_fables#WebFragment")))
                .setup();
        BasicsActivity basics = shell.get();
        assertTrue(AppRun.await(() -> basics.getCurrentFragment() instanceof WebFragment));
        WebView web = findWeb(basics.getCurrentFragment().getView());
        // Calling the WebViewClient directly is what a tap on the page's link would do.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/html5/storybooks/book?cid=" + cid);
        assertTrue(AppRun.await(() -> basics.getCurrentFragment() instanceof ReadToMeBookFragment));
        return basics;
    }

    private static SeekBar slider(BasicsActivity basics) {
        return basics.getCurrentFragment().getView().findViewById(R.id.seekBar);
    }

    /**
     * Depth first, in child order; returns the first WebView found, or null when the tree has
     * none.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's finger: down, along and up at x on the bar. */
    private static void drag(SeekBar bar, int x) {
        // All three events share one down time t, with the move 50 ms and the lift 100 ms after
        // it.
        long t = SystemClock.uptimeMillis();
        // Touches run along the bar's vertical middle.
        float y = bar.getHeight() / 2f;
        // The finger goes down at x = 1 and lifts at x, so the bar's progress ends at the point
        // for x.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Each broadcast adds its result extra to the list; getStringExtra gives null when the extra
     * is absent, so a null entry still counts as one broadcast.
     */
    private static BroadcastReceiver keep(List<String> into) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.add(intent.getStringExtra(ABCActivityController.KEY_ACTIVITY_RESULT));
            }
        };
    }
}
