/*
 * Sets up the application and tracks whether the app is in the foreground or background. When the
 * app is created, it starts crash reporting, sizes the Volley cache from the device memory class,
 * reads version info and registers itself for activity lifecycle callbacks. Pause marks a pending
 * move to the background; a start or resume clears that mark, and a stop that finds it still set
 * flips the state to background. Registered listeners are notified on each transition. The static
 * helpers go through the stored instance, so they rely on onCreate having run first.
 */
package com.torvono.earlylearningacademy.generic;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalleRelApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static String TAG = CalleRelApplication.class.getSimpleName();
    public static final String ACTION_EXCEPTION = "actionException";
    public static final String KEY_EXCEPTION_MESSAGE = "keyExceptionMessage";
    public static final String KEY_IS_FATAL = "keyIsFatal";

    public static String platformName = "PLATFORM_ANDROID";
    public static String appVersion;
    public static int appVersionCode;

    private static CalleRelApplication instance;
    /**
     * Set only through setKeyboardVisible and hideKeyboard; it is not read back from the input
     * method service.
     */
    private static boolean keyboardVisible = false;
    /**
     * Tracks whether we are in the background or not.
     */
    private boolean isInBackground, isToBackground;
    /**
     * Lifecycle listeners that are thread safe.
     */
    private final List<BackgroundListener> mBackgroundListeners = new CopyOnWriteArrayList<>();


    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public static void setKeyboardVisible(boolean isKeyboardShown) {
        keyboardVisible = isKeyboardShown;
    }

    public interface BackgroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
        // The instance is stored before registering, so the static helpers can reach it from the
        // first activity callback on.
        registerActivityLifecycleCallbacks(instance);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();

        //Set cache size to 1/4th of total memory available
        int cacheSize = 1024 * memClass / 4;
        Logger.d(TAG, "Setting cache size to: " + cacheSize + " bytes.");

        VolleySingleton.initialize(getApplicationContext(), cacheSize);

        // Replaces the default platform name with the resource value.
        platformName = getString(R.string.platform_name);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            appVersionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, appVersion stays null and appVersionCode stays 0.
            Logger.d(TAG, "Error retreiving app version.", e);
        }
    }

    public static CalleRelApplication getInstance() {
        return instance;
    }

    /**
     * Broadcasts an exception locally so that listening activities can show it.
     * @param messageToDisplay - String to show.
     * @param isFatal - Whether the exception is fatal.
     */
    public static void handleException(String messageToDisplay, boolean isFatal) {
        //Broadcast to any activities listening for an exception.
        Intent intent = new Intent(ACTION_EXCEPTION);
        String stackTrace = Utils.getStackTrace();
        Logger.d(TAG, stackTrace);
        intent.putExtra(KEY_EXCEPTION_MESSAGE, messageToDisplay);
        intent.putExtra(KEY_IS_FATAL, isFatal);

        // Throws if called before onCreate has stored the instance. Receivers registered for
        // ACTION_EXCEPTION read the message and fatal flag from the extras.
        LocalBroadcastManager.getInstance(getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Restarts the application by launching the intro.
     * @param oContext Valid Context used to launch the intro.
     */
    public static void doRestart(Context oContext) {
        try {
            if(oContext != null) {
                NavigationHelper.launchIntro(oContext);
            } else {
                Logger.v(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ignored) {
            Logger.v(TAG, "Was not able to restart application");
        }
    }

    /**
     * Check if Screen Is Locked
     */
    public static boolean isScreenLocked(){
        boolean screenLocked = false;
        KeyguardManager myKM = (KeyguardManager) getInstance().getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The lock check asks the keyguard whether input is restricted.
        if( myKM.inKeyguardRestrictedInputMode() ) {
            screenLocked = true;
        }
        return screenLocked;
    }

    /**
     * Unlike getInstance, which returns null before onCreate, this throws IllegalStateException.
     */
    public static CalleRelApplication get() {
        if (instance == null) {
            throw new IllegalStateException("Background is not initialized - invoke at "
                    + "least once with parameterised init/get");
        }

        return instance;
    }

    public boolean isBackground() {
        return isInBackground;
    }

    /**
     * Add a {@link BackgroundListener} to be notified on background events.
     * @param listener BackgroundListener to add.
     */
    public void addBackgroundListener(BackgroundListener listener) {
        mBackgroundListeners.add(listener);
    }

    /**
     * Remove a {@link BackgroundListener}.
     * @param listener BackgroundListener to remove.
     */
    public void removeBackgroundListener(BackgroundListener listener) {
        mBackgroundListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Switching between activities runs A.onPause, then B.onStart, then A.onStop. Clearing the
        // mark here stops A's stop from being read as the whole app leaving.
        isToBackground = false;
        logBackgroundState("onActivityStarted", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isToBackground = false;
        // Listeners are told only on a real return from the background. The flag starts false, so
        // the first launch fires no foreground callback.
        if (isInBackground) {
            isInBackground = false;
            logBackgroundState("onActivityResumed", activity);
            for (BackgroundListener l : mBackgroundListeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Logger.e(TAG, "Listener threw exception!", exc);
                }
            }
            Logger.d(TAG, "listener onBecameForeground()");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This only marks a possible move to the background; a later start or resume cancels it.
        isToBackground = true;
        logBackgroundState("onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

        // The mark is still set only if no activity started after the last pause. For example,
        // pressing Home gives pause then stop, and the app goes to the background.
        if (isToBackground) {
            isInBackground = true;
            logBackgroundState("onActivityStopped", activity);
            // The analytics event is sent once per transition, before the listeners are called.
            trackToBackgroundEvent();
            for (BackgroundListener l : mBackgroundListeners) {
                try {
                    l.onBecameBackground();
                } catch (Exception exc) {
                    Logger.e(TAG, "Listener threw exception!", exc);
                }
            }
            Logger.d(TAG, "listener onBecameBackground()");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void logBackgroundState(String event, Activity activity) {
    }

    /**
     * Lets analytics know that the app is switching to the background.
     */
    private static void trackToBackgroundEvent() {
        // Builds a LEGACY STATE event whose name matches its single context entry.
        Event moveToBackgroundEvent =
                new Event(
                        "@appInBackground",
                        AnalyticsController.AnalyticsType.LEGACY,
                        Event.EventType.STATE
                );
        moveToBackgroundEvent.addContextData(
                "@appInBackground",
                "@appInBackground"
        );
        AnalyticsController.trackEvent(moveToBackgroundEvent);
    }

    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                INPUT_METHOD_SERVICE
        );
        // Hides the soft keyboard for the window that owns the view, then records it as hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        setKeyboardVisible(false);
    }
}
