package com.torvono.earlylearningacademy.popups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** What the tests of popups, offline mode, system messages, registration, library and learning path share. */
public final class Screens {

    private Screens() {
    }


    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The next screen this one started, once it has; it must be of this class. */
    public static Intent started(Activity from, Class<? extends Activity> to) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppRun.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(to.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    /** Makes a store app that opens this app's market page; gives that page's intent. */
    public static Intent registerStore(String label) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "com.example.store.Details";
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    /** The shown popup of this class on the screen, once it shows; null if none shows. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws InterruptedException {
        AppRun.await(() -> find(activity, type) != null);
        return find(activity, type);
    }

    /** Whether no popup of this class is on the screen, once it has gone. */
    public static boolean gone(FragmentActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        return AppRun.await(() -> find(activity, type) == null);
    }

    /** Runs the main looper for a fifth of a second. */
    public static void settle() throws InterruptedException {
        int[] steps = {0};
        AppRun.await(() -> ++steps[0] >= 20);
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static WebView webView(Activity activity) {
        return webView(activity.getWindow().getDecorView());
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of this view's text view (or button) with this id. */
    public static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The page a web view last loaded, once it has loaded one. */
    public static String loaded(WebView web) throws InterruptedException {
        AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }
}
