/*
 * Shows the furniture store map. onCreate loads its layout from the shoppingfurniture.json asset
 * into a GenericMapDTO through setData. configureAnalytics queues the store's load event for the
 * ADOBE, LEGACY and SWRVE types under the "shopping" area.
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
 * Furniture Store Map
 */
public class ShoppingFurnitureFragment extends GenericMapFragment {
    private static final String TAG = ShoppingFurnitureFragment.class.getName();


    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("shopping");

        // native member::native shop plaza::native furniture store::native furniture store main
        Event tmpEvent = new Event(
                "native member::native shop plaza::native furniture store::native furniture store main"
        );
        tmpEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        // The descriptor is set after the ADOBE and LEGACY copies and before the SWRVE copy, so
        // only the SWRVE copy is taken with it set.
        tmpEvent.setDescriptor("UI.furniture_store.load");
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset JSON is turned back into text because setData parses a string into the given
        // DTO class.
        JSONObject jsonObject = Utils.getJSONFromAsset("json/shoppingfurniture.json");
        setData(jsonObject.toString(), GenericMapDTO.class);

    }

    @Override
    protected void populateMap() {
        // Adds nothing to the base map population.
        super.populateMap();

    }


}
