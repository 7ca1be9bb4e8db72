package com.torvono.earlylearningacademy;

import android.os.AsyncTask;

import com.torvono.earlylearningacademy.controller.APIController;

/**
 * For a test's end: the app's API calls go one at a time, so a response still on its way when the server stops
 * would leave every call of the next test (same JVM, same APIController) waiting behind it. Analytics tasks (which
 * may send the event log) run one at a time in the background; they are let finish too.
 */
public final class ApiIdle {

    private ApiIdle() {
    }

    public static void await() throws InterruptedException {
        AppRun.await(ApiIdle::idle);
        boolean[] done = new boolean[1];
        AsyncTask.execute(() -> done[0] = true);
        AppRun.await(() -> done[0]);
        AppRun.await(ApiIdle::idle);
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
