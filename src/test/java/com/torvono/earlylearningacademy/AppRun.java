package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torvono.earlylearningacademy.utils.Config;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Does the host's part for tests and the start command: points the app at a server and runs its main looper. */
public final class AppRun {

    private AppRun() {
    }

    /** Points the app at the given server through its QA sandbox setting, and gives every sound a length. */
    public static void pointAt(String url) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE)
                .edit().putString(Config.QA_SANDBOX, url).commit();
        Config.getInstance().updateSettingsFromSharedPreferences();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // frames come with the clock, as a device's do, so a page that lays itself out again each frame can't spin
        ShadowChoreographer.setPaused(true);
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        pointAt(server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
