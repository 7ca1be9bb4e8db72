/*
 * Shows the shop plaza map. onCreate loads the map layout from a JSON asset, and
 * configureAnalytics queues the plaza's load events. The clothing and theater handlers push a web
 * page or the theater list onto the back stack, so Back returns to the map.
 */
package com.torvono.earlylearningacademy.shopping;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.json.JSONObject;

/**
 * Shopping Map
 */
public class ShoppingFragment extends GenericMapFragment {
    private final String TAG = ShoppingFragment.class.getName();


    @Override
    protected void configureAnalytics() {
        // The base call takes the "shopping" area name. The lines below then add one event per
        // analytics type to mEventList.
        super.configureAnalytics("shopping");

        // native member::native shop plaza::native shop plaza::native shop plaza main
        Event tmpEvent = new Event(
                "native member::native shop plaza::native shop plaza::native shop plaza main"
        );
        // The ADOBE and LEGACY copies are made before setDescriptor. Only the SWRVE copy is taken
        // after the descriptor is set, so keep this order.
        tmpEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        tmpEvent.setDescriptor("UI.shopping.load");
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset is parsed into a JSONObject and then turned back into a string, because
        // setData takes JSON text plus the DTO class.
        JSONObject jsonObject = Utils.getJSONFromAsset("json/shopping.json");
        setData(jsonObject.toString(), GenericMapDTO.class);
    }


    @Override
    protected void populateMap() {
        super.populateMap();
    }



    /*
     Click Handlers
     */
    public void clothingClick(String id) {
        // Only a gender exactly equal to "M" picks the boy clothing URL. Any other value,
        // including null, picks the girl URL. Calling equals on the literal keeps a null gender
        // from throwing.
        if ("M".equals(SessionController.getInstance().getCurrentUser().gender)) {
            ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                    WebFragment.builder()
                            .initUrl(getString(R.string.clothingBoy))
                            .build());
        } else {
            ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder()
                    .initUrl(getString(R.string.clothingGirl))
                    .build());
        }
    }

    /**
     * The id argument is not read. The theater list is pushed with a back stack entry, so Back
     * returns to this map.
     */
    public void theaterClick(String id) {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                new ShoppingTheaterFragment());
    }

}
