package com.torvono.earlylearningacademy;

import android.os.AsyncTask;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;

/**
 * A logged-in test's end, for the next test in the same JVM (same APIController and SessionController). The app's
 * API calls go one at a time, so a response still on its way when the server stops would leave every later call
 * waiting behind it; analytics tasks (which may send the event log) run in the background, and are let finish too.
 * Then the user logs out, or the kept token would make the next start a re-login against another server.
 */
public final class TestEnd {

    private TestEnd() {
    }

    public static void settleAndLogOut() throws InterruptedException {
        AppRun.await(TestEnd::idle);
        boolean[] done = new boolean[1];
        AsyncTask.execute(() -> done[0] = true);
        AppRun.await(() -> done[0]);
        AppRun.await(TestEnd::idle);
        SessionController.getInstance().logout(null);
    }

    private static boolean idle() {
        try {
            java.lang.reflect.Field waiting = APIController.class.getDeclaredField("waitingForResponse");
            waiting.setAccessible(true);
            return !waiting.getBoolean(APIController.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
