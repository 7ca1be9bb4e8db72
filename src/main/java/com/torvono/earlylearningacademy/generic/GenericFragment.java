/*
 * Base fragment that saves the shared analytics page area when created, resets its event list on
 * each start and sends it on each resume. It ties media playback to the fragment's tag through
 * MediaController, so resume, pause and detach follow the fragment lifecycle. As a Volley error
 * listener it hides the host activity's loading screen.
 */
package com.torvono.earlylearningacademy.generic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Fragment Class. This class communicates to the GenericActivity class.
 */
public class GenericFragment extends Fragment implements
        Response.ErrorListener {

    private static final String TAG = GenericFragment.class.getName();

    protected String mAnalyticsPrefix;
    protected List<Event> mEventList;
    /**
     * Page area in effect when this fragment was created, before configureAnalytics may overwrite
     * the shared value.
     */
    protected String mPreviousPageArea;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousPageArea = AnalyticsController.PAGE_AREA;
    }

    @Override
    public void onStart() {
        super.onStart();
        configureAnalytics();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsController.trackEvent(mEventList);

        // Media for this tag is not resumed while an AnimalFragment is the host's current
        // fragment. The host is cast to GenericActivity here.
        if (isResumed()) {
            Fragment f = ((GenericActivity) getActivity()).getCurrentFragment();
            if (!(f instanceof AnimalFragment))
                MediaController.getInstance().resumeByTag(getTag());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaController.getInstance().pauseByTag(getTag());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MediaController.getInstance().detachByTag(getTag());
    }

    protected void configureAnalytics() {
        configureAnalytics("");
    }

    /**
     * A non-empty pageArea replaces the shared static page area; an empty one, as from the
     * no-argument overload, leaves it unchanged. Every call discards previously queued events.
     */
    protected void configureAnalytics(String pageArea) {
        if (!Utils.isEmpty(pageArea)) {
            AnalyticsController.PAGE_AREA = pageArea;
        }
        mEventList = new ArrayList<Event>();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.d(TAG, "volleyFail: " + error);

        Activity activity = getActivity();

        // The host may be gone or finishing when the error arrives, so it is checked before its
        // loading screen is hidden.
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity)
            ((GenericActivity) getActivity()).hideLoadingScreen();
    }
}
