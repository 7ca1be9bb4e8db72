/*
 * Shows the pet store map. onCreate loads its layout from the shoppingpets.json asset into a
 * GenericMapDTO through setData. configureAnalytics queues the store's load event for the ADOBE,
 * LEGACY and SWRVE types under the "shopping" area.
 */
package com.torvono.earlylearningacademy.shopping;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONObject;

/**
 * Pet Store Map
 */
public class ShoppingPetsFragment extends GenericMapFragment {
    private static final String TAG = ShoppingPetsFragment.class.getName();


    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("shopping");

        // native member::native shop plaza::native pet shop::native pet shop main
        Event tmpEvent = new Event(
                "native member::native shop plaza::native pet shop::native pet shop main"
        );
        tmpEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        // Only the SWRVE copy is taken after the descriptor is set, because the other two copies
        // are made first.
        tmpEvent.setDescriptor("UI.pet_store.load");
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parsed asset is turned back into a string for setData, which expects JSON text.
        JSONObject jsonObject = Utils.getJSONFromAsset("json/shoppingpets.json");
        setData(jsonObject.toString(), GenericMapDTO.class);

    }


    @Override
    protected void populateMap() {
        // Only delegates, so the map is built entirely by GenericMapFragment.
        super.populateMap();
    }


}
