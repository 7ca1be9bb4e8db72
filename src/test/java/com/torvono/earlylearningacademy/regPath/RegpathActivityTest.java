/*
 * Checks the sign-up screen: RegpathActivity loads the survey page, shows four step images, lights
 * them as the page reports its progress, and sends the new parent home when the page says
 * registration is complete. Each test runs as a fresh process, both before and after. The last
 * survey step is posted to the server before the page's completion call, as the survey page would
 * post it.
 */
package com.torvono.earlylearningacademy.regPath;

import static com.torvono.earlylearningacademy.popups.Screens.loaded;
import static com.torvono.earlylearningacademy.popups.Screens.started;
import static com.torvono.earlylearningacademy.popups.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.Screens;
import com.torvono.earlylearningacademy.web.WebInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class RegpathActivityTest {

    /**
     * One method serves as both setup and teardown, so each test starts and leaves with a fresh
     * process.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        AppRun.asNewProcess();
    }

    @Test
    public void surveyLightsItsStepsAndRegistrationCompleteGoesHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("signup@example.com", "signup123");
            RegpathActivity regpath = Robolectric.buildActivity(RegpathActivity.class).setup().get();
            WebView web = webView(regpath);
            assertTrue(loaded(web).startsWith(server.url() + regpath.getString(R.string.regpathSurvey)));
            // The step images are the children of the first view in the menu container.
            ViewGroup steps = (ViewGroup) ((ViewGroup) regpath.findViewById(R.id.menuContainer)).getChildAt(0);
            assertEquals(4, steps.getChildCount());

            WebInterface page = (WebInterface) shadowOf(web).getJavascriptInterface("Android");
            // Step 2 of 4: step 1 shows done, step 2 on, steps 3 and 4 off.
            page.progressRegPath(2);
            assertSteps(steps, R.drawable.regpath_step1_done, R.drawable.regpath_step2_on,
                    R.drawable.regpath_step3_off, R.drawable.regpath_step4_off);
            // There is no step 5, so the images stay as they were.
            page.progressRegPath(5);
            assertSteps(steps, R.drawable.regpath_step1_done, R.drawable.regpath_step2_on,
                    R.drawable.regpath_step3_off, R.drawable.regpath_step4_off);

            // the survey's last step, as its page posts it; the new parent is then routed home
            postLastStep(server.url() + regpath.getString(R.string.regpathSurvey), "p9");
            page.registrationComplete("");
            started(regpath, ParentHomeActivity.class);
        } finally {
            server.stop();
        }
    }

    /**
     * Posts the form fields userid and step=4 to the survey page and fails unless the server
     * answers 200.
     */
    private static void postLastStep(String page, String userId) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("userid=" + userId + "&step=4").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    /**
     * Compares each image's source resource with the expected drawable in order, checking only as
     * many images as drawables are given.
     */
    private static void assertSteps(ViewGroup steps, int... drawables) {
        for (int i = 0; i < drawables.length; i++) {
            assertEquals("step " + (i + 1), drawables[i],
                    shadowOf(((ImageView) steps.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }
}
