package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Finds what a user sees and starts what the system would start, for the screen tests. */
public final class MapScreens {

    private MapScreens() {
    }

    /**
     * Starts the server stand-in as AppRun does, and also forgets the API request an earlier test
     * left waiting for its answer (that answer went with the earlier test's looper), as a new
     * process would: otherwise every later request waits behind it.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = AppRun.startServer();
        apiField("waitingForResponse").set(APIController.getInstance(), false);
        ((List<?>) apiField("requestQueue").get(APIController.getInstance())).clear();
        return server;
    }

    /**
     * Lets the app's API requests get their answers, logs out and stops the server: no answer and
     * no token (the app would log in again with it at its next start) are left to a later test.
     */
    public static void stop(StubServer server) throws Exception {
        Field waiting = apiField("waitingForResponse");
        List<?> queue = (List<?>) apiField("requestQueue").get(APIController.getInstance());
        AppRun.await(() -> {
            try {
                return !waiting.getBoolean(APIController.getInstance()) && queue.isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        SessionController.getInstance().logout(null);
        server.stop();
    }

    private static Field apiField(String name) throws NoSuchFieldException {
        Field field = APIController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets this much time pass on the device, a frame at a time, so that animations play out. */
    public static void pass(int ms) {
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The fragment in the shell's content container. */
    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer);
    }

    /** The map item labelled with this text, under the content container. */
    public static View item(FragmentActivity activity, String label) {
        return find(content(activity).getView(), CustomNetworkImageViewWithText.class, label);
    }

    /** The first view of this type (with this label, for a labelled map item) under root, or null. */
    public static <T extends View> T find(View root, Class<T> type, String label) {
        if (type.isInstance(root) && (label == null || label.equals(((CustomNetworkImageViewWithText) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds and shows the activity the system picks for this intent (by its filter when implicit). */
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
