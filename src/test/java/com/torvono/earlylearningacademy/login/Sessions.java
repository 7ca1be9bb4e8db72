package com.torvono.earlylearningacademy.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;

import java.util.List;

/** What the login tests share: ending a test's session, and finding a screen's web view. */
final class Sessions {

    private Sessions() {
    }

    /**
     * Logs out, and drops the API call a stopped server will never answer (its callback went with the test's main
     * looper), so the next test's calls are not queued behind it forever, as in a new process.
     */
    static void end() throws ReflectiveOperationException {
        SessionController.getInstance().logout(null);
        java.lang.reflect.Field waiting = APIController.class.getDeclaredField("waitingForResponse");
        waiting.setAccessible(true);
        waiting.set(APIController.getInstance(), false);
        java.lang.reflect.Field queue = APIController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((List<?>) queue.get(APIController.getInstance())).clear();
    }

    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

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
