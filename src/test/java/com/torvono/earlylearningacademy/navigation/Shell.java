package com.torvono.earlylearningacademy.navigation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does a user's and the system's part on the shell screens for tests. */
public final class Shell {

    private Shell() {
    }

    /** Logs the parent in, switches the session to the child c1 (Mia) and opens the student home. */
    public static ActivityController<StudentHomeActivity> childHome() throws InterruptedException {
        AppRun.login("parent@example.com", "parent123");
        Bitmap parents = SessionController.avatar;
        boolean[] done = new boolean[1];
        SessionController.getInstance().switchToUser("c1", new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                done[0] = true;
            }
        });
        // and her avatar has come, so the screen shows hers, not the parent's
        assertTrue(AppRun.await(() -> done[0] && SessionController.avatar != parents));
        return Robolectric.buildActivity(StudentHomeActivity.class).setup();
    }

    /**
     * Ends a test as the user leaving would: lets the app's server call under way (and those queued
     * behind it) finish, then logs out, so that the next test, which shares the app's singletons,
     * neither waits behind a call that will never answer nor starts with this session.
     */
    public static void settle() throws ReflectiveOperationException, InterruptedException {
        Field waiting = APIController.class.getDeclaredField("waitingForResponse");
        waiting.setAccessible(true);
        AppRun.await(() -> {
            try {
                return !waiting.getBoolean(APIController.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        SessionController.getInstance().logout(null);
    }

    /** The next activity the screen starts, waited for. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }

    /** The activity class the system would start for this intent: its component, or the manifest's filters. */
    public static String target(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        Intent verified = NavigationHelper.getVerifiedIntent(RuntimeEnvironment.getApplication(), intent.getData());
        assertNotNull("no activity for " + intent.getData(), verified);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(verified, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        return info.name;
    }

    /** Starts the activity the intent names or resolves to, as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        Intent explicit = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), target(intent));
        return Robolectric.buildActivity((Class<A>) Class.forName(target(intent)), explicit).setup().get();
    }

    /** The fragment of this class once it is shown with its view, waited for. */
    public static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) throws InterruptedException {
        assertTrue(type.getSimpleName(), AppRun.await(() -> {
            F f = fragment(activity, type);
            return f != null && f.getView() != null;
        }));
        return fragment(activity, type);
    }

    /** The shown fragment of this class, or null. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            if (f != null && f.isAdded()) {
                F inner = fragment(f, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static <F extends Fragment> F fragment(Fragment parent, Class<F> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The first view of this class under root, or null. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root showing this text (a label's clickable parent if it has one). */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found instanceof TextView && !found.hasOnClickListeners() && group.hasOnClickListeners()
                            ? group : found;
                }
            }
        }
        return null;
    }

    /** Taps the menu's options button and then the option with this label. */
    public static void option(Activity activity, String label) {
        activity.findViewById(com.torvono.earlylearningacademy.R.id.menuOptions).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        withText(popup.getContentView(), label).performClick();
    }
}
