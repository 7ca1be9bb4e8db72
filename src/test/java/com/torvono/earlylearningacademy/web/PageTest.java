package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Tests of web pages, as the parent logged in: does the host's part (opens a page screen, finds its WebView and
 * the bridge, draws frames) and the page's (it calls the bridge and its web client as a WebView's script would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public abstract class PageTest {

    /** The display parameters a page's address gets on this tablet. */
    public static final String DISPLAY = "contentWidth=900&contentHeight=650&contentScale=1.0&popupScale=1.0"
            + "&displayWidthDp=1040&displayHeightDp=650";

    protected StubServer server;
    protected String host;
    protected ShellWebActivity screen;
    protected WebView web;
    protected WebInterface page;

    @Before
    public void logIn() throws Exception {
        // a Volley queue of its own, as a new process has: an earlier test's looper may have dropped its answers
        server = AppRun.startServer();
        host = server.url();
        AppRun.login("parent@example.com", "parent123");
    }

    /**
     * Waits until the app has no API call in flight and logs out, so the next test's app (a new process against a
     * new server) inherits neither a call nor a token from the singletons.
     */
    @After
    public void stopServer() throws Exception {
        AppRun.await(() -> !(Boolean) ReflectionHelpers.getField(APIController.getInstance(), "waitingForResponse"));
        SessionController.getInstance().logout(null);
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(AppRun.await(condition));
    }

    /** The intent the app builds to show a site page inside the shell. */
    public static Intent shell(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), ShellWebActivity.class).putExtra("url", path);
    }

    /** Builds the screen, waits until its WebView has loaded a page and takes that page as the one under test. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppRun.await(() -> webView(controller.get()) != null && loaded(webView(controller.get())) != null);
        web = webView(controller.get());
        page = bridge(web);
        if (controller.get() instanceof ShellWebActivity) screen = (ShellWebActivity) controller.get();
        return controller;
    }

    /** Opens the site page at this path in the shell. */
    protected void openShell(String path) throws InterruptedException {
        open(ShellWebActivity.class, shell(path));
    }

    public static WebView webView(Activity screen) {
        return webView(screen.getWindow().getDecorView());
    }

    /** The last WebView under the view, or null. */
    public static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) view).getChildAt(i));
            found = w != null ? w : found;
        }
        return found;
    }

    /** The object the page reaches as window.Android. */
    public static WebInterface bridge(WebView web) {
        return (WebInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    public static WebClient client(WebView web) {
        return (WebClient) shadowOf(web).getWebViewClient();
    }

    public static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen the app started, which must be of this type. */
    public static Intent started(Activity screen, Class<?> type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent() != null ? next.getComponent().getClassName()
                : screen.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return next;
    }

    /** Waits for a shown fragment (a popup) of this type; null if none comes. */
    public static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        AppRun.await(() -> (found[0] = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.getView() != null).findFirst().orElse(null)) != null);
        return type.cast(found[0]);
    }

    /** Runs the clock for ms, drawing the screen each 16 ms frame as the device's display would. */
    public static void frames(Activity screen, int ms) {
        View root = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
        }
    }
}
