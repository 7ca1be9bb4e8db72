package com.torvono.earlylearningacademy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.web.WebFragment;

/** Reads what a shell screen shows, for the homes' tests. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper for a few frames (a pending layout holds back posted work until its frame). */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Ends a test's session as a user logging out would, once the answers still on their way have arrived: the
     * app's singletons outlive the test, and a session or an answer dropped with the test's looper would be
     * found by the next test.
     */
    public static void logOut() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        com.torvono.earlylearningacademy.controller.SessionController.getInstance().logout(null);
    }

    /** The fragment in the shell's content area, once the main looper has run. */
    public static Fragment content(FragmentActivity activity) {
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer);
    }

    /** The page a WebFragment opens (as the app gave it), or null for another fragment. */
    public static String page(Fragment fragment) {
        return fragment instanceof WebFragment ? fragment.getArguments().getString("initUrl") : null;
    }

    /** The fragment shown in the newest popup (GenericActivity.showPopup), or null. */
    public static Fragment popup(FragmentActivity activity) {
        settle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopupFragment && !f.getChildFragmentManager().getFragments().isEmpty()) {
                shown = f.getChildFragmentManager().getFragments().get(0);
            }
        }
        return shown;
    }

    /** The fragment of this class in the activity's manager, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Swipes the pager to this page and taps it. */
    public static void tapPage(ViewPager pager, int position) throws InterruptedException {
        pager.setCurrentItem(position, false);
        View[] page = new View[1];
        AppRun.await(() -> (page[0] = pageShown(pager)) != null);
        page[0].performClick();
    }

    private static View pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    /** Runs the main looper's clock on (sounds play out) until the condition holds, for a minute at most. */
    public static boolean played(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The logged-in family's user with this id becomes the current user, as the switch-user popup does it. */
    public static void switchTo(String userId) throws InterruptedException {
        com.torvono.earlylearningacademy.controller.SessionController session =
                com.torvono.earlylearningacademy.controller.SessionController.getInstance();
        session.switchToUser(userId, null);
        AppRun.await(() -> userId.equals(session.getCurrentUser().userId));
    }

    /** Whether the sound registered under the fragment's tag is playing (or starts once prepared). */
    public static boolean playing(Fragment fragment, int sound) {
        ABCSoundPlayer player = MediaController.getInstance().getSound(fragment.getTag(), fragment.getString(sound));
        return player != null && player.getState() == ABCSoundPlayer.STARTED;
    }
}
