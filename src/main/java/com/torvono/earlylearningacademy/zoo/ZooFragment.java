/*
 * Builds the zoo home screen: a background image and two buttons (map, games and activities) laid
 * over a shared animation view, with background, rollover and content audio registered with
 * MediaController under this fragment's tag. afterViewsInit reads layout data from a local
 * zoo.json, draws bundled default images, and then starts a remote fetch. processData turns a JSON
 * response into zooFragmentDTO, and a successful remote response swaps in image URLs. adjustScreen
 * places both buttons from the DTO's coordinates, so setDefaultUI must run after processLocalData;
 * with a null DTO it throws a NullPointerException. A tap opens the map or a web page on the back
 * stack, and a long press plays that button's rollover sound.
 */
package com.torvono.earlylearningacademy.zoo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.MapFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import org.json.JSONObject;

import sollabex.spaceport.SpaceportView;

/**
 * Fragment view for Zoo Section
 */
public class ZooFragment extends MapFragment {

    private final String TAG = ZooFragment.class.getName();

    /**
     * Background URL and size, plus the position, size and image URL of each button; null until
     * processData runs.
     */
    private ZooFragmentDTO zooFragmentDTO;

    NetworkImageView backgroundImage;
    FrameLayout zooMainLayout;
    CustomNetworkImageView zooMapButton;
    CustomNetworkImageView gamesAndActivitiesButton;
    NetworkImageView characterPreview;
    /**
     * Handler created in onCreateView; it delays hiding the preview image, and its pending work is
     * cleared in onDestroyView.
     */
    private Handler characterPreviewTimer;

    /**
     * Shared instance from SpaceportView.getInstance, inserted into zooMainLayout only when it has
     * no parent.
     */
    private SpaceportView spaceportView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Background audio is registered and started before any view exists. The two rollover
        // sounds below are only registered here and are played later by long presses.
        MediaController.getInstance().addSound(getTag(), getString(R.string.zooFragmentBackgroundAudioURL), ABCSoundPlayer.SoundType.BACKGROUND, null);
        MediaController.getInstance().resume(getTag(), getString(R.string.zooFragmentBackgroundAudioURL));

        MediaController.getInstance().addSound(getTag(), getString(R.string.zooFragmentGamesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.zooFragmentMapRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    protected void configureAnalytics() {
        // Queues one navigation event, copied for the Adobe and legacy analytics. The same event
        // then gets the descriptor UI.zoo.load and is copied for Swrve; the descriptor is set only
        // after the first two copies.
        super.configureAnalytics("zoo");

        Event event = new Event("native member::native zoo::native zoo::native zoo navigation");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

        event.setDescriptor("UI.zoo.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.zoo_fragment, container, false);

        zooMainLayout = (FrameLayout)root.findViewById(R.id.zooMainLayout);
        backgroundImage = (NetworkImageView)root.findViewById(R.id.backgroundImage);
        zooMapButton = (CustomNetworkImageView) root.findViewById(R.id.zooMapButton);
        characterPreview = (NetworkImageView)root.findViewById(R.id.characterPreview);
        gamesAndActivitiesButton = (CustomNetworkImageView) root.findViewById(R.id.gamesAndActivitiesButton);

        zooMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zooMapButton();
            }
        });

        gamesAndActivitiesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gamesAndActivitiesButton();
            }
        });

        spaceportView = SpaceportView.getInstance(getActivity());
        characterPreviewTimer = new Handler();

        // Once the content animation and its audio report prepared, the static character preview
        // is hidden after a 50 ms delay.
        MediaController.getInstance().addAnimation(getTag(), getString(R.string.zooSGF), getString(R.string.zooFragmentContentAudioURL), new ABCSoundPlayer.OnABCPreparedListener() {
            @Override
            public void onPrepared(final ABCSoundPlayer mp) {
                characterPreviewTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the delay fires, so getActivity
                        // can return null; the hide is then skipped.
                        Activity activity = ZooFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (characterPreview != null) {
                                        characterPreview.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }, 50);
            }
        });

        // Runs after every view is looked up, because setDefaultUI and adjustScreen touch them.
        afterViewsInit();

        zooMapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.zooFragmentMapRollOverAudioURL));
                return true;
            }
        });

        gamesAndActivitiesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.zooFragmentGamesRollOverAudioURL));
                return true;
            }
        });

        //Insert the spaceport view
        ViewParent spaceportViewParent = spaceportView.getParent();
        // A view that already has a parent can't be added again; addView would throw
        // IllegalStateException.
        if (spaceportViewParent == null) {
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            spaceportView.setLayoutParams(mParams);

            // The index is read from the button's own parent but used in zooMainLayout, so the
            // button is expected to sit in that layout. Example: games button at index 3 puts the
            // view at index 2, ahead of the child there, so it draws beneath both that child and
            // the button.
            int buttonIndex = ((ViewGroup) gamesAndActivitiesButton.getParent()).indexOfChild(gamesAndActivitiesButton);
            zooMainLayout.addView(spaceportView, buttonIndex - 1);
        }

        // Content audio starts as the view is returned; onDestroyView detaches it again.
        MediaController.getInstance().resume(getTag(), getString(R.string.zooFragmentContentAudioURL));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaches the content audio started in onCreateView, then drops any pending preview hide
        // so it can't run after the view is gone.
        MediaController.getInstance().detachSound(getTag(), getString(R.string.zooFragmentContentAudioURL));
        characterPreviewTimer.removeCallbacksAndMessages(null);
        // The shared instance goes with the view that holds it; a stop and a restart keep that
        // view, and the instance with it. The next onCreateView gets a fresh one through
        // getInstance.
        SpaceportView.destroyInstance();
        super.onDestroyView();
    }

    @Override
    public void afterViewsInit() {
        super.afterViewsInit();

        //Call get data from json.
        setDataURI("zoo.json", "/html5/mobile/android/zoo.json");
        processLocalData();
        setDefaultUI();
        processRemoteData();
    }

    @Override
    protected void processData(JSONObject response) {
        super.processData(response);
        Gson gson = new Gson();
        // Replaces any earlier DTO with the newly parsed one.
        zooFragmentDTO = gson.fromJson(response.toString(), ZooFragmentDTO.class);
    }

    @Override
    protected void volleySuccess(JSONObject response) {
        super.volleySuccess(response);
        // Remote image URLs are applied only after a successful response.
        setRemoteUI();
    }


    @Override
    protected void setDefaultUI() {
        super.setDefaultUI();
        // Bundled drawables that each NetworkImageView shows while its URL is unset or loading.
        backgroundImage.setDefaultImageResId(R.drawable.zoo_home_background);
        characterPreview.setDefaultImageResId(R.drawable.zoo_character_preview);
        gamesAndActivitiesButton.setDefaultImageResId(R.drawable.zoo_play_games);
        zooMapButton.setDefaultImageResId(R.drawable.zoo_map_button);
        adjustScreen();
    }

    @Override
    protected void setRemoteUI() {
        super.setRemoteUI();

        // The background URL goes through getURL, while the button URLs are used as given.
        backgroundImage.setImageUrl(getURL(zooFragmentDTO.backgroundURL), mImageLoader);
        zooMapButton.setImageUrl(zooFragmentDTO.zooMap.url, mImageLoader);
        gamesAndActivitiesButton.setImageUrl(zooFragmentDTO.gamesAndActivities.url, mImageLoader);
        adjustScreen();
    }

    @Override
    protected void adjustScreen() {
        // Sets the design size from the background's width and height, then places each button. x
        // and y are truncated to int, so an x of 412.7 becomes 412.
        setRatio(zooFragmentDTO.backgroundWidth, zooFragmentDTO.backgroundHeight);
        adjustView(zooMapButton, (int)zooFragmentDTO.zooMap.x, (int)zooFragmentDTO.zooMap.y, zooFragmentDTO.zooMap.width, zooFragmentDTO.zooMap.height);
        adjustView(gamesAndActivitiesButton, (int)zooFragmentDTO.gamesAndActivities.x, (int)zooFragmentDTO.gamesAndActivities.y, zooFragmentDTO.gamesAndActivities.width, zooFragmentDTO.gamesAndActivities.height);

    }

    /**
     * Requires the host to be a GenericShellActivity; the map is added to the back stack, so back
     * returns here.
     */
    public void zooMapButton() {
        ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(new ZooMapFragment());
    }

    /**
     * Opens the zoo activities web page the same way, also on the back stack.
     */
    public void gamesAndActivitiesButton() {
        ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl("/html5/abc/zoo/zooactivities").build());
    }

}
