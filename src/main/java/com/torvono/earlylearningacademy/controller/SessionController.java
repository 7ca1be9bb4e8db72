/*
 * Holds the signed-in session as one shared object. Login, relogin, refresh and teacher switches
 * send requests through APIController, parse the JSON reply into a LoginDTO with Gson, and rebuild
 * the user map through startSession or updateSession. Choosing a current user rebuilds the
 * plog/ulog cookie strings, loads the avatar through Volley, announces it with a local broadcast
 * and restarts the analytics session. The primary password held in memory decides whether server
 * user switches send it and whether checkPassword compares locally or checks with the server.
 * Several getters dereference mLoginDTO or mCurrentUserDTO, so they need a started session.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.aboutMe.UserUsageStatisticsDTO;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.listeners.ErrorListener;
import com.torvono.earlylearningacademy.listeners.NavigationListener;
import com.torvono.earlylearningacademy.listeners.ResponseListener;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.login.RotationInfoDTO;
import com.torvono.earlylearningacademy.login.SubscriptionInfoDTO;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.parentHome.AssessmentCenterDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single instance is built on the first getInstance call through SingletonHelper, so the
 * constructor's receiver registration runs once per process.
 */
public class SessionController {

    private static final String TAG = SessionController.class.getName();

    public static final String ACTION_SESSION_UPDATED = "actionSessionUpdated";
    /**
     * Sent by updateAvatar after the static avatar is cleared for an empty URL, or after a bitmap
     * loads for a user who is still current.
     */
    public static final String ACTION_AVATAR_UPDATED = "actionAvatarUpdated";
    public static final String KEY_ACTIVITY_RESULT = "keyActivityResult";
    /**
     * An empty string means no password is held. Login, checkPassword and updatePassword set it;
     * endSession and failed server switches clear it. Whether it is empty chooses the argument
     * list in switchToUser and the branch in checkPassword.
     */
    private String mPrimaryUserPassword = "";


    /**
     * Adapter with no-op defaults, so callers override only what they use. The two-argument
     * onSuccess forwards to the one-argument form. onError reports the exception message, falling
     * back to the class's simple name when the message is empty, so a NullPointerException without
     * a message is reported as "NullPointerException".
     */
    public static abstract class Listener implements ResponseListener, NavigationListener, ErrorListener {

        @Override
        public void onNavigateTo (String navigateTo) { }

        @Override
        public void onSuccess (String response) { }

        @Override
        public void onSuccess (String response, String layout) {
            onSuccess(response);
        }

        @Override
        public void onFailure (GenericFailureDTO failure) { }

        @Override
        public void onError (Exception error) {
            String message = error.getMessage();
            if (Utils.isEmpty(message)) {
                message = error.getClass().getSimpleName();
            }
            CalleRelApplication.handleException(message, false);
        }
    }

    /**
     * Holder idiom: the JVM builds the instance when this class is first initialized, which
     * happens on the first getInstance call.
     */
    private static class SingletonHelper {
        private static final SessionController instance = new SessionController();
    }

    public static SessionController getInstance() {
        return SingletonHelper.instance;
    }

    /**
     * The last parsed login or reauthentication reply. It is null before the first login and after
     * endSession.
     */
    private LoginDTO mLoginDTO;
    private UserDTO mMasterAccountUserDTO;
    private AssessmentCenterDTO mAssessmentCenter;
    /**
     * Static bitmap read by views. It is null when the current user has no avatar URL or when the
     * last load failed.
     */
    public static Bitmap avatar;

    /**
     * Copied from each login reply. cleanMessage nulls it, and the next startSession or
     * updateSession sets it again.
     */
    private String mMessage;
    /**
     * Cookie strings built by updateCookies. Both are empty before the first user switch and after
     * endSession.
     */
    private String mPlog = "";
    private String mUlog = "";

    /**
     * Users keyed by userId. resetUsers creates the map on first use; if a reply repeats an id,
     * the later entry wins.
     */
    private Map<String, UserDTO> mUsers;
    private UserDTO mCurrentUserDTO;
    private UserUsageStatisticsDTO mCurrentUserUsageStatisticsDTO;

    /**
     * Sends email and password to the login endpoint. On success the password is stored and the
     * session is started before the listener receives the navigation target from the reply. Errors
     * and failures are only forwarded.
     */
    public void login (final String primaryUserEmail, final String primaryUserPassword, final Listener listener) {

        String[] args = {primaryUserEmail,primaryUserPassword};
        APIController.Listener apiListener = new APIController.Listener()
        {
            @Override
            public void onSuccess (String response,String layout) {
                Gson gson = new Gson();
                mLoginDTO = gson.fromJson(response, LoginDTO.class);

                // The password is kept only after the server has accepted it. It is later sent
                // when switching to the master account and compared against in checkPassword.
                mPrimaryUserPassword = primaryUserPassword;

                // Must run before onNavigateTo, so the listener already sees a filled user map and
                // a current user.
                startSession();

                if(listener != null) {
                    listener.onNavigateTo(mLoginDTO.navigateTo);
                }

            }

            @Override
            public void onError (Exception error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onFailure (GenericFailureDTO failure) {
                if(listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().loginURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Reauthenticates without arguments and runs a full startSession, so the current user becomes
     * the reply's currentUserId. The held password is not touched. The listener gets onSuccess and
     * then onNavigateTo.
     */
    public void relogin (final Listener listener) {
        APIController.Listener apiListener = new APIController.Listener()
        {

            @Override
            public void onSuccess (String response) {
                Gson gson = new Gson();
                mLoginDTO = gson.fromJson(response, LoginDTO.class);
                startSession();

                if(listener != null) {
                    listener.onSuccess(response);
                    listener.onNavigateTo(mLoginDTO.navigateTo);
                }
            }

            @Override
            public void onFailure (GenericFailureDTO failure) {
                if(listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().reauthenticateURL, null, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Uses the same endpoint as relogin but keeps the current user, because updateSession
     * reselects mCurrentUserDTO.userId. A reply that arrives when no current user exists is
     * dropped, and the listener is not called.
     */
    public void refreshSession (final Listener listener) {
        APIController.Listener apiListener = new APIController.Listener()
        {
            @Override
            public void onSuccess (String response) {
                if(SessionController.getInstance().getCurrentUser() != null) {
                    Gson gson = new Gson();
                    mLoginDTO = gson.fromJson(response, LoginDTO.class);
                    updateSession();

                    if(listener != null) {
                        listener.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure (GenericFailureDTO failure) {
                if(listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().reauthenticateURL, null, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Purely local: no request is sent, and the listener always gets onSuccess with an empty
     * string.
     */
    public void logout (final Listener listener) {
        endSession();
        if(listener != null) {
            listener.onSuccess("");
        }
    }

    /**
     * Needs a current user and a master account, since both are dereferenced. Example: if the
     * current user is authorized, a password is held and userId is the master's id, the arguments
     * are {userId, password}. If the current user is not authorized, the held password is always
     * sent, even when it is empty.
     */
    public void switchToUser (String userId, final Listener listener) {
        String[] args;

        // An authorized user switches without a password, but to the master account with the one held:
        // checkPassword has the server verify a password that way.
        if (this.currentUserIsAuthorized() && (Utils.isEmpty(mPrimaryUserPassword)
                || !userId.equals(mMasterAccountUserDTO.userId))) {
            args = new String[]{userId};
        }
        else {
            args = new String[]{userId, mPrimaryUserPassword};
        }

        APIController.Listener apiListener = new APIController.Listener()
        {
            @Override
            public void onSuccess (String response) {
                // The local current user changes only after the server accepts. The private
                // overload looks userId up in mUsers, and an id missing from the map leaves no
                // current user.
                SessionController.this.switchToUser(userId);
                if(listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure (GenericFailureDTO failure) {
                // Clearing the stored password on failure makes isPasswordSet() false, so the next
                // checkPassword() verifies with the server again instead of comparing locally.
                mPrimaryUserPassword = "";
                if(listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().switchUserURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }
    
    /**
     * The server replies with a full login reply, so this rebuilds the whole session like login
     * does. On failure it clears the held password, just as switchToUser does.
     */
    public void switchToTeacher (String teacherUserId, final Listener listener) {
        String[] args = {teacherUserId};
        APIController.Listener apiListener = new APIController.Listener()
        {
            @Override
            public void onSuccess (String response) {
                Gson gson = new Gson();
                mLoginDTO = gson.fromJson(response, LoginDTO.class);
                startSession();

                if(listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError (Exception error) {
                if(listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onFailure (GenericFailureDTO failure) {
                mPrimaryUserPassword = "";
                if(listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().switchTeacherURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * The receiver listens for the same action that updateTicketTotal broadcasts, so it also hears
     * this instance's own broadcasts and writes the same total again.
     */
    private SessionController () {
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance()
                .getApplicationContext()).registerReceiver(ticketUpdateReceiver, new IntentFilter("actionTicketsUpdated"));
    }

    /**
     * Order matters. The map must be filled before getUserById, and the reply's users must include
     * masterAccountUserId, because setLoginGoTo dereferences the result. The master must be set
     * before switchToUser, because updateCookies reads the master's cookie.
     */
    private void startSession () {

        Crashlytics.getInstance().core.setUserIdentifier(mLoginDTO.masterAccountUserId);

        resetUsers();

        for (UserDTO user : mLoginDTO.users) {
            mUsers.put(user.userId, user);
        }

        mMasterAccountUserDTO = getUserById(mLoginDTO.masterAccountUserId);
        mMasterAccountUserDTO.setLoginGoTo(mLoginDTO.navigateTo);

        mMessage = mLoginDTO.message;

        trackMessage();

        switchToUser(mLoginDTO.currentUserId);

        trackSwrveUpdate();
    }

    /**
     * Ends the API session first and then clears the session preference file, users, password,
     * cookies and avatar. mMasterAccountUserDTO and mMessage keep their values until the next
     * startSession overwrites them. With mCurrentUserDTO null, isSessionValid returns false.
     */
    private void endSession () {
        APIController.getInstance().endAPISession();

        resetSessionPreferences();
        resetUsers();
        mPrimaryUserPassword = "";
        mLoginDTO = null;
        mCurrentUserDTO = null;
        mPlog = "";
        mUlog = "";
        ABCNavigation.resetAvatar();

        Crashlytics.getInstance().core.setUserIdentifier("");
    }

    private static void resetSessionPreferences() {
        SharedPref prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), "SessionSharedPreferences");
        prefs.clearAllPreferences();
    }

    /**
     * Keeps the same map instance once it exists, so a map returned earlier by getUsers is cleared
     * and refilled in place.
     */
    private void resetUsers () {
        if (null == mUsers) {
            mUsers = new HashMap<>();
        }
        else {
            mUsers.clear();
        }
    }

    /**
     * Requires mCurrentUserDTO to be non-null, which refreshSession checks before calling. Unlike
     * startSession, it does not reassign the master, track the message or set the crash-report
     * identifier. mMasterAccountUserDTO therefore stays the earlier UserDTO object, and
     * updateCookies reads that object's cookie.
     */
    private void updateSession () {
        resetUsers();

        for (UserDTO user : mLoginDTO.users) {
            mUsers.put(user.userId, user);
        }

        mMessage = mLoginDTO.message;
        switchToUser(mCurrentUserDTO.userId);
        trackSwrveUpdate();
    }

    /**
     * Returns true only when userId is in mUsers. In that case cookies, avatar and analytics
     * session are refreshed, in that order.
     */
    private boolean switchToUser (String userId) {
        boolean success = false;

        mCurrentUserDTO = getUserById(userId);

        if (mCurrentUserDTO != null) {
            updateCookies();
            updateAvatar(mCurrentUserDTO.avatarUrl);
            AnalyticsController.startSession();
            success = true;
        }

        return success;
    }

    /**
     * plog is always the master's cookie. ulog is the literal "ulog=;" for an authorized current
     * user, otherwise the current user's own cookie. Nothing changes when no master is set. It is
     * called only after mCurrentUserDTO has been set to a non-null value.
     */
    private void updateCookies () {
        if (mMasterAccountUserDTO != null){
            mPlog = mMasterAccountUserDTO.cookie.toString();

            if (mCurrentUserDTO!= null && mCurrentUserDTO.isAuthorized()) {
                mUlog = "ulog=;";
            }
            else {
                mUlog = mCurrentUserDTO.cookie.toString();
            }
        }
    }

    /**
     * Both conditions must hold: the API layer is set up and a current user exists.
     */
    public static boolean isSessionValid() {
        return APIController.getInstance().isAPIset() && SessionController.getInstance().getCurrentUser() != null;
    }

    private void trackSwrveUpdate () {
        Event event = new Event("USER.update", AnalyticsController.AnalyticsType.SWRVE, Event.EventType.UPDATE);
        AnalyticsController.trackEvent(event);
    }

    public UserDTO getCurrentUser () {
        return mCurrentUserDTO;
    }

    public UserDTO getMasterAccountUser () {
        return mMasterAccountUserDTO;
    }

    /**
     * This getter and the classroom, rotation and subscription getters below read mLoginDTO, so
     * they need a login to have completed and endSession not to have run since.
     */
    public String getMasterAccountType() {
        return mLoginDTO.masterAccountTypeString;
    }

    /**
     * Returns null for an unknown id. mUsers must already exist, which the first resetUsers call
     * ensures.
     */
    private UserDTO getUserById (String userId) {
        return mUsers.get(userId);
    }

    /**
     * Returns the live map, not a copy, so the next resetUsers clears it under the caller.
     */
    public Map<String, UserDTO> getUsers () {
        return mUsers;
    }

    public Map<String, List<String>> getClassroomStudents () {
        return mLoginDTO.classroomStudents;
    }

    public Map<String, String> getClassroomInfo () {
        return mLoginDTO.classroomInfo;
    }

    public Map<String, RotationInfoDTO> getRotations () {
        return mLoginDTO.rotations;
    }

    /**
     * Handles a missing rotations map, but mLoginDTO itself must be non-null.
     */
    public RotationInfoDTO getRotationInfo (String key) {
        return mLoginDTO.rotations == null ? null : mLoginDTO.rotations.get(key) ;
    }

    public SubscriptionInfoDTO getSubscriptionInfoDTO(){
        return mLoginDTO.subscriptionInfo;
    }

    public String getMessage () {
        return mMessage;
    }

    public void cleanMessage () {
        mMessage = null;
    }

    /**
     * Only the rate and feedback popup types produce an event name. For any other type the name
     * stays empty and nothing is sent. The event goes only to the ADOBE and LEGACY analytics
     * types.
     */
    private void trackMessage () {
        String eventName = "";

        switch (LoginDTO.getMessageType(mLoginDTO.message)) {
            case MESSAGE_POPUP_RATE:
                eventName = "rate app ready android";
                break;
            case MESSAGE_POPUP_FEEDBACK:
                eventName = "app feedback ready android";
                break;
        }

        if(!Utils.isEmpty(eventName)) {
            Event event = new Event("mobile app event", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
            event.addContextData("mobileappeventname", eventName);
            AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
        }
    }

    /**
     * An empty URL clears the avatar and broadcasts at once. Otherwise a Volley ImageRequest runs
     * asynchronously; maximum width and height of 0 mean the bitmap is not scaled down. On an
     * error the avatar is cleared without a broadcast.
     */
    public void updateAvatar (final String url) {
        if (Utils.isEmpty(url)) {
            avatar = null;
            Intent i = new Intent(ACTION_AVATAR_UPDATED);
            LocalBroadcastManager.getInstance(CalleRelApplication.getInstance()
                    .getApplicationContext()).sendBroadcast(i);
        } else {
            ImageRequest request = new ImageRequest(Config.getInstance().constructUrl(url),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bm) {
                            // The result goes to whichever user is current when the reply arrives.
                            // If the user changed in between, the newer user receives this URL and
                            // bitmap.
                            if (mCurrentUserDTO != null) {
                                mCurrentUserDTO.avatarUrl = url;
                                SessionController.avatar = bm;

                                Intent i = new Intent(ACTION_AVATAR_UPDATED);
                                LocalBroadcastManager.getInstance(CalleRelApplication.getInstance()
                                        .getApplicationContext()).sendBroadcast(i);
                            }
                        }
                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            avatar = null;
                        }
                    });
            VolleySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Returns a boxed Boolean and needs a current user.
     */
    public Boolean currentUserIsAuthorized () {
        return mCurrentUserDTO.isAuthorized();
    }

    /**
     * Does nothing, not even a callback, when there is no current user. With no password held, it
     * checks the candidate on the server by switching to the master and then back to the original
     * user; this path calls listener without a null check. With a password held, it compares
     * locally. For example, with "abc" held, "abc" succeeds with an empty response, while "" or
     * "abd" fails with a new GenericFailureDTO.
     */
    public void checkPassword(final String password, final Listener listener) {
        if (mCurrentUserDTO != null) {
            if (Utils.isEmpty(mPrimaryUserPassword)) {
                final String masterUserId = mMasterAccountUserDTO.userId;
                final String userId = mCurrentUserDTO.userId;

                // Verify the password by switching to the master account and back again
                mPrimaryUserPassword = password;
                switchToUser(masterUserId, new Listener() {
                    @Override
                    public void onSuccess(String response) {
                        // Once the master switch has been accepted, this switches back to the user
                        // who was current before, so the session ends on the same user. The
                        // candidate password stays held.
                        switchToUser(userId, new Listener() {
                            @Override
                            public void onSuccess(String response) {
                                listener.onSuccess(response);
                            }

                            @Override
                            public void onFailure(GenericFailureDTO failure) {
                                listener.onFailure(failure);
                            }
                        });
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        mPrimaryUserPassword = "";
                        listener.onFailure(failure);
                    }
                });
            } else {
                if (!Utils.isEmpty(password) && password.equals(mPrimaryUserPassword)) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {

                    if (listener != null) {
                        listener.onFailure(new GenericFailureDTO());
                    }
                }
            }
        }
    }

    /**
     * Sets the held password without any check. Passing an empty string returns checkPassword to
     * the server-check path.
     */
    public void updatePassword(String password) {
        mPrimaryUserPassword = password;
    }

    public boolean isPasswordSet() {
        return !Utils.isEmpty(mPrimaryUserPassword);
    }

    public String getPlogCookie () {
        return mPlog;
    }

    public String getUlogCookie () {
        return mUlog;
    }

    public AssessmentCenterDTO getAssessmentCenter() {
        return mAssessmentCenter;
    }

    public void setAssessmentCenter(AssessmentCenterDTO assessmentCenter) {
        this.mAssessmentCenter = assessmentCenter;
    }

    public String getCurrentUserAvatarURL() {
        return mCurrentUserDTO != null ? mCurrentUserDTO.avatarUrl : null;
    }

    /**
     * Runs only with a valid session. The broadcast also reaches ticketUpdateReceiver, which
     * stores the same value again.
     */
    public void updateTicketTotal(int ticketTotal) {
        if (isSessionValid()) {
            mCurrentUserDTO.totalTickets = ticketTotal;

            Intent i = new Intent("actionTicketsUpdated");
            i.putExtra("keyTicketTotal", mCurrentUserDTO.totalTickets);
            LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).sendBroadcast(i);
        }
    }

    /**
     * A missing extra reads as 0. Broadcasts are ignored while no valid session exists, including
     * broadcasts from other senders of this action.
     */
    private final BroadcastReceiver ticketUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        int ticketTotal = intent.getIntExtra("keyTicketTotal", 0);
        if (isSessionValid()) {
            mCurrentUserDTO.totalTickets = ticketTotal;
            }
        }
    };

    public UserUsageStatisticsDTO getCurrentUserUsageStatisticsDTO() {
        return mCurrentUserUsageStatisticsDTO;
    }

    public void setCurrentUserUsageStatisticsDTO(UserUsageStatisticsDTO currentUserUsageStatisticsDTO) {
        this.mCurrentUserUsageStatisticsDTO = currentUserUsageStatisticsDTO;
    }

    /**
     * userId must be in mUsers, because the UserDTO looked up from it is dereferenced directly.
     */
    public boolean isPasswordRequired(String userId){
        UserDTO user = getUserById(userId);
        return user.requiresPassword;

    }
}
