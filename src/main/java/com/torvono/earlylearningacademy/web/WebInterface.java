/*
 * Bridges JavaScript running in a hosted WebView to the native app. Most exposed methods take one
 * argument string, turn it into key/value pairs with Utils.convertToHashtable, and then act on
 * sound playback, popups, games, recording, the session, navigation, analytics or the soft
 * keyboard. Sounds are addressed by the page URL given at construction plus a uniqueID chosen by
 * the page. Playback events go back to the page by loading "javascript:updateMediaPlayer(...)"
 * into the WebView on the UI thread. The context is cast to several activity types, so callers
 * must host this in a matching activity, and destroy() drops the WebView and media references so
 * later calls and callbacks skip their work.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.SwrveAnalytics;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.recording.RecordingController;
import com.torvono.earlylearningacademy.recording.RecordingFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.swrve.sdk.SwrveInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The WebInterface allows a webpage's javascript to interact with the
 * Activity container. For example, to end a game, a link from the web page
 * will end the ABCActivity via a function call available within WebInterface.
 */
public class WebInterface {
    /**
     * Log tag for every Logger call here except consoleLog, which logs under a tag supplied by the
     * page.
     */
    public static String TAG = WebInterface.class.getName();
    /**
     * Host context; methods cast it to GenericActivity, FragmentActivity, GenericShellActivity,
     * NonMemberActivity or RegpathActivity as their work needs.
     */
    private final Context mContext;

    /**
     * Target for the javascript: callbacks; set to null by destroy(), which is why every UI-thread
     * runnable checks it before calling loadUrl.
     */
    private WebView webView;
    /**
     * Shared controller from MediaController.getInstance(); set to null by destroy(), after which
     * the sound methods return without acting.
     */
    private MediaController mediaController;
    /**
     * Game controller owned by this interface; its getCId() tags sounds added by the page and its
     * getGameId() decides isActivityInProgress().
     */
    private ABCActivityController mABCActivityController;
    /**
     * Page URL passed as the first key to every MediaController sound call, so a sound is found by
     * this URL together with the page's uniqueID.
     */
    private String mURL;
    /**
     * Set by destroy(); checked at the start of the popup, video, activity, recording, reward and
     * user-refresh entry points.
     */
    private boolean isDestroyed;
    private boolean keyboardVisible;

    /**
     * Builds a new ABCActivityController for each interface, while the MediaController comes from
     * the shared getInstance().
     */
    public WebInterface(final Context context, WebView webView, String url) {
        mContext = context;
        this.webView = webView;
        this.mURL = url;
        mediaController = MediaController.getInstance();
        mABCActivityController = new ABCActivityController();
    }

    public boolean isActivityCompleted() {
        return mABCActivityController.isActivityCompleted();
    }

    /**
     * A positive game id counts as in progress; a game id of 0 or below counts as no game running.
     */
    public boolean isActivityInProgress() {
        return mABCActivityController.getGameId() > 0;
    }

    /**
     * Clears only the references. Callbacks already queued can still run, but their null checks on
     * webView and mediaController make them skip the WebView and controller work.
     */
    public void destroy() {
        isDestroyed = true;
        mediaController = null;
        webView = null;
    }

    /**
     * Registers a sound for the page and reports "onLoaded" back to it once the player is
     * prepared. The type string is upper-cased and looked up as a SoundType constant, for example
     * "rollover" becomes ROLLOVER. A type that matches no constant makes valueOf throw
     * IllegalArgumentException, and a missing type throws NullPointerException on toUpperCase.
     */
    @JavascriptInterface
    public void addSound(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            final String uniqueId = args.get("uniqueID");
            final String url = args.get("url");
            final ABCSoundPlayer.SoundType soundType = ABCSoundPlayer.SoundType.valueOf(args.get("type").toUpperCase());

            Logger.i(TAG, "AddSound: args: " + args);

            // JavaScript interface methods run off the main thread, and WebView calls must be made
            // on the UI thread, so the notification is posted through runOnUiThread.
            ABCSoundPlayer.OnABCPreparedListener onPrepared = new ABCSoundPlayer.OnABCPreparedListener() {
                @Override
                public void onPrepared(final ABCSoundPlayer mp) {
                    ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:" + "updateMediaPlayer('" + mp.getUniqueId() + "', 'onLoaded')");
                                Logger.v(TAG, "web on prepared Media URI: " + mp.getMediaPlayerURI() + "media unique id: " + mp.getUniqueId());
                            }
                        }
                    });
                }
            };

            // Adds the sound under this page URL and the page's uniqueId, tagged with the current
            // game's cId, and attaches the prepared listener above.
            final ABCSoundPlayer player = mediaController.addSoundFromWebInterface(
                    mURL,
                    url,
                    soundType,
                    onPrepared,
                    uniqueId,
                    mABCActivityController.getCId());

            // PREPARED: the player is already prepared
            if (player != null && ABCSoundPlayer.PREPARED == player.getState()) {
                ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the same message as the prepared listener, so the page gets
                        // "onLoaded" whether preparation finished before or after
                        // addSoundFromWebInterface returned.
                        if (webView != null) {
                            webView.loadUrl("javascript:" + "updateMediaPlayer('" + player.getUniqueId() + "', 'onLoaded')");
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts or resumes a sound and reports "onComplete" to the page when it finishes. Calls are
     * dropped while the WebView is missing or not shown on screen.
     */
    @JavascriptInterface
    public void play(String argumentString) {
        //safely return if webview is not available or webview not shown on screen
        if(webView == null || !webView.isShown() ) {
            return;
        }

        Logger.v(TAG, "play() arguments: " + argumentString);

        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            final String uniqueId = args.get("uniqueID");
            // Looks the player up by this page URL and uniqueID; a null result still reaches
            // resumeFromWeb in the final branch.
            final ABCSoundPlayer player = mediaController.getSound(mURL, args.get("uniqueID"));

            if (player != null) {
                // Clears the flag that pause() sets, so a sound the user paused can play again.
                player.setIsUserPaused(false);
            }

            // On completion, tells the page "onComplete" and then detaches the sound under the
            // same page URL and uniqueId.
            final ABCSoundPlayer.OnABCCompleteListener onComplete = new ABCSoundPlayer.OnABCCompleteListener() {
                @Override
                public void onComplete(final ABCSoundPlayer mp) {
                    ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:" + "updateMediaPlayer('" + mp.getUniqueId() + "', 'onComplete')");
                                Logger.v(TAG, "web on complete Media URI: " + mp.getMediaPlayerURI() + " media unique id: " + mp.getUniqueId());
                                mediaController.detachSound(mURL, uniqueId);
                            }
                        }
                    });
                }
            };

            // IDLE, INITIALIZED and PREPARING: the player is not prepared yet, so resume once it is
            if (player != null && !player.getSoundType().equals(ABCSoundPlayer.SoundType.ROLLOVER) && (player.getState() == ABCSoundPlayer.IDLE || ABCSoundPlayer.INITIALIZED == player.getState() || ABCSoundPlayer.PREPARING == player.getState())) {
                // Case for a non-rollover player in IDLE, INITIALIZED or PREPARING: playback is
                // deferred to a prepared listener that first sends "onLoaded" and then resumes.
                // For example, a narration player still PREPARING starts only after onPrepared
                // fires, whereas a ROLLOVER player in the same state takes the next branch and
                // resumes at once.
                player.setABCOnPreparedListener(new ABCSoundPlayer.OnABCPreparedListener() {
                    @Override
                    public void onPrepared(final ABCSoundPlayer mp) {
                        ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:" + "updateMediaPlayer('" + mp.getUniqueId() + "', 'onLoaded')");
                                }
                            }
                        });
                        // destroy() may have cleared the controller before preparation finished.
                        if (mediaController != null) {
                            mediaController.resumeFromWeb(mURL, uniqueId, onComplete);
                        }
                    }
                });
            } else if(player != null && player.getSoundType().equals(ABCSoundPlayer.SoundType.ROLLOVER)) {
                // Rollover sounds are resumed immediately, whatever state the player is in.
                mediaController.resumeFromWeb(mURL, uniqueId, onComplete);
            } else {
                // Covers prepared or playing players and a null player for an unknown uniqueID;
                // all go straight to resumeFromWeb.
                mediaController.resumeFromWeb(mURL, uniqueId, onComplete);
            }
        }
    }

    /**
     * Only a player that is currently playing is paused and marked as paused by the user; pausing
     * an idle or unknown sound does nothing.
     */
    @JavascriptInterface
    public void pause(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            final ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, args.get("uniqueID"));
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.setIsUserPaused(true);
            }
        }
    }

    /**
     * Detaches the sound with the given uniqueID from this page's sounds.
     */
    @JavascriptInterface
    public void stop(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            mediaController.detachSound(mURL, args.get("uniqueID"));
        }
    }

    @JavascriptInterface
    public void setLoop(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, args.get("uniqueID"));
            if (mediaPlayer != null) {
                // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
                // or other value turns looping off.
                mediaPlayer.setLooping(Boolean.parseBoolean(args.get("loop")));
            }
        }
    }

    /**
     * Returns the duration string from the player. It returns "0" when the controller is gone, the
     * uniqueID is unknown, or the player reports no duration.
     */
    @JavascriptInterface
    public String getDuration(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, args.get("uniqueID"));
            if (mediaPlayer != null && mediaPlayer.getDurationInSec() != null) {
                return mediaPlayer.getDurationInSec();
            }
        }
        return "0";
    }

    /**
     * Returns the player's position string. The same "0" fallback applies as in getDuration.
     */
    @JavascriptInterface
    public String getPosition(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, args.get("uniqueID"));
            if (mediaPlayer != null && mediaPlayer.getPosition() != null) {
                String position = mediaPlayer.getPosition();
                Logger.v(TAG, "getPosition: " + position);
                return position;
            }
        }
        return "0";
    }

    /**
     * Seeks only when a player exists for a non-empty uniqueID; the position is handed to the
     * player as the raw string from the page.
     */
    @JavascriptInterface
    public void setPosition(String argumentString) {
        if (mediaController != null) {
            Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
            Logger.v(TAG, "setPosition: " + args);
            ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, args.get("uniqueID"));
            if(mediaPlayer != null && !Utils.isEmpty(args.get("uniqueID"))) {
                mediaController.getSound(mURL, args.get("uniqueID")).setPosition(args.get("position"));
            }
        }
    }

    /**
     * Shows a popup for a URL, optionally behind a password prompt. Nothing happens after
     * destroy() or when the URL is empty or missing.
     */
    @JavascriptInterface
    public void showPopup(String argumentString) {
        if (isDestroyed) {
            return;
        }

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        final String url = args.get("url");
        String password = args.get("password");

        // A password value of "true" in any case shows the password prompt first. On success the
        // method calls itself with only the url, so the second pass has no password key and takes
        // the else branch.
        if ("true".equalsIgnoreCase(password)) {
            PopupPassword popupPassword = PopupPassword.newInstance();
            popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                @Override
                public void onPasswordValid() {
                    showPopup("url=" + url);
                }
            });
            // The prompt is shown with a null tag on the activity's support fragment manager.
            popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        } else {
            try {
                if (!Utils.isEmpty(url)) {
                    // Any URL containing "feedback.php" opens the native feedback popup instead of
                    // a web page.
                    if(url.contains("feedback.php")) {
                        PopupAppFeedback.newInstance().show(((GenericActivity)mContext).getSupportFragmentManager());
                    }
                    else {
                        // Other URLs are UTF-8 decoded, loaded without a host prefix into a
                        // WebFragment marked to update its parent WebView, and shown at the popup
                        // size from DisplayHelper.
                        WebFragment webFragment = WebFragment.builder()
                                .initUrlWithoutHost(URLDecoder.decode(url, "UTF-8"))
                                .updateParentWebView(true)
                                .build();
                        ((GenericActivity) mContext).showPopup(webFragment, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // URLDecoder.decode with a charset name declares this checked exception, and UTF-8
                // is a charset every Java platform must support.
                Logger.e(TAG, "WebInterface.showPopup(): Failed to pop up a webview: " + e.toString());
            }
        }
    }

    /**
     * Opens a native video player. Nothing happens after destroy().
     */
    @JavascriptInterface
    public void showVideo(String argumentString) {
        if (isDestroyed) {
            return;
        }

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        String urlString;
        try {
            // The presence of a movieId key, even with an empty value, chooses the theater player;
            // otherwise the plain VideoPlayerActivity is used.
            if(args.containsKey("movieId")){
                Intent intent = new Intent(mContext, ShoppingTheaterMoviePlayerActivity.class);
                intent.putExtra("url", args.get("url"));
                // Missing ids become empty strings, and missing flags become false, so the player
                // always receives every extra.
                intent.putExtra("movieId", args.get("movieId") != null ? args.get("movieId") : "");
                intent.putExtra("groupId", args.get("groupId") != null ? args.get("groupId") : "");
                intent.putExtra("pathid", args.get("pathid") != null ? args.get("pathid") : "");
                intent.putExtra("lessonid", args.get("lessonId") != null ? args.get("lessonId") : "");

                intent.putExtra("startFullScreen", args.get("startFullScreen") != null ? Boolean.parseBoolean(args.get("startFullScreen")) : false);
                intent.putExtra("hideControls", args.get("hideControls") != null ? Boolean.parseBoolean(args.get("hideControls")) : false);
                intent.putExtra("pathid", args.get("pathid") != null ? args.get("pathid") : "");
                // The lowercase "lessonid" key overrides the camel-case "lessonId" written above
                // when present; otherwise the earlier value is kept. For example, lessonId=7 alone
                // gives "7", and adding lessonid=9 gives "9".
                intent.putExtra("lessonid", args.get("lessonid") != null ? args.get("lessonid") : intent.getStringExtra("lessonid"));
                mContext.startActivity(intent);
            }
            else{
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                // The plain player receives the URL decoded from UTF-8 as "videoURL".
                urlString = URLDecoder.decode(args.get("url"), "UTF-8");
                intent.putExtra("videoURL", urlString);
                // Inside NonMemberActivity the player is started for a result with request code
                // VIDEO_PLAYER, so that activity is called back when the player closes; other
                // hosts start it plainly.
                if(mContext instanceof NonMemberActivity) {
                    ((NonMemberActivity)mContext).startActivityForResult(intent, NonMemberActivity.VIDEO_PLAYER);
                }
                else {
                    mContext.startActivity(intent);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "Failed to open a video activity.", e);
        }
    }

    /**
     * Closes the host's current popup unless this interface was destroyed.
     */
    @JavascriptInterface
    public void hidePopup() {
        if (isDestroyed) {
            return;
        }

        ((GenericActivity)mContext).hidePopup();
    }

    /**
     * Closes the popup or navigates to a URL. With no url it only closes the popup. With a url and
     * popup=false it closes the popup and replaces the main content with a WebFragment added to
     * the back stack. With popup=true it replaces the content inside the open popup, and does
     * nothing if no popup fragment exists.
     */
    @JavascriptInterface
    public void hidePopup(String argumentString) {
        if (isDestroyed) {
            return;
        }

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);

        // The popup flag defaults to false when the key is absent.
        boolean popup = args.get("popup") != null ? Boolean.parseBoolean(args.get("popup")) : false;

        if (Utils.isEmpty(args.get("url"))) {
            hidePopup();
        } else {
            if (!popup) {
                hidePopup();
                ((GenericShellActivity)mContext).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(args.get("url")).build());
            } else {
                PopupFragment frag = ((GenericActivity) mContext).getPopupFragment();
                if (frag != null) {
                    frag.fragReplaceFragment(WebFragment.builder().initUrl(args.get("url")).build());
                }
            }
        }
    }

    /**
     * Starts a game from page arguments. Keys are matched case-sensitively, so only the exact
     * lowercase names and "goToUrl" are read, and any missing key leaves its field null.
     * trackEvent is set to true on every call from the page.
     */
    @JavascriptInterface
    public void startActivity(String argumentString) {
        if (isDestroyed) {
            return;
        }

        Logger.d(TAG, "startActivity: argumentString: " + argumentString);
        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        ABCActivityController.Params params = new ABCActivityController.Params();
        params.cId = args.get("cid");
        params.gameId = args.get("gameid");
        params.level = args.get("level");
        params.groupId = args.get("groupid");
        params.pathId = args.get("pathid");
        params.lessonId = args.get("lessonid");
        params.instance = args.get("instance");
        params.lastarea = args.get("lastarea");
        params.goTo = args.get("goToUrl");
        params.trackEvent = true;
        mABCActivityController.startABCActivity(params);
    }

    /**
     * Cancels the game through the controller that was used to start it.
     */
    @JavascriptInterface
    public void cancelActivity() {
        if (isDestroyed) {
            return;
        }

        mABCActivityController.cancelABCActivity();
    }

    /**
     * Ends the game through the same controller, which marks it completed or not for
     * isActivityCompleted().
     */
    @JavascriptInterface
    public void endActivity() {
        if (isDestroyed) {
            return;
        }

        mABCActivityController.endABCActivity();
    }

    /**
     * Checks run in order: the missing-microphone message takes precedence over the
     * missing-permission message, and each is shown as a message popup. A RecordingFragment is
     * added only when both checks pass and no recording fragment is already visible, so repeated
     * calls do not stack fragments.
     */
    @JavascriptInterface
    public void startRecording(String argumentString) {
        Logger.d(TAG, "WebInterface().startRecording() argumentString = " + argumentString);
        if (isDestroyed) {
            return;
        }

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);

        if(!RecordingController.hasMicrophone()) {
            String title = mContext.getString(R.string.popup_rec_missing_microphone_title);
            String body = mContext.getString(R.string.popup_rec_missing_microphone_body);
            PopupMessage.newInstance(title, body, true).show(((FragmentActivity) mContext).getSupportFragmentManager(), null);

        } else if(!RecordingController.hasRecordingPermission()) {
            String title = mContext.getString(R.string.popup_rec_missing_permission_title);
            String body = mContext.getString(R.string.popup_rec_missing_permission_body);
            PopupMessage.newInstance(title, body, true).show(((FragmentActivity) mContext).getSupportFragmentManager(), null);

        } else if(!((GenericActivity)mContext).isRecordingFragmentVisible()) {
            ((GenericShellActivity)mContext).addFragment(RecordingFragment.newInstance(
                        args.get("cid"),
                        args.get("type"),
                        args.get("uri"),
                        args.get("pageSection")),
                    RecordingFragment.class.getSimpleName());
        }
    }

    /**
     * Sends a POST to the pet-park rewards endpoint with a fixed action, the used item id from
     * "petItemId" and the current session user's id. The success response is ignored, and the
     * error listener is null.
     */
    @JavascriptInterface
    public void updatePetParkRewards(String argumentString) {
        if (isDestroyed) {
            return;
        }

        final Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        StringRequest jsObjRequest = new StringRequest(
                Request.Method.POST,
                Config.getInstance().constructUrl(mContext.getString(R.string.petParkRewards)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // no callback data is needed
                    }
                }, null) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "give_pet_exp");
                params.put("useditemid", args.get("petItemId"));
                params.put("userid", SessionController.getInstance().getCurrentUser().userId);
                return params;
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Refreshes the session, and on success broadcasts "actionSessionUpdated" through the
     * application-wide LocalBroadcastManager to any receivers registered for that action.
     */
    @JavascriptInterface
    public void updateUser() {
        Logger.d(TAG, "WebInterface().updateUser()");
        if (isDestroyed) {
            return;
        }

        SessionController.getInstance().refreshSession(new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                Intent intent = new Intent("actionSessionUpdated");
                LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Passes the page's "url" value to the session controller as the new avatar.
     */
    @JavascriptInterface
    public void updateAvatar(String argumentString) {
        String url = Utils.convertToHashtable(argumentString).get("url");
        SessionController.getInstance().updateAvatar(url);
        Logger.d(TAG, "WebInterface().updateAvatar(): " + argumentString);
    }

    /**
     * Stores the password first, which sends the user to login instead when no password is given.
     * A valid session with a token then relogs in without a listener, and an invalid session goes
     * to the intro. A valid session without a token does nothing further here.
     */
    @Deprecated
    @JavascriptInterface
    public void reloginUser(String argumentString) {
        // make sure the user password is updated first
        updatePassword(argumentString);

        SessionController sessionController = SessionController.getInstance();
        if (SessionController.isSessionValid()) {
            if (APIController.getInstance().isTokenSet()) {
                sessionController.relogin(null);
            }
        } else {
            NavigationHelper.launchIntro(mContext);
        }
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @JavascriptInterface
    public void updatePassword(String argumentString) {
        String password = Utils.convertToHashtable(argumentString).get("password");

        if (Utils.isEmpty(password)) {
            NavigationHelper.launchLogin(mContext, mContext.getString(R.string.account_update_relogin));
        } else {
            SessionController.getInstance().updatePassword(password);
        }
        Logger.d(TAG, "WebInterface().userLogin()");
    }

    // these are the current user's tickets, so only the current user's total is updated
    @JavascriptInterface
    public void updateTotalTickets(String argumentString) {
        Logger.d(TAG, "WebInterface().updateTicketTotal(): " + argumentString);

        @SuppressWarnings("UnnecessaryLocalVariable")
        int ticketTotal = Integer.valueOf(Utils.convertToHashtable(argumentString).get("ticketTotal"));
        SessionController.getInstance().updateTicketTotal(ticketTotal);
    }

    /**
     * Takes the step as an int from JavaScript rather than an argument string. Only a
     * RegpathActivity host advances; any other host ignores the call, and exceptions are logged.
     */
    @JavascriptInterface
    public void progressRegPath(int step) {
        try {
            if(mContext instanceof RegpathActivity) {
                ((RegpathActivity)mContext).progressRegPath(step);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to open a video activity.", e);
        }
    }


    /**
     * Handle the event of a completed registration and login with the new credentials.
     * @param argumentString unused
     */
    @JavascriptInterface
    public void registrationComplete(String argumentString) {
        // Shares relogin() with both regpathComplete overloads.
        relogin();
    }



    /**
     * Handle the event of a completed registration and login with the new credentials.
     */
    @JavascriptInterface
    @Deprecated
    public void regpathComplete() {
        // Delegates with an empty string, so both overloads follow the same relogin path.
        regpathComplete("");
    }



    /**
     * Handle the event of a completed registration and login with the new credentials.
     * @param argumentString unused
     */
    @JavascriptInterface
    public void regpathComplete(String argumentString) {
        relogin();
    }
    
    
    
    /**
     * Perform the Relogin to get the session associated with the credentials.
     */
    private void relogin() {
        // Resolved up front so both login fallbacks show the same text.
        final String message = mContext.getResources().getString(R.string.thank_you_for_registering);
        SessionController sessionController = SessionController.getInstance();
        if (SessionController.isSessionValid()) {
            if (APIController.getInstance().isTokenSet()) {
                sessionController.relogin(new SessionController.Listener() {
                    @Override
                    public void onNavigateTo(String route) {
                        NavigationHelper.handleGoToNavigation((GenericActivity)mContext, route);
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        NavigationHelper.launchLogin(mContext, message);
                    }
                });
            }
            else {
                NavigationHelper.launchLogin(mContext, message);
            }
        } else {
            NavigationHelper.launchIntro(mContext);
        }
    }

    // Load the jigsaw puzzle page with the image from the imgurl key
    @JavascriptInterface
    public void makePuzzle(String argumentString) {
        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        // Appends the imgurl value as given, without encoding, before DisplayHelper adds its
        // dimension parameters; a missing imgurl appends the text null. The result is loaded into
        // this same WebView, replacing the current page.
        final String puzzleUrl = DisplayHelper.getInstance().appendDimenParms(Config.getInstance().constructUrl(mContext.getString(R.string.puzzles_jigsaw)) + "?imgurl=" + args.get("imgurl"));

        ((GenericActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(puzzleUrl);
                }
            }
        });
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @JavascriptInterface
    public void goLogin(String argumentString) {
        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);

        boolean canGoBack = args.get("cangoback") != null ? Boolean.parseBoolean(args.get("cangoback")) : true;
        boolean isPopup = args.get("popup") != null ? Boolean.parseBoolean(args.get("popup")) : false;
        String message = args.get("message") != null ? args.get("message") : "";

        if (isPopup) {
            NavigationHelper.showLoginPopup(mContext);
        } else if (canGoBack) {
            NavigationHelper.goToLogin(mContext, message);
        } else {
            NavigationHelper.launchLogin(mContext, message);
        }
    }

    /**
     * Hands a non-empty URL to the system with ACTION_VIEW, so whichever installed app handles it
     * opens it; an empty URL is only logged.
     */
    @JavascriptInterface
    public void openUrl(String argumentString) {
        String url = Utils.convertToHashtable(argumentString).get("url");

        if (!Utils.isEmpty(url)) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(myIntent);
        } else {
            Logger.d(TAG, "Attempting to open an empty url via openUrl.");
        }
    }

    @SuppressWarnings("UnusedParameters")
    @JavascriptInterface
    public void logout(String argumentString) {
        SessionController.getInstance().logout(new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                NavigationHelper.launchNonMember(mContext);
            }
        });
    }

    /**
     * Does nothing unless both username and password are non-empty. navigate="false", in any case,
     * suppresses both the route navigation on success and the login screen on failure; any other
     * value or its absence allows both.
     */
    @JavascriptInterface
    public void login(String argumentString) {

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        String username = args.get("username");
        String password = args.get("password");
        final String navigate = args.get("navigate");

        if (Utils.isEmpty(username) || Utils.isEmpty(password)) { return; }

        SessionController.getInstance().login(username, password, new SessionController.Listener() {
            @Override
            public void onNavigateTo(String route) {
                if (!"false".equalsIgnoreCase(navigate)) {
                    NavigationHelper.handleGoToNavigation((GenericActivity) mContext, route);
                }
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                if (!"false".equalsIgnoreCase(navigate)) {
                    NavigationHelper.launchLogin(mContext, failure.message);
                }
            }

        });
    }

    @JavascriptInterface
    public void openInternalUrl(final String argumentString) {

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);

        final String url = args.get("url");
        // Orientation defaults to landscape, and device defaults to all.
        final String orientation = args.get("orientation") != null ? args.get("orientation") : "landscape";
        final String device = args.get("device") != null ? args.get("device") : "all";   // phone, tablet, all

        Intent intent = new Intent(mContext, FullscreenWebActivity.class);
        intent.putExtra("url", url);

        // The orientation extra is added only when the device filter matches: all, phone on a
        // non-tablet, or tablet on a tablet. For example, device=phone on a tablet starts the
        // activity without an orientation, as does an unrecognised device value.
        if (device.equalsIgnoreCase("all")) {
            intent.putExtra("orientation", orientation);
        } else if (device.equalsIgnoreCase("phone") && !Utils.isTablet(mContext)) {
            intent.putExtra("orientation", orientation);
        } else if (device.equalsIgnoreCase("tablet") && Utils.isTablet(mContext)) {
            intent.putExtra("orientation", orientation);
        }

        // The fullscreen activity is started first, and then the host activity is finished, so it
        // is replaced rather than kept underneath.
        mContext.startActivity(intent);
        ((GenericActivity)mContext).finish();
    }

    /**
     * Passes the page's keyboard offset and scale to AndroidBug5497Workaround. The scale falls
     * back to 1 when it is missing or not a number, since Float.parseFloat throws for both. The
     * offset has no fallback, so a missing or non-numeric offset throws from this method.
     */
    @JavascriptInterface
    public void setKeyboardOffset(final String argumentString) {

        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        float scale = 1;
        try {
            scale = Float.parseFloat(args.get("scale"));
        } catch (Exception ex) {
            Logger.w(TAG, ex.getMessage());
            scale = 1;
        }
        AndroidBug5497Workaround.setWebpageData(Float.parseFloat(args.get("offset")), scale);
    }

    /**
     * Ignores calls without a userId. After the session controller switches users, it relogs in
     * and navigates to the returned route when the host is a GenericActivity.
     */
    @JavascriptInterface
    public void switchUser(final String argumentString) {
        Logger.d(TAG, "switchUser: " + argumentString);
        String userId = Utils.convertToHashtable(argumentString).get("userId");
        if (Utils.isEmpty(userId)) { return; }

        final SessionController sessionController = SessionController.getInstance();
        sessionController.switchToUser(userId, new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                sessionController.relogin(new SessionController.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.d(TAG, "switchUser: relogin success: " + response);
                    }

                    @Override
                    public void onNavigateTo(String route) {
                        if (mContext instanceof GenericActivity) {
                            NavigationHelper.handleGoToNavigation((GenericActivity) mContext, route);
                        }
                        Logger.d(TAG, "switchUser: onNavigateTo: " + route);
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        // An invalid-token failure returns early here, without any further
                        // handling.
                        if (failure.code == APIController.ERROR_INVALID_TOKEN) {
                            return;
                        }

                        if (failure.code == APIController.ERROR_ACTION_INVALID) {

                        }
                    }
                });
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {

            }

            @Override
            public void onError(Exception exception) {

            }
        });
    }

    /**
     * Logs the page's message at info level under the tag the page supplies.
     */
    @JavascriptInterface
    public void consoleLog(final String argumentString) {
        Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        Logger.i(args.get("tag"), args.get("message"));
    }

    /**
     * Skipped when analytics is disabled; otherwise every key/value pair from the page is sent to
     * Swrve as a user property.
     */
    @JavascriptInterface
    public void trackSwrveUserProperty(final String argumentString) {
        Logger.d(TAG, "trackSwrveUserProperty: " + argumentString);
        if(SwrveAnalytics.isEnabled()) {
            Map<String, String> args = Utils.convertToHashtable(argumentString);
            SwrveInstance.getInstance().userUpdate(args);
        }
    }

    @JavascriptInterface
    public void trackSwrveEvent(final String argumentString) {
        Logger.d(TAG, "trackSwrveEvent: " + argumentString);
        if(SwrveAnalytics.isEnabled()) {
            Map<String, String> args = Utils.convertToHashtable(argumentString);
            // Removing "evt" takes the event name out of the map, so only the remaining pairs are
            // sent as the payload. For example, {evt: "A.b", level: "2"} becomes event "A.b" with
            // payload {level: "2"}.
            String eventDescriptor = args.remove("evt");


            // filter out the UI.nmhp.load event
            if (!Utils.isEmpty(eventDescriptor) && !eventDescriptor.equals("UI.nmhp.load")) {
                SwrveInstance.getInstance().event(eventDescriptor, args);
            }
        }
    }

    /**
     * The parsed arguments are discarded. The keyboard is forced open for the WebView when one
     * exists, and the application-wide flag is set to visible even when the WebView is null.
     */
    @JavascriptInterface
    public void showSoftKeyboard(final String argumentString) {
        Utils.convertToHashtable(argumentString);
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (webView != null) {
            imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
        }
        CalleRelApplication.setKeyboardVisible(true);
    }

    /**
     * Hides the keyboard through the WebView's window token when the WebView exists, and clears
     * the application-wide visibility flag either way.
     */
    @JavascriptInterface
    public void hideSoftKeyboard(final String argumentString) {
        Utils.convertToHashtable(argumentString);
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (webView != null) {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
        CalleRelApplication.setKeyboardVisible(false);
    }

}
