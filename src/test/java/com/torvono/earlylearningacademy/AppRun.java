package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.VolleySingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        asNewProcess();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // frames come with the clock, as a device's do, so a page that lays itself out again each frame can't spin
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Leaves the app's singletons as a new process has them: no session, no API from an earlier server's answer,
     * no call waiting on a stopped server.
     */
    public static void asNewProcess() {
        APIController api = APIController.getInstance();
        set(APIController.class, api, "prefs", new SharedPref(RuntimeEnvironment.getApplication()));
        // what the app stored stays, as on a device's disk; only what it holds in memory goes
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.torvono.earlylearningacademy.preferences", Context.MODE_PRIVATE);
        Map<String, ?> kept = new HashMap<>(stored.getAll());
        SessionController.getInstance().logout(null);
        SessionController.avatar = null;
        SharedPreferences.Editor restore = stored.edit();
        for (Map.Entry<String, ?> e : kept.entrySet()) {
            if (e.getValue() instanceof String) restore.putString(e.getKey(), (String) e.getValue());
            else if (e.getValue() instanceof Long) restore.putLong(e.getKey(), (Long) e.getValue());
            else if (e.getValue() instanceof Integer) restore.putInt(e.getKey(), (Integer) e.getValue());
            else if (e.getValue() instanceof Boolean) restore.putBoolean(e.getKey(), (Boolean) e.getValue());
        }
        restore.commit();
        set(APIController.class, api, "domains", null);
        api.setSystemAction(null);
        set(APIController.class, api, "waitingForResponse", false);
        ((List<?>) get(api, "requestQueue")).clear();
        // and a request queue of its own: what an earlier run's looper dropped would hold up its batches
        VolleySingleton.getInstance().getRequestQueue().stop();
        set(VolleySingleton.class, null, "instance", null);
        VolleySingleton.initialize(RuntimeEnvironment.getApplication(), 4096);
        set(NetworkStatusBroadcastReceiver.class, null, "receiver", null);
        Config.CONNECTION_MODE = -1;
        ABCActivityController.setCurrentActivityLastArea(null);
    }

    private static Object get(Object target, String field) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> type, Object target, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        pointAt(server.url());
        return server;
    }

    /** Starts the app, then logs in on LoginActivity as a user would; gives the intent of the screen it routes to. */
    public static Intent login(String email, String password) throws InterruptedException {
        Robolectric.buildActivity(IntroActivity.class).setup();
        await(() -> APIController.getInstance().isAPIset());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // the user's avatar has come, so it can't overtake one that the test asks for later: the last to come shows
        await(() -> SessionController.avatar != null || SessionController.getInstance().getCurrentUserAvatarURL() == null);
        return next[0];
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
