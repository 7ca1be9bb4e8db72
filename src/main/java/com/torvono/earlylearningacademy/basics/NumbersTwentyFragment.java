/*
 * Shows the numbers eleven to twenty as a map screen whose data comes from the bundled asset
 * json/numberstwenty.json, which setData maps into a GenericMapDTO. On creation it registers the
 * shared numbers intro sound under this fragment's tag and requests it straight away. Each of the
 * eleven public click methods opens one WebFragment on a string-resource URL, through the host
 * activity's back-stack replace call. There are ten single-number methods and one for the whole
 * range.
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
 * Basics 11 - 20 Fragment
 */

public class NumbersTwentyFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // The intro is requested immediately after addSound, in onCreate, so it is asked for once
        // per fragment instance and not on each view creation.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));
        JSONObject json = Utils.getJSONFromAsset("json/numberstwenty.json");
        // The parsed asset is turned back into text because setData takes the text together with
        // the class it maps into.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        // The event name marks this as the 11 to 20 page. One copy goes to ADOBE and one to
        // LEGACY.
        Event event = new Event("native member::native classroom::native basics::native 11 to 20");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * getActivity() must be a GenericShellActivity, or the cast throws ClassCastException. The
     * page opened comes only from the basicsEleven string resource.
     */
    public void elevenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsEleven)).build());
    }

    public void twelveClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsTwelve)).build());
    }

    public void thirteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsThirteen)).build());
    }

    public void fourteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsFourteen)).build());
    }

    public void fifteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsFifteen)).build());
    }

    /**
     * Each method from here to twentyClick follows the same pattern, with basicsSixteen to
     * basicsTwenty as the URL resources.
     */
    public void sixteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsSixteen)).build());
    }

    public void seventeenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsSeventeen)).build());
    }

    public void eighteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsEighteen)).build());
    }

    public void nineteenClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsNineteen)).build());
    }

    public void twentyClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsTwenty)).build());
    }

    /**
     * Opens the combined page from basicsElevenToTwenty, in the same way as the single-number
     * methods above.
     */
    public void elevenToTwentyClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsElevenToTwenty)).build());
    }
}
