/*
 * Hosts a full-screen web fragment for visitors without a membership. It opens either the
 * non-member home page from resources or a URL passed in the "url" extra. While the activity
 * exists it is registered with the application as a background listener. Each return to the
 * foreground asks a new APIInitHelper for an enumerate request, with this activity as the init
 * listener. Resume logs a home-page analytics event, and resume and pause switch the Facebook
 * app-events logger on and off when its resource flag is set. Video player results with request
 * code VIDEO_PLAYER are passed on to notifyVideoPlayerClosed.
 */
package com.torvono.earlylearningacademy.nonmember;

import android.content.Intent;
import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.web.WebClient;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.facebook.AppEventsLogger;

public class NonMemberActivity extends GenericActivity implements APIInitListener, CalleRelApplication.BackgroundListener {

    public static String TAG = NonMemberActivity.class.getName();
    /**
     * Request code checked in onActivityResult; a result that comes back with any other code is
     * ignored there.
     */
    public static final int VIDEO_PLAYER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.preferred_orientation_enabled)) {
            setPreferredOrientation();
        }

        String url = getString(R.string.nonMemberHomePage);
        Bundle extras = getIntent().getExtras();

        // The extra overrides the resource default only when the key is present, so a launch
        // without extras opens the non-member home page.
        if (extras != null && extras.containsKey("url")) {
            url = extras.getString("url");
        }

        setContentView(R.layout.non_member_activity);

        setLoadingScreenBackgroundColor(getResources().getColor(android.R.color.transparent));

        // replace, not add, so after recreation the container holds one fresh web fragment instead
        // of a second one stacked on the restored fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nonmember_content, WebFragment.builder()
                        .initUrl(url)
                        .injectKeyboardJS(true)
                        .blockDoubleTap(true)
                        .build())
                .commit();

        // Paired with the removal in onDestroy; until then the application holds a reference to
        // this activity object.
        CalleRelApplication.get().addBackgroundListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackEvent();

        // Activation here and deactivation in onPause check the same flag, so the two calls stay
        // balanced.
        if (getResources().getBoolean(R.bool.fb_tracking_enabled)) {
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getResources().getBoolean(R.bool.fb_tracking_enabled)) {
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed player results are dropped; only RESULT_OK reads the filename and
        // progress extras.
        if (requestCode == VIDEO_PLAYER && resultCode == RESULT_OK) {
            notifyVideoPlayerClosed(data.getStringExtra("filename"), data.getStringExtra("progress"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CalleRelApplication.get().removeBackgroundListener(this);
    }

    private void trackEvent() {
        // Logs the load event when no page has been recorded yet (currentUrl null) or the last URL
        // contains "home_page": a URL ending "home_page.html" is tracked, and one ending
        // "games.html" is not.
        if (WebClient.currentUrl == null || WebClient.currentUrl.contains("home_page")) {
            Event event = new Event("UI.nmhp.load",
                    AnalyticsController.AnalyticsType.SWRVE,
                    Event.EventType.STATE);
            AnalyticsController.trackEvent(event);
        }
    }

    @Override
    public void onInitError(String error) {

    }

    @Override
    public void onInitLoginError() {

    }

    @Override
    public void onInitSuccess() {

    }

    @Override
    public void onInitLoginSuccess() {

    }

    /**
     * This answer and isEnterApplication's go to the APIInitHelper built in onBecameForeground;
     * the four init callbacks above do nothing with its outcome.
     */
    @Override
    public boolean tryReLogin() {
        return true;
    }

    @Override
    public boolean isEnterApplication() {
        return true;
    }


    @Override
    public void onBecameForeground() {
        // A new helper is built on every foreground transition, with this activity serving as both
        // the context and the listener.
        APIInitHelper apiInitHelper = new APIInitHelper(this,this);
        apiInitHelper.requestEnumerate();
    }

    @Override
    public void onBecameBackground() {
    }
}
