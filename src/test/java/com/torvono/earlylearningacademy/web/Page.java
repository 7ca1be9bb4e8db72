package com.torvono.earlylearningacademy.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.APIController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Does the host's part for tests of web pages: opens a page screen, finds its WebView and bridge, draws frames. */
public final class Page {

    private Page() {
    }

    /** The intent the app builds to show a site page inside the shell. */
    public static Intent shell(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), ShellWebActivity.class).putExtra("url", path);
    }

    /** Builds the screen and waits until its (first) WebView has loaded a page. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.await(() -> webView(screen.getWindow().getDecorView()) != null
                && shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl() != null);
        return screen;
    }

    public static WebView webView(Activity screen) {
        return webView(screen.getWindow().getDecorView());
    }

    /** The last WebView under the view, or null. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        WebView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) view).getChildAt(i));
                found = w != null ? w : found;
            }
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

    /**
     * Waits until the app has no API call in flight, so the next test's app (a new process, against a new server)
     * doesn't inherit one from the APIController singleton that would never be answered.
     */
    public static void settle() throws InterruptedException {
        AppRun.await(() -> !(Boolean) ReflectionHelpers.getField(APIController.getInstance(), "waitingForResponse"));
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
