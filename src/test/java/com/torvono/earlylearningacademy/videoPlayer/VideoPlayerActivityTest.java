/*
 * Tests the video player the way a visitor's home page uses it. The page asks the bridge to show a
 * video, the home starts VideoPlayerActivity for a result, and when the player finishes, its
 * result is handed back so the home can tell the page the video's file name and how far it got in
 * percent. Setup opens the intro screen first so the API is set before the home builds, then finds
 * the home's WebView once its page has loaded. The test sets the video's duration and position
 * itself and plays Android's part in returning the result.
 */
package com.torvono.earlylearningacademy.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class VideoPlayerActivityTest {

    private StubServer server;
    private NonMemberActivity home;
    private WebView web;
    private String video;

    @Before
    public void visitorHome() throws Exception {
        server = AppRun.startServer();
        Robolectric.buildActivity(IntroActivity.class).setup();
        // The home needs the API, which the intro screen sets up; the test waits until it is set.
        assertTrue(AppRun.await(() -> APIController.getInstance().isAPIset()));
        home = Robolectric.buildActivity(NonMemberActivity.class).setup().get();
        web = find(home.getWindow().getDecorView());
        // Waits until the page has loaded and the WebView is attached to a window.
        assertTrue(AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null && web.getWindowToken() != null));
        video = server.url() + "/cdn/storybooks/fox_and_grapes.wav";
    }

    @After
    public void stop() {
        // Stops the stub server after each test.
        server.stop();
    }

    @Test
    public void pageVideoPlaysAndClosingTellsThePageItsNameAndProgress() throws Exception {
        ShadowActivity.IntentForResult asked = showVideo();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, asked.intent).setup().get();
        shadowOf(player).setIsTaskRoot(false); // it runs over the page that asked
        VideoView view = player.findViewById(R.id.videoPlayer);
        // The player plays the url passed in the intent, as the plain address, although the page
        // sent it encoded.
        assertEquals(video, shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());

        shadowOf(view).setDuration(2000); // the host's media: every source lasts 2 s
        view.seekTo(500); // the player's controls: a quarter in
        player.onBackPressed();
        assertTrue(player.isFinishing());

        closed(asked, player);
        // The callback gets the last path segment and the percentage reached: 500 of 2000 ms is
        // 25.
        assertEquals("javascript:onAndroidVideoClosed(\"fox_and_grapes.wav\", \"25\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoPlayedToItsEndClosesASecondLaterWithFullProgress() throws Exception {
        ShadowActivity.IntentForResult asked = showVideo();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, asked.intent).setup().get();
        VideoView view = player.findViewById(R.id.videoPlayer);
        shadowOf(view).setDuration(2000);
        // The position is at the end, 2000 of 2000 ms, so the progress reported is 100.
        view.seekTo(2000);
        // Completion is delivered by calling the player's listener directly, as the media would on
        // reaching the end.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        // Completion does not finish the player at once; finishing comes only later, as the looper
        // runs.
        assertFalse(player.isFinishing());
        assertTrue(AppRun.await(player::isFinishing));

        closed(asked, player);
        assertEquals("javascript:onAndroidVideoClosed(\"fox_and_grapes.wav\", \"100\")", shadowOf(web).getLastLoadedUrl());
    }

    /** The page asks, through its bridge, for the video to be shown. */
    private ShadowActivity.IntentForResult showVideo() throws Exception {
        WebInterface page = (WebInterface) shadowOf(web).getJavascriptInterface("Android");
        // The url parameter is URL-encoded, as the page sends it.
        page.showVideo("url=" + URLEncoder.encode(video, "UTF-8"));
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(VideoPlayerActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request code lets the home tell the player's result apart from others.
        assertEquals(NonMemberActivity.VIDEO_PLAYER, asked.requestCode);
        return asked;
    }

    /** Android hands the finished player's result to the page's activity. */
    private void closed(ShadowActivity.IntentForResult asked, VideoPlayerActivity player) {
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Delivers the player's result code and intent to the home, as Android would through
        // onActivityResult.
        shadowOf(home).receiveResult(asked.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    /**
     * Searches depth-first from the view and returns the first WebView it meets, or null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
