/*
 * Static helpers that build Intents and start the app's screens, all sharing one flag policy. The
 * three flag setters choose how a launch treats the existing task: new-task with clear-task,
 * clear-top with single-top, or reorder-to-front, and each also adds no-animation. Each launch,
 * goTo and bringToFront helper that takes a Class wraps it in an Intent and calls its Intent
 * overload, which applies the flags and starts it. enterApplication is the entry routine: once the
 * API is set, it reads the go-to string of a valid session's master user and passes it to
 * handleGoToNavigation, which maps it to a screen. If there is no go-to string, it opens the
 * offline or non-member screen instead. The failure branches call unhandledAccount, which logs out
 * and then shows a popup; session and location data come from the SessionController and
 * APIController singletons.
 */
package com.torvono.earlylearningacademy.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.login.LoginFragment;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.parentHome.AssessmentCenterDTO;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;

/**
 * NavigationHelper.java
 * <p/>
 * This class is just a collection of static methods used for easily handling
 * application navigation and launching new activities
 */
public class NavigationHelper {

    /**
     * Log tag for this class's Logger calls.
     */
    public static final String TAG = NavigationHelper.class.getSimpleName();

    /**
     * Get an Intent path to the LimitedParentFragment in ParentHomeActivity.
     *
     * @return - Intent
     */
    public static Intent getLimitedParentIntent() {
        String url = "aofl://callerel.com/parentHome/ParentHomeActivity#LimitedParentFragment";
        // The literal is passed through Utils.formatAoflUrl, so the Intent carries the formatted
        // string rather than this literal; the classroom-login and teacher-home helpers below
        // follow the same pattern.
        url = Utils.formatAoflUrl(url);
        return getNewTaskIntent(url);
    }

    /**
     * Get an Intent path to the ClassroomLoginFragment in TeacherHomeActivity.
     *
     * @return - Intent
     */
    public static Intent getClassroomLoginIntent() {
        String url = "aofl://callerel.com/teacherHome/TeacherHomeActivity#ClassroomLoginFragment";
        url = Utils.formatAoflUrl(url);
        return getNewTaskIntent(url);
    }

    /**
     * Get an Intent path to the TeacherHomeFragment in TeacherHomeActivity.
     *
     * @return - Intent
     */
    public static Intent getTeacherHomeIntent() {
        String url = "aofl://callerel.com/teacherHome/TeacherHomeActivity#TeacherHomeFragment";
        url = Utils.formatAoflUrl(url);
        return getNewTaskIntent(url);
    }

    /**
     * Builds an implicit ACTION_VIEW Intent with no target class, so Android picks the activity by
     * matching the URI against intent filters. If nothing matches, startActivity throws
     * ActivityNotFoundException. On a fresh Intent the flags are empty, so calling setNewTaskFlags
     * before setting the action and data loses nothing.
     */
    public static Intent getNewTaskIntent(String uri) {

        Intent intent = new Intent();
        setNewTaskFlags(intent);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    /**
     * Only no-animation is added, with no new-task flags, so the target opens on top of the
     * caller's own task. The url query value is the R.string.activities resource, joined to the
     * string as is before formatting.
     */
    public static Intent getMyLessonsIntent() {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setAction(Intent.ACTION_VIEW);
        String url = "aofl://callerel.com/aboutMe/AboutMeActivity?url=" + CalleRelApplication.getInstance().getString(R.string.activities) + "#WebFragment";
        url = Utils.formatAoflUrl(url);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * EXTRA_EMAIL and EXTRA_CC are passed as one-element String arrays. When cc is null, the
     * EXTRA_CC key is still put, with a null value. The message/rfc822 type limits the chooser to
     * apps that handle email.
     */
    public static Intent getEmailIntent(String email, String subject, String message, String cc) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    /**
     * Maps a go-to name to a screen. Demo accounts are rejected first, then the name is parsed as
     * a LoginDTO.LoginGoTos constant, and each case builds and starts its own Intent. Example:
     * "LOCATION_OUT_OF_TIME" opens FullscreenWebActivity with the URL from
     * getLocation("LOCATION_OUT_OF_TIME") and finishes the caller, while "location_out_of_time"
     * falls to LOCATION_UNHANDLED because valueOf is case-sensitive.
     */
    public static void handleGoToNavigation(final GenericActivity activity, String nav) {
        Logger.d(TAG, "handleGoToNavigation: " + nav);
        //Check if user is Demo
        if (!activity.getResources().getBoolean(R.bool.supports_classroom_linked_account)) {
            // The demo check runs only when supports_classroom_linked_account is false; when it is
            // true, "parent_demo" users go on to the switch like anyone else.
            UserDTO user = SessionController.getInstance().getMasterAccountUser();
            if (user != null && "parent_demo".equals(user.type)) {
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title), activity.getString(R.string.account_not_available_body));
                return;
            }
        }

        // One Intent is shared by the cases. Several cases replace it with a ready-made Intent
        // from the getter helpers, which already carries new-task flags.
        Intent intent = new Intent();
        LoginDTO.LoginGoTos destination;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. The catch turns both into LOCATION_UNHANDLED, so the switch always
            // receives a constant.
            destination = LoginDTO.LoginGoTos.valueOf(nav);
        } catch (Exception e) {
            destination = LoginDTO.LoginGoTos.LOCATION_UNHANDLED;
        }

        switch (destination) {

            case LOCATION_TIME_LIMITED_HOME:
            case LOCATION_QUEST_1_LANDING:
                intent.setClass(activity, ShellWebActivity.class);
                // The URL is looked up by the constant's own name, so both constants above share
                // ShellWebActivity but can open different pages.
                intent.putExtra("url", APIController.getInstance().getLocation(destination.name()));
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_OUT_OF_TIME:
                intent.setClass(activity, FullscreenWebActivity.class);
                intent.putExtra("url", APIController.getInstance().getLocation(destination.name()));
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_EFL_PARENT_REGPATH:
                intent.setClass(activity, FullscreenWebActivity.class);
                // Unlike the cases around it, this case and LOCATION_PARENT_REGPATH start the new
                // screen without calling finish() on the caller.
                String loc = APIController.getInstance().getLocation(destination.name());
                intent.putExtra("url", loc);
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                break;
            case LOCATION_PARENT_REGPATH:
                loc = APIController.getInstance().getLocation(destination.name());

                // A non-empty location opens the web version. An empty or null location falls back
                // to the native RegpathActivity, which gets no url extra.
                if (!Utils.isEmpty(loc)) {
                    intent.setClass(activity, FullscreenWebActivity.class);
                    intent.putExtra("url", loc);
                } else {
                    intent.setClass(activity, RegpathActivity.class);
                }
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                break;
            case LOCATION_LIMITED_PARENT_REGPATH:
                // This route requires the classroom-linked resource flag; without it, the user is
                // logged out and shown the not-available popup, and no screen is started.
                if (!activity.getResources().getBoolean(R.bool.supports_classroom_linked_account)) {
                    unhandledAccount(activity, activity.getString(R.string.account_not_available_title), activity.getString(R.string.account_not_available_body));
                    break;
                }
                intent = getLimitedParentIntent();
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_ASSESSMENT_CENTER:
                String url = APIController.getInstance().getLocation("LOCATION_ASSESSMENT_CENTER");
                intent.setClass(activity, ShellWebActivity.class);
                intent.putExtra("url", url);
                // hasAssessments is set to true here and in the unsubscribed assessment case
                // below, for ShellWebActivity to read.
                intent.putExtra("hasAssessments", true);
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_UNSUB_ASSESSMENT_CENTER:
                //Set a hasAccess = true
                url = APIController.getInstance().getLocation("LOCATION_UNSUB_ASSESSMENT_CENTER");
                // Builds an AssessmentCenterDTO with hasAccess and showButton set to true and
                // stores it in the session before starting the screen, so code that reads the
                // session's assessment center after the launch finds access granted. The inner
                // AssessmentCenterInfo needs an outer instance, hence the assess.new form.
                AssessmentCenterDTO assess = new AssessmentCenterDTO();
                assess.assessmentCenterInfo = assess.new AssessmentCenterInfo();
                assess.assessmentCenterInfo.hasAccess = true;
                assess.assessmentCenterInfo.showButton = true;
                SessionController.getInstance().setAssessmentCenter(assess);
                intent.setClass(activity, ShellWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("hasAssessments", true);
                NavigationHelper.setNewTaskFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_RENEW_SUBSCRIPTION:
                // Both delegates apply new-task flags themselves and leave the caller unfinished.
                NavigationHelper.launchSubscription(activity);
                break;
            case LOCATION_LIBRARY_HOME:
                NavigationHelper.launchLibraryWelcome(activity);
                break;
            case LOCATION_PARENT_HOME:
                // setClass does not touch flags, so setting the flags first is safe. An authorized
                // current user goes to ParentHomeActivity; any other user goes to
                // StudentHomeActivity.
                NavigationHelper.setNewTaskFlags(intent);
                if (SessionController.getInstance().currentUserIsAuthorized()) {
                    intent.setClass(activity, ParentHomeActivity.class);
                } else {
                    intent.setClass(activity, StudentHomeActivity.class);
                }
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_TEACHER_HOME:
                intent = getTeacherHomeIntent();
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_CLASS_LOGIN:
                intent = getClassroomLoginIntent();
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_LIMITED_PARENT:
                intent = getLimitedParentIntent();
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_TEACHER_REGPATH:
            // LOCATION_TEACHER_REGPATH shares the unhandled path. The default branch covers any
            // constant not listed above.
            case LOCATION_UNHANDLED:
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title), activity.getString(R.string.account_not_available_body));
                break;
            default:
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title), activity.getString(R.string.account_not_available_body));
                break;
        }
    }

    /**
     * Used for the main launch activities, will typically occur on the beginning of
     * the application stack
     *
     * @param context - context of caller
     */
    public static void launchIntro(Context context) {
        NavigationHelper.launchActivity(context, IntroActivity.class);
    }

    /**
     * Launches the subscription page in a fullscreen web activity
     *
     * @param context - context of caller
     */
    public static void launchSubscription(Context context) {
        Intent intent = new Intent(context, FullscreenWebActivity.class);
        intent.putExtra("url", CalleRelApplication.getInstance().getString(R.string.subscription));
        // Tablets get "landscape" and phones get "portrait", passed as a string extra for the web
        // activity to read.
        intent.putExtra("orientation", Utils.isTablet(context) ? "landscape" : "portrait");
        NavigationHelper.launchActivity(context, intent);
    }

    /**
     * Launches unregistered part of the application, will typically occur on the beginning of
     * the application stack
     * <p/>
     * Fires NonMemberActivity
     *
     * @param context - context of caller
     */
    public static void launchNonMember(Context context) {
        // launchNonMember and goToNonMember differ only in flags: this one clears the whole task,
        // while goToNonMember clears only the activities above an existing NonMemberActivity.
        Logger.d(TAG, "launchNonMember()");

        //Clear all cookies so the session gets reacquired.
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie held by the app's WebView CookieManager, not only the session
        // cookie, before the non-member screen loads.
        cookieManager.removeAllCookie();

        NavigationHelper.launchActivity(context, NonMemberActivity.class);
    }

    public static void goToNonMember(Context context) {
        Logger.d(TAG, "goToNonMember()");

        //Clear all cookies so the session gets reacquired.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        NavigationHelper.goToActivity(context, NonMemberActivity.class);
    }

    public static void launchLogin(Context context, String message) {
        // logout gets no listener, and the login Intent is started as soon as the call returns,
        // without waiting for any callback.
        SessionController.getInstance().logout(null);
        Intent intent = new Intent(context, LoginActivity.class);
        // The message extra is put only when it is non-empty, so LoginActivity sees no extra at
        // all for null or "".
        if (!Utils.isEmpty(message)) intent.putExtra("message", message);
        NavigationHelper.launchActivity(context, intent);
    }

    public static void goToLogin(Context context, String message) {
        SessionController.getInstance().logout(null);
        Intent intent = new Intent(context, LoginActivity.class);
        if (!Utils.isEmpty(message)) intent.putExtra("message", message);
        NavigationHelper.goToActivity(context, intent);
    }

    public static void showLoginPopup(Context context) {
        if (context instanceof GenericActivity) {
            // For a context that is not a GenericActivity, nothing happens. The popup width comes
            // from a dimension resource, cast from float pixels to int, which truncates; the
            // height wraps its content.
            LoginFragment frag = LoginFragment.newInstance("", true);
            ((GenericActivity) context).showPopup(frag,
                    (int) context.getResources().getDimension(R.dimen.login_fragment_login_container_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Launches embedded library welcome page
     *
     * @param context
     */
    public static void launchLibraryWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeLibraryActivity.class);
        NavigationHelper.launchActivity(context, intent);
    }

    /**
     * Launch activity from here on, out
     *
     * @param context    - context of caller
     * @param activityID - the destination activity
     */
    public static void launchActivity(Context context, Class<?> activityID) {
        Intent intent = new Intent(context, activityID);
        NavigationHelper.launchActivity(context, intent);
    }

    /**
     * Launch activity from here on, out
     *
     * @param context - context of caller
     * @param intent  - intent with loaded activity class
     */
    public static void launchActivity(Context context, Intent intent) {
        // setNewTaskFlags uses setFlags, which replaces any flags already on the passed Intent.
        // For example, an Intent carrying FLAG_ACTIVITY_SINGLE_TOP loses it and leaves with only
        // new-task, clear-task and no-animation.
        NavigationHelper.setNewTaskFlags(intent);
        context.startActivity(intent);
    }

    /**
     * Go (up) to the specified activity, will close any currently running
     * activities between the caller location and the specified destination
     *
     * @param context    - context of caller
     * @param activityID - the destination activity
     */
    public static void goToActivity(Context context, Class<?> activityID) {
        Intent intent = new Intent(context, activityID);
        NavigationHelper.goToActivity(context, intent);
    }

    /**
     * Go (up) to the specified activity, will close any currently running
     * activities between the caller location and the specified destination
     *
     * @param context - context of caller
     * @param intent  - intent with loaded activity class
     */
    public static void goToActivity(Context context, Intent intent) {
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the destination in the task keeps
        // running and receives the Intent through onNewIntent. Every activity above it is closed;
        // if no instance exists, a new one is created.
        NavigationHelper.setClearTopFlags(intent);
        context.startActivity(intent);
    }

    /**
     * Bring to front the specified activity
     *
     * @param context    - context of caller
     * @param activityID - the destination activity
     */
    public static void bringToFrontActivity(Context context, Class<?> activityID) {
        Intent intent = new Intent(context, activityID);
        NavigationHelper.bringToFrontActivity(context, intent);
    }

    /**
     * Bring to front the specified activity
     *
     * @param context - context of caller
     * @param intent  - intent with loaded activity class
     */
    public static void bringToFrontActivity(Context context, Intent intent) {
        // REORDER_TO_FRONT moves an existing instance to the top without closing the activities
        // that were above it; if none exists, a new one starts.
        NavigationHelper.setBringToFrontFlags(intent);
        context.startActivity(intent);
    }

    /**
     * Sets the new task flags of the intent passed to be launched
     *
     * @param intent
     */
    public static void setNewTaskFlags(Intent intent) {
        // CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK is also what lets a
        // non-Activity context such as the application start an activity. addFlags must come after
        // setFlags, or no-animation would be wiped.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Sets the clear top flags of the intent passed to be launched
     *
     * @param intent
     */
    public static void setClearTopFlags(Intent intent) {

        // setFlags drops everything else, including NEW_TASK, so the goTo helpers expect an
        // Activity context. Android rejects starts from other contexts that lack NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Sets the flags for bringing to front an intent
     *
     * @param intent
     */
    public static void setBringToFrontFlags(Intent intent) {
        // As with the other setters, any existing flags are replaced before no-animation is ORed
        // in.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Logs the user out, then shows a PopupMessage
     *
     * @param title
     * @param body
     */
    public static void unhandledAccount(final GenericActivity activity, final String title, final String body) {
        // The popup appears only from the logout onSuccess callback; if logout never reports
        // success, the user sees nothing. The popup is posted to the UI thread because the
        // callback's thread is not shown here. hideLoadingScreen runs right after posting, on the
        // callback's thread, so it can run before the popup appears.
        SessionController.getInstance().logout(new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final PopupMessage pm = PopupMessage.newInstance(title, body, true, activity.getString(R.string.affirm));
                            pm.setOnAffirmListener(new PopupMessage.OnAffirmListener() {

                                @Override
                                public void onAffirm() {
                                    pm.dismiss();
                                }
                            });
                            // Decline is a no-op, so only the affirm button closes the popup.
                            pm.setOnDeclineListener(new PopupMessage.OnDeclineListener() {
                                @Override
                                public void onDecline() {

                                }
                            });
                            // The popup is shown with a null tag, so it cannot be found later with
                            // findFragmentByTag, unlike the one in actionNotSupported.
                            pm.show(activity.getSupportFragmentManager(), null);
                        }
                    });
                    activity.hideLoadingScreen();
                }
            }
        });
    }

    /**
     * PopupMessage
     *
     * @param title
     * @param body
     */
    public static void actionNotSupported(final GenericActivity activity, final String title, final String body) {
        // Shows the same one-button popup as unhandledAccount but keeps the session. It does
        // nothing when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final PopupMessage pm = PopupMessage.newInstance(title, body, true, activity.getString(R.string.affirm));
                    pm.setOnAffirmListener(new PopupMessage.OnAffirmListener() {

                        @Override
                        public void onAffirm() {
                            pm.dismiss();
                        }
                    });
                    pm.setOnDeclineListener(new PopupMessage.OnDeclineListener() {
                        @Override
                        public void onDecline() {

                        }
                    });
                    // The fixed tag lets the popup be found later with findFragmentByTag.
                    pm.show(activity.getSupportFragmentManager(), "library_feature_not_available");
                }
            });
            activity.hideLoadingScreen();
        }
    }

    /**
     * Check if an intent is verified by the OS
     *
     * @param c
     * @param uri
     * @return the intent, or null if no activity resolves it
     */
    public static Intent getVerifiedIntent(Context c, Uri uri) {
        // MATCH_DEFAULT_ONLY considers only activities that declare CATEGORY_DEFAULT, the same set
        // startActivity matches for an implicit Intent. A null result means starting the Intent
        // would fail, so callers must check for null first.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (c.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null)
            i = null;
        return i;
    }

    /**
     * Routes the user to the starting screen
     *
     * @param activity
     */
    public static void enterApplication(final GenericActivity activity) {
        // If the API is not set yet, the method returns without navigating, so callers must call
        // it again once the API is ready.
        APIController apiCntl = APIController.getInstance();
        //Navigate only once the API is set
        if (apiCntl.isAPIset()) {
            String nav = null;
            SessionController sessionController = SessionController.getInstance();
            // Without a valid session, nav stays null and routing falls through to the offline or
            // non-member branch.
            if (SessionController.isSessionValid()) {
                UserDTO user = sessionController.getMasterAccountUser();
                nav = user.mLoginGoTo;
            }
            // Example: a valid session whose user has mLoginGoTo "LOCATION_PARENT_HOME" is routed
            // by handleGoToNavigation. An empty go-to string with Config.CONNECTION_MODE not
            // OFFLINE leads to launchNonMember, which first clears cookies.
            if (!Utils.isEmpty(nav)) {
                //Valid session with a go-to location
                NavigationHelper.handleGoToNavigation(activity, nav);
            } else if (Config.CONNECTION_MODE == Config.OFFLINE) {
                //Offline
                Intent intent = new Intent();
                // These flags are added directly instead of through setNewTaskFlags, so this
                // launch keeps the default animation, and the caller is not finished here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(activity, OfflineActivity.class);
                activity.startActivity(intent);
            } else {
                NavigationHelper.launchNonMember(activity);
            }
        }
    }

}
