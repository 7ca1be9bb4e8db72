/*
 * Base activity that screens extend to share a lazily built loading overlay, popups for losing and
 * regaining the network, an error popup driven by a local "actionException" broadcast, back-key
 * routing through a fragment-supplied listener, and analytics lifecycle forwarding. onCreate may
 * abort and restart the application when a subclass demands a session that is not valid. Otherwise
 * it builds the exception receiver, which onResume registers together with the phone-state
 * receiver and the network observer, and onPause unregisters. Most popup and callback decisions go
 * through getCurrentFragment, which picks the last visible, added fragment that is not a
 * ticket-machine fragment.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.SwrveAnalytics;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.broadcastReceiver.PhoneStateReceiver;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupError;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupOffline;
import com.torvono.earlylearningacademy.popups.PopupOnline;
import com.torvono.earlylearningacademy.recording.RecordingFragment;
import com.torvono.earlylearningacademy.ticketMachine.BaseTicketMachine;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.gcm.ISwrvePushNotificationListener;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.List;

/**
 * Base Activity Class. This class shows the "no network connection" popup, the loading screen
 * and the error popups for exceptions broadcast by other classes.
 */
public abstract class GenericActivity
        extends FragmentActivity
        implements NetworkStatusBroadcastReceiver.NetworkStatusObserver {

    private static final String TAG = GenericActivity.class.getName();
    /**
     * Set by a fragment through setOnBackPressedListener and consulted first in onBackPressed. A
     * non-zero result lets the exit-popup or default back handling run.
     */
    private OnBackPressedListener onBackPressedListener;
    /**
     * Orientation recorded in onCreate or by setSpecifiedOrientation. onResume sends it to the
     * shared DisplayHelper again so the display dimensions match this activity.
     */
    private int mOrientation;
    /**
     * Horizontal centre, in pixels, for the loading widget. It is read only when the overlay is
     * inflated.
     */
    private int mLeftMargin;

    /**
     * Null until showLoadingScreen or setLoadingScreenBackgroundColor first needs it.
     * hideLoadingScreen tolerates the null.
     */
    private FrameLayout mLoadingScreen;
    /**
     * Set in onCreate when a required session is invalid. Subclasses can check it to skip their
     * own setup after super.onCreate has already called finish.
     */
    protected boolean stopActivityLoading;

    /**
     * Recreated on every onResume and unregistered in onPause, so each registration is paired with
     * one unregistration of the same instance.
     */
    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Built once in onCreate. It is registered with the application-wide LocalBroadcastManager
     * only while the activity is resumed.
     */
    private BroadcastReceiver exceptionReceiver;

    /**
     * Last popup opened by showPopup; hidePopup dismisses it and clears the field.
     */
    private PopupFragment popupFragment;

    /**
     * Inflates the overlay layout and stacks it over the existing content, filling the window.
     * Example: with mLeftMargin 400 and a widget measuring 120 px wide, the left margin becomes
     * 400 - 60 = 340, so the widget is centred at x = 400.
     */
    private void initLoadingScreen() {

        View genericView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.generic_activity, null);

        mLoadingScreen = (FrameLayout) genericView
                .findViewById(R.id.loadingScreen);

        FrameLayout loadingWidget = (FrameLayout) genericView
                .findViewById(R.id.loadingWidget);
        // measure(0, 0) passes UNSPECIFIED specs, so the widget reports its natural width before
        // any layout pass. The margin below depends on that width.
        loadingWidget.measure(0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingWidget.getLayoutParams();
        params.leftMargin = mLeftMargin - loadingWidget.getMeasuredWidth() / 2;
        loadingWidget.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView adds the overlay on top of whatever setContentView placed, rather than
        // replacing it.
        addContentView(
                genericView,
                layoutParams);
    }

    /**
     * Called by NetworkStatusBroadcastReceiver only while this activity is a registered observer,
     * which is between onResume and onPause.
     */
    @Override
    public void notifyConnectionChange(boolean isConnected) {
        Logger.d(TAG, "GenericActivity.notifyConnectionChange");
        FragmentManager fm = getSupportFragmentManager();
        // When Config.CONNECTION_MODE is ONLINE, losing the connection shows the offline popup, unless
        // it is already the current fragment.
        if (!isConnected && Config.CONNECTION_MODE == Config.ONLINE) {
            if (!(getCurrentFragment() instanceof PopupOffline)) {
                PopupOffline.newInstance().show(getSupportFragmentManager());
            }
        } else if (isConnected) {
            // In offline mode, regaining a connection offers PopupOnline. The tag lookup keeps a
            // second copy from stacking on the first.
            if (Config.CONNECTION_MODE == Config.OFFLINE) {
                if (fm.findFragmentByTag(PopupOnline.class.getName()) == null) {
                    PopupOnline.newInstance().show(getSupportFragmentManager(), PopupOnline.class.getName());
                }
            } else {
                // In online mode, a restored connection closes the offline popup, but only if it
                // is the current fragment.
                dismissOfflinePopup();
            }
        }
    }

    /**
     * A listener result of 0 means the fragment consumed the key. No listener, a visible
     * RecordingFragment or any non-zero result falls through to the checks below. While the
     * recording fragment is visible, the short-circuit stops before the listener is called at all.
     * A NonMemberActivity always shows the exit popup instead of going back.
     */
    @Override
    public void onBackPressed() {

        // Custom back pressed handler defined in fragments.
        if (onBackPressedListener == null || isRecordingFragmentVisible() || onBackPressedListener.onBackPressed() != 0)

            // If there are no more fragments on the stack then show the exit popup.
            if ((this.isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) || this instanceof NonMemberActivity)
                PopupExitApplication.newInstance().show(getSupportFragmentManager());
            else {
                // otherwise perform normal back press.
                super.onBackPressed();
            }
    }

    /**
     * super.onCreate still runs in the abort path because the framework requires it before finish.
     * The application is then restarted and this activity finishes without any further setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isSessionRequired() && !SessionController.isSessionValid()) {
            // Dropping the saved state stops the framework from re-creating fragments from the
            // previous instance.
            savedInstanceState = null;
            stopActivityLoading = true;
        }

        super.onCreate(savedInstanceState);

        // overridePendingTransition(0, 0) suppresses the transition animation. onPause and onStop
        // repeat it for leaving transitions.
        overridePendingTransition(0, 0);

        if (stopActivityLoading) {
            CalleRelApplication.doRestart(getApplicationContext());
            finish();
            return;
        }

        configureSwrve();

        // Saved so that onResume can reapply it to the singleton DisplayHelper after another
        // activity has changed it.
        mOrientation = getResources().getConfiguration().orientation;
        DisplayHelper.getInstance().setDisplayDimension(mOrientation);

        // Handles each exception broadcast by hiding the loading screen, then showing PopupError
        // with the message and the fatal flag, which defaults to false when absent. No popup is
        // added once the activity is finishing.
        exceptionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                hideLoadingScreen();
                String error = intent.getStringExtra("keyExceptionMessage");
                boolean isFatal = intent.getBooleanExtra("keyIsFatal", false);

                if (!isFinishing()) {
                    PopupError.newInstance(error, isFatal).show(getSupportFragmentManager(), null);
                }
            }
        };

        // The margin starts at 0 on every creation, and setLeftMargin can change it before the
        // overlay is built.
        mLeftMargin = 0;
    }

    @Override
    protected void onDestroy() {
        // Every SDK lifecycle call is guarded by the same isEnabled check as configureSwrve, so
        // the SDK only hears about lifecycles it was set up for.
        if (SwrveAnalytics.isEnabled()) {
            SwrveInstance.getInstance().onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (SwrveAnalytics.isEnabled()) {
            SwrveInstance.getInstance().onLowMemory();
        }
    }

    /**
     * Undoes each registration made in onResume, so the observer and both receivers act only while
     * this activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(0, 0);

        // Pauses Adobe Mobile lifecycle collection; onResume starts it again.
        com.adobe.mobile.Config.pauseCollectingLifecycleData();

        if (SwrveAnalytics.isEnabled()) {
            SwrveInstance.getInstance().onPause();
        }

        unregisterReceiver(phoneStateReceiver);
        PhoneStateReceiver.removePhoneStateListener();
        NetworkStatusBroadcastReceiver.removeObserver(this);

        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(exceptionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // DisplayHelper is shared, so its dimensions are reset to this activity's orientation each
        // time the activity comes forward.
        DisplayHelper.getInstance().setDisplayDimension(mOrientation);

        com.adobe.mobile.Config.collectLifecycleData();

        if (SwrveAnalytics.isEnabled()) {
            SwrveInstance.getInstance().onResume(this);
        }
        // A fresh receiver each time; onPause unregisters exactly this instance.
        phoneStateReceiver = new PhoneStateReceiver();
        this.registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));

        NetworkStatusBroadcastReceiver.addObserver(this);

        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(exceptionReceiver, new IntentFilter("actionException"));

        // The state is read directly because this observer was removed during the pause and missed
        // any change. The offline popup is then shown or dismissed to match the current state.
        if (isConnectionRequired()) {
            if (!NetworkStatusBroadcastReceiver.isNetworkConnected()) {
                if (!isFinishing() && !(getCurrentFragment() instanceof PopupOffline)) {
                    PopupOffline.newInstance().show(getSupportFragmentManager());
                }
            } else {
                dismissOfflinePopup();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        overridePendingTransition(0, 0);
    }

    /**
     * Override this method to return true in pages that need a valid session.
     * Without a valid session such a page is not loaded and the application restarts.
     *
     * @return true if a valid session is required, false otherwise.
     */
    public boolean isSessionRequired() {
        return false;
    }

    /**
     * By default connection is handled for required pages. Override this method
     * in required pages to return false if you want to handle connection
     * yourself.
     *
     * @return true if the connection is handled here, false if you handle it yourself.
     */
    public boolean isConnectionRequired() {
        return true;
    }

    public void exitApplication() {
        // finish() ends only this activity.
        finish();
    }

    /**
     * Builds the overlay on the first call; later calls only change its visibility.
     */
    public void showLoadingScreen() {

        if (mLoadingScreen == null)
            initLoadingScreen();

        mLoadingScreen.setVisibility(View.VISIBLE);
    }

    public void hideLoadingScreen() {

        // Does nothing when the overlay was never built.
        if (mLoadingScreen != null)
            mLoadingScreen.setVisibility(View.GONE);
    }

    public void setLoadingScreenBackgroundColor(int color) {
        // Builds the overlay if needed, so the colour can be set before the overlay is first
        // shown.
        if (mLoadingScreen == null)
            initLoadingScreen();

        mLoadingScreen.setBackgroundColor(color);
    }

    /**
     * The content fragment and size are applied only from onPopupCreated, once PopupFragment
     * signals it was created. The popup is tagged with the content fragment's class name.
     */
    public void showPopup(final Fragment fragment, final int popupFragmentWidth, final int popupFragmentHeight) {

        popupFragment = new PopupFragment();
        // The final local copy keeps the callback bound to this popup even if a later showPopup
        // call replaces the field.
        final PopupFragment popup = popupFragment;
        popupFragment.setOnPopupCreatedListener(new PopupFragment.OnPopupCreatedListener() {

            @Override
            public void onPopupCreated() {
                popup.fragReplaceFragment(fragment);
                popup.setPopupLayoutParams(popupFragmentWidth, popupFragmentHeight);
            }
        });

        popupFragment.show(getSupportFragmentManager(), fragment.getClass().getName());
    }

    public void hidePopup() {
        // Only the popup from the latest showPopup call is dismissed. Clearing the field makes
        // repeated calls do nothing.
        if (popupFragment != null) {
            popupFragment.dismiss();
            popupFragment = null;
        }
    }

    private void dismissOfflinePopup() {
        // Skipped while finishing, and acts only when the offline popup is the current fragment as
        // getCurrentFragment decides.
        if (!isFinishing()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof PopupOffline) {
                ((PopupOffline) currentFragment).dismiss();
            }
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {

        this.onBackPressedListener = listener;
    }

    /**
     * Returns the last fragment in the manager's list that is non-null, added, visible and not a
     * BaseTicketMachine. Example: for [visible WebFragment, visible PopupOffline] it returns the
     * PopupOffline. When none qualifies, a new empty Fragment is returned instead of null, so
     * callers' instanceof checks simply fail.
     */
    public Fragment getCurrentFragment() {

        Fragment frag = new Fragment();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null)
            for (Fragment f : fragments) {
                if (f != null && f.isAdded() && f.isVisible() && !(f instanceof BaseTicketMachine))
                    frag = f;
            }

        return frag;
    }

    public boolean isRecordingFragmentVisible() {
        return (getCurrentFragment() instanceof RecordingFragment);
    }

    public void notifyRecorderClosed(String cid, String type, boolean isSaved) {
        // The recorder result is forwarded only when the current fragment is a WebFragment;
        // otherwise it is dropped.
        Fragment fragment = getCurrentFragment();

        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).onRecorderClose(cid, type, isSaved);
        }
    }

    protected void notifyVideoPlayerClosed(String fileName, String progress) {
        // Same routing as notifyRecorderClosed: only a current WebFragment receives the player
        // result.
        Fragment fragment = getCurrentFragment();

        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).onVideoPlayerClose(fileName, progress);
        }
    }

    /**
     * Sets the orientation for the device: landscape on tablets, portrait otherwise.
     *
     * @return true if the orientation changed
     */
    public boolean setPreferredOrientation() {
        return (Utils.isTablet(this) ?
                setSpecifiedOrientation("landscape") :
                setSpecifiedOrientation("portrait"));
    }

    /*
     * Sets the specified orientation ( portrait or landscape )
     */
    public boolean setSpecifiedOrientation(String orientation) {
        // Any string other than "landscape" (case-insensitive) selects portrait, and the sensor
        // variants allow either rotation of the chosen orientation. The result compares against
        // the configuration before the request, so true means the target differs from the current
        // orientation. mOrientation and DisplayHelper are updated only in that case. Example:
        // "portrait" requested while in landscape returns true.
        int newOrientation;
        int oldOrientation = getResources().getConfiguration().orientation;
        if (orientation.equalsIgnoreCase("landscape")) {
            newOrientation = Configuration.ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            newOrientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        if (newOrientation != oldOrientation) {
            mOrientation = newOrientation;
            DisplayHelper.getInstance().setDisplayDimension(mOrientation);
        }
        return (newOrientation != oldOrientation);
    }

    public void setLeftMargin(int leftMargin) {
        // Takes effect only if called before the overlay is first built, because initLoadingScreen
        // reads it once.
        this.mLeftMargin = leftMargin;
    }

    public String getInstanceInfo() {
        // Keeps the text after the last dot of toString(). With the default Object.toString,
        // "a.b.MainActivity@1f2e" becomes "MainActivity@1f2e".
        String toStr = toString();
        return toStr.substring(toStr.lastIndexOf(".") + 1);
    }

    public PopupFragment getPopupFragment() {
        return popupFragment;
    }

    public void handleError(String message) {
        // Passes the message on as fatal, but only while the activity is not finishing and the
        // network is connected. Errors raised while offline are ignored here.
        if (!isFinishing() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
            CalleRelApplication.handleException(message, true);
        }
    }

    /**
     * Runs only when analytics is enabled. It registers the push and custom-button listeners, then
     * initialises the SDK with the app id, API key and push sender id. Both listeners read a
     * "navigate_to" URI and start the activity that NavigationHelper resolves for it, skipping
     * empty values and unresolved intents.
     */
    private void configureSwrve() {
        if (SwrveAnalytics.isEnabled()) {
            SwrveInstance.getInstance().setPushNotificationListener(new ISwrvePushNotificationListener() {
                @Override
                public void onPushNotification(Bundle message) {
                    if (message != null) {
                        String navigateTo = message.getString("navigate_to");
                        Logger.d(TAG, "Swrve onPushNotification(): navigateTo = " + navigateTo);
                        if (!Utils.isEmpty(navigateTo)) {
                            Intent intent = NavigationHelper.getVerifiedIntent(GenericActivity.this, Uri.parse(navigateTo));
                            if (intent != null) {
                                startActivity(intent);
                                // A push navigation replaces this activity, while a custom-button
                                // navigation below leaves it on the back stack.
                                finish();
                            }
                        }
                    }
                }
            });

            SwrveInstance.getInstance().setCustomButtonListener(new ISwrveCustomButtonListener() {
                @Override
                public void onAction(String customAction) {
                    // The action string is parsed into key/value pairs, and only the navigate_to
                    // entry is used.
                    String navigateTo = Utils.convertToHashtable(customAction).get("navigate_to");
                    Logger.d(TAG, "Swrve ISwrveCustomButtonListener onAction(): navigateTo = " + navigateTo);
                    if (!Utils.isEmpty(navigateTo)) {
                        Intent intent = NavigationHelper.getVerifiedIntent(GenericActivity.this, Uri.parse(navigateTo));
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            });

            SwrveInstance.getInstance().onCreate(this, SwrveAnalytics.getAppId(), SwrveAnalytics.getApiKey(),
                    SwrveConfig.withPush(SwrveAnalytics.getSenderId()));
        }
    }
}
