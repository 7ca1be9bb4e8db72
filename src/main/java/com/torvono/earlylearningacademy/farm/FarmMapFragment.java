/*
 * Shows the farm map and opens an animal's page when one is tapped. onCreate loads the farm map
 * JSON asset into the map data, then keeps the ids above zero, in map order, as the animal list.
 * onAnimalClick opens an AnimalFragment with the tapped id, that list and the farm type, and adds
 * it to the back stack.
 */
package com.torvono.earlylearningacademy.farm;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * Class responsible for displaying Farm Map
 */
public class FarmMapFragment extends GenericMapFragment {

	private static final String TAG = FarmMapFragment.class.getName();
	/**
	 * Built once in onCreate and handed unchanged to every AnimalFragment opened from this map.
	 */
	private int[] animalIds;

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("farm");

        // One FREE_PLAY event is set up once, then queued through copyFor for both ADOBE and
        // LEGACY.
        Event event = new Event("native member::native farm::native farm::native farm map");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset(AnimalFragment.getMapAsset(AnimalFragment.ANIMAL_TYPE_FARM));
		setData(json.toString(), GenericMapDTO.class);

		// Items with an id above zero are the animals, in the map's order. Every id must be an
		// integer string.
		ArrayList<Integer> tempIds = new ArrayList<>();
		for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
			// Example: ids "0", "3", "7" give animalIds {3, 7}.
			if (Integer.parseInt(item.id) > 0) {
				tempIds.add(Integer.parseInt(item.id));
			}
		}

		// Copied into a primitive array because Bundle.putIntArray takes int[].
		animalIds = new int[tempIds.size()];
		for (int i = 0; i < animalIds.length; i++) {
			animalIds[i] = tempIds.get(i);
		}
	}

	/**
	 * Named by the "onClick" of the animal items in json/farmmap.json.
	 */
	public void onAnimalClick(final String id) {
		Bundle args = new Bundle();
		// A non-integer id throws NumberFormatException here.
		args.putInt("id", Integer.parseInt(id));
		args.putIntArray("animalIDs", animalIds);
		args.putInt("animalType", AnimalFragment.ANIMAL_TYPE_FARM);
		AnimalFragment frag = new AnimalFragment();
		frag.setArguments(args);
		((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(frag);
	}
}
