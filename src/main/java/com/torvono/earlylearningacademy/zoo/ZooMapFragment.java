/*
 * Shows the zoo map from a bundled zoomap.json and opens an animal page for a tapped map item.
 * onCreate parses the asset into mMapDTO and collects each item id greater than zero into
 * animalIds, in file order. onAnimalClick passes the chosen id, that list and the zoo animal type
 * to a new AnimalFragment placed on the back stack.
 */
package com.torvono.earlylearningacademy.zoo;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * Class responsible for displaying Zoo Map
 */
public class ZooMapFragment extends GenericMapFragment {

	private static final String TAG = ZooMapFragment.class.getName();
	private int[] animalIds;

    @Override
    protected void configureAnalytics() {
        // Adobe and legacy analytics each get a copy of the zoo map event.
        super.configureAnalytics("zoo");

        Event event = new Event("native member::native zoo::native zoo::native zoo map");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset("json/zoomap.json");
		setData(json.toString(), GenericMapDTO.class);

		ArrayList<Integer> tempIds = new ArrayList<>();
		for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
			// A non-numeric id throws NumberFormatException. Zero and negative ids are left out,
			// so ids 0, 3 and 5 give animalIds {3, 5}.
			if (Integer.parseInt(item.id) > 0) {
				tempIds.add(Integer.parseInt(item.id));
			}
		}

		// Copied into a plain int array because Bundle.putIntArray takes int[].
		animalIds = new int[tempIds.size()];
		for (int i = 0; i < animalIds.length; i++) {
			animalIds[i] = tempIds.get(i);
		}
	}

	public void onAnimalClick(final String id) {
		Bundle args = new Bundle();
		// The id must be numeric. The full id list is passed along with it, and ANIMAL_TYPE_ZOO
		// marks it as a zoo animal.
		args.putInt("id", Integer.parseInt(id));
		args.putIntArray("animalIDs", animalIds);
		// AnimalFragment reads these three arguments: the tapped id, the id list and the animal
		// type.
		args.putInt("animalType", AnimalFragment.ANIMAL_TYPE_ZOO);
		AnimalFragment frag = new AnimalFragment();
		frag.setArguments(args);
		((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(frag);
	}
}
