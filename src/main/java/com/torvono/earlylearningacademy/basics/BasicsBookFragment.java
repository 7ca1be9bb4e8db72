/*
 * Shows the basics books map. onCreate registers and resumes an intro sound, then loads
 * json/basics_books.json from assets and hands it to the GenericMapFragment base as GenericMapDTO
 * data. Each of the three public click methods pushes a WebFragment for one book URL onto the
 * shell activity's back stack.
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

public class BasicsBookFragment extends GenericMapFragment {

    private static final String TAG = BasicsBookFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsBooksIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // Resumed right after registration with the same tag and URL, so the intro starts as the
        // fragment is created.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsBooksIntroRollOverAudioURL));

        // The parsed object is turned back into a string because setData takes JSON text plus the
        // class to map it into.
        JSONObject json = Utils.getJSONFromAsset("json/basics_books.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    /**
     * Follows the same pattern as the alphabet screen: base section "basics", then one free-play
     * event added once per analytics type.
     */
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("basics");
        Event event = new Event("native member::native classroom::native basics::native books main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Each click handler needs a GenericShellActivity host for the cast. The WebFragment goes on
     * the back stack, so Back returns to this map.
     */
    public void fablesClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsBookFables)).build());
    }

    public void beginningClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsBookBeginning)).build());
    }

    public void fictionClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.basicsFiction)).build());
    }
}
