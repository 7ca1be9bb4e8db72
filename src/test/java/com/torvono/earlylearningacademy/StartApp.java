/*
 * Drives the app's first screen under Robolectric against a local StubServer and reports what it
 * reaches. It builds IntroActivity and prints its visible texts. It then waits for the skip
 * control to appear, which is the sign that the server answered, clicks the skip hotspot, and
 * builds whatever activity the intro asked to start. Once that screen has been laid out, it prints
 * the screen and draws its decor view into a PNG under target, which the native graphics mode
 * makes a real picture. The finally block stops the server after an early return or a thrown error
 * too.
 */
package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command: runs the launcher against the server stand-in, presses skip, and prints and
 * photographs the screen reached. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            print(intro);
            // If skipVideo never turns visible, the run only prints the server URL and ends, and
            // the finally block still stops the server.
            if (!AppRun.await(() -> intro.findViewById(R.id.skipVideo).getVisibility() == View.VISIBLE)) {
                System.out.println("no init answer from " + server.url());
                return;
            }
            intro.findViewById(R.id.skipVideoHotspot).performClick();
            // Robolectric records the started intent without launching it, so the next screen is
            // built by hand from the intent's component class name, with the intent passed in as
            // its own.
            Intent next = shadowOf(intro).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            View root = screen.getWindow().getDecorView();
            // The decor view has width 0 until layout runs, and a zero-sized Bitmap.createBitmap
            // would throw, so this waits, though its result is not checked.
            AppRun.await(() -> root.getWidth() > 0);
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view returns before its children are visited, so nothing inside a hidden group
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof android.webkit.WebView) {
            System.out.println("  web page: " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
