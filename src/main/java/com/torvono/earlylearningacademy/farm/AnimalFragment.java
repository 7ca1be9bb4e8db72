package com.torvono.earlylearningacademy.farm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Detail screen for one animal of the zoo or farm map. It shows the map item whose id it is given
 * (image and name) and plays its voice-over; previous and next step through the map's animals.
 * Arguments: "id" (int), "animalIDs" (int[], the map's animals in order) and "animalType"
 * (ANIMAL_TYPE_ZOO or ANIMAL_TYPE_FARM, which picks the map asset).
 * Back first returns to the animals visited before; with none left it is not consumed.
 */
public class AnimalFragment extends GenericFragment {

    private static final String TAG = AnimalFragment.class.getName();

    public static final int ANIMAL_TYPE_ZOO = 1;
    public static final int ANIMAL_TYPE_FARM = 2;

    private GenericMapDTO mMapDTO;
    private int[] mAnimalIds;
    private int mCurrentId;
    private String mCurrentAudio;
    private final Deque<Integer> mHistory = new ArrayDeque<>();

    private ImageView mAnimalImage;
    private TextView mAnimalName;

    public static String getMapAsset(int animalType) {
        return animalType == ANIMAL_TYPE_ZOO ? "json/zoomap.json" : "json/farmmap.json";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCurrentId = args.getInt("id");
        mAnimalIds = args.getIntArray("animalIDs");
        String json = Utils.getStringFromAsset(getMapAsset(args.getInt("animalType", ANIMAL_TYPE_ZOO)));
        mMapDTO = new Gson().fromJson(json, GenericMapDTO.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.animal_fragment, container, false);
        mAnimalImage = (ImageView) v.findViewById(R.id.animalImage);
        mAnimalName = (TextView) v.findViewById(R.id.animalName);

        // A tap on the animal plays its voice-over again.
        mAnimalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        v.findViewById(R.id.previousAnimalButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveBy(-1);
            }
        });
        v.findViewById(R.id.nextAnimalButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveBy(1);
            }
        });

        ((GenericActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public int onBackPressed() {
                return AnimalFragment.this.onBackPressed() ? 0 : 1;
            }
        });

        showAnimal(mCurrentId);
        return v;
    }

    @Override
    public void onDestroyView() {
        ((GenericActivity) getActivity()).setOnBackPressedListener(null);
        super.onDestroyView();
    }

    /**
     * Called by the activity on back. Returns true when it went back to the previous animal,
     * false to let the activity leave this screen.
     */
    public boolean onBackPressed() {
        if (mHistory.isEmpty()) {
            return false;
        }
        showAnimal(mHistory.pop());
        return true;
    }

    /**
     * Steps through animalIDs, wrapping at both ends. An id missing from the list starts at the
     * first animal.
     */
    private void moveBy(int step) {
        if (mAnimalIds == null || mAnimalIds.length == 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < mAnimalIds.length; i++) {
            if (mAnimalIds[i] == mCurrentId) {
                index = (i + step + mAnimalIds.length) % mAnimalIds.length;
                break;
            }
        }
        mHistory.push(mCurrentId);
        showAnimal(mAnimalIds[index]);
    }

    private void showAnimal(int id) {
        mCurrentId = id;
        GenericMapDTO.MapItem item = getItem(id);
        if (item == null) {
            Logger.w(TAG, "No map item for animal " + id);
            return;
        }

        int imageResId = Utils.getDrawableResourceId(item.image);
        if (imageResId > 0) {
            mAnimalImage.setImageResource(imageResId);
        }

        // The item's text names a string resource; its name is the fallback.
        int textResId = Utils.getStringResourceId(item.text);
        mAnimalName.setText(textResId > 0 ? getString(textResId) : item.name);

        if (mCurrentAudio != null) {
            MediaController.getInstance().detachSound(getTag(), mCurrentAudio);
            mCurrentAudio = null;
        }
        if (!Utils.isEmpty(item.audioUrl)) {
            // Like the map's roll-over audio, the voice-over may name a string resource.
            int voResId = Utils.getStringResourceId(item.audioUrl);
            mCurrentAudio = voResId > 0 ? getString(voResId) : item.audioUrl;
            MediaController.getInstance().addSound(getTag(), mCurrentAudio, ABCSoundPlayer.SoundType.ROLLOVER, null);
            playAudio();
        }
    }

    private void playAudio() {
        if (mCurrentAudio != null) {
            MediaController.getInstance().resume(getTag(), mCurrentAudio);
        }
    }

    private GenericMapDTO.MapItem getItem(int id) {
        for (GenericMapDTO.MapItem item : mMapDTO.mapItems) {
            if (item != null && Utils.isValidInt(item.id) && Integer.parseInt(item.id) == id) {
                return item;
            }
        }
        return null;
    }
}
