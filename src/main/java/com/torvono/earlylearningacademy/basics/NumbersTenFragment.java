/*
 * Shows the numbers six to ten as a map screen whose data comes from the bundled asset
 * json/numbersten.json, which setData maps into a GenericMapDTO. On creation it registers the
 * shared numbers intro sound under this fragment's tag and requests it. Each public click method
 * opens one WebFragment on a string-resource URL, through the host activity's back-stack replace
 * call.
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
 * Basics 6 - 10 Fragment
 */

public class NumbersTenFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // The same intro resource as the other number screens is registered and requested under
        // this fragment's own tag, so the sound is requested once per fragment instance.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));
        JSONObject json = Utils.getJSONFromAsset("json/numbersten.json");
        // setData receives the asset as text together with the DTO class it is mapped into.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        // The event name marks this as the 6 to 10 page. One copy goes to each analytics type,
        // ADOBE and LEGACY.
        Event event = new Event("native member::native classroom::native basics::native 6 to 10");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * getActivity() must be a GenericShellActivity, or the cast throws ClassCastException. The
     * page opened comes only from the basicsSix string resource.
     */
    public void sixClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsSix)).build());
    }

    public void sevenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsSeven)).build());
    }

    public void eightClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsEight)).build());
    }

    public void nineClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsNine)).build());
    }

    public void tenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsTen)).build());
    }

    /**
     * Opens the combined page from basicsSixToTen, in the same way as the single-number methods
     * above.
     */
    public void sixToTenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsSixToTen)).build());
    }
}
