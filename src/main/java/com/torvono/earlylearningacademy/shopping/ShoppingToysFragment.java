/*
 * Shows the toy store map. onCreate loads its layout from the shoppingtoys.json asset into a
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
 * Toy Store Map
 */
public class ShoppingToysFragment extends GenericMapFragment {
    private static final String TAG = ShoppingToysFragment.class.getName();


    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("shopping");

        // native member::native shop plaza::native toy store::native toy store main
        Event tmpEvent = new Event(
                "native member::native shop plaza::native toy store::native toy store main"
        );
        tmpEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        // Set after the ADOBE and LEGACY copies are made, so only the SWRVE copy is taken with
        // this descriptor.
        tmpEvent.setDescriptor("UI.toy_store.load");
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JSONObject is turned back into text because setData takes a JSON string and the
        // target DTO class.
        JSONObject jsonObject = Utils.getJSONFromAsset("json/shoppingtoys.json");
        setData(jsonObject.toString(), GenericMapDTO.class);

    }

    @Override
    protected void populateMap() {
        // Adds nothing to the base map population.
        super.populateMap();

    }
}
