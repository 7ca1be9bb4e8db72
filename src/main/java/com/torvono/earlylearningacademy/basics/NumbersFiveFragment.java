/*
 * Shows the numbers one to five as a map screen whose data comes from the bundled asset
 * json/numbersfive.json, which setData maps into a GenericMapDTO. On creation it registers the
 * numbers intro sound under this fragment's tag and requests it straight away. Each public click
 * method opens one WebFragment on a string-resource URL, through the host activity's back-stack
 * replace call.
 */
package com.torvono.earlylearningacademy.basics;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.json.JSONObject;

/**
 * Basics 1 - 5 Fragment
 */

public class NumbersFiveFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Unlike the topics grid, the intro is requested in onCreate, right after it is
        // registered. It is therefore asked for once per fragment instance rather than on each
        // view creation.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));
        JSONObject json = Utils.getJSONFromAsset("json/numbersfive.json");
        // The asset is read as a JSONObject and turned back into text, because setData takes the
        // text together with the class to map it into.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        // One free-play event for the 1 to 5 page is added once per analytics type, ADOBE and
        // LEGACY.
        Event event = new Event("native member::native classroom::native basics::native 1 to 5");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * getActivity() must be a GenericShellActivity, or the cast throws ClassCastException. The
     * page opened comes only from the basicsOne string resource.
     */
    public void oneClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsOne)).build());
    }

    public void twoClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsTwo)).build());
    }

    public void threeClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsThree)).build());
    }

    public void fourClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsFour)).build());
    }

    public void fiveClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsFive)).build());
    }

    /**
     * Opens the combined page from basicsOneToFive, in the same way as the single-number methods
     * above.
     */
    public void oneToFiveClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsOneToFive)).build());
    }
}
