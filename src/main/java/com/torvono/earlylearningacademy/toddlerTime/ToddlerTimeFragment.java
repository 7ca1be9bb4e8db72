/*
 * Builds the toddler-time menu of five image buttons (stories, songs, puzzles, games, art). A tap
 * on any of them opens a WebFragment at that button's URL string resource, using the host's
 * back-stack replace. After inflation, afterViewsUI reads two display ratios and then calls
 * loadButtons. loadButtons sizes each button from its drawable's pixel bounds scaled by those
 * ratios, registers one rollover sound per button under this fragment's tag, and routes every
 * long-click to onLongClick. onLongClick plays the matching sound. The two ratio fields are shared
 * state, and they must hold their values before assignButton runs.
 */
package com.torvono.earlylearningacademy.toddlerTime;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class ToddlerTimeFragment extends GenericFragment  implements View.OnLongClickListener {
    
    /**
     * This is used as the log tag in onLongClick.
     */
    private final String TAG = ToddlerTimeFragment.class.getName();
    
    ImageView toddlerTimeBackground;
    CustomNetworkImageView storiesButton;
    CustomNetworkImageView songsButton;
    CustomNetworkImageView puzzlesButton;
    CustomNetworkImageView gamesButton;
    CustomNetworkImageView artButton;
    
    /**
     * These are divisors taken from DisplayHelper for the default content size. afterViewsUI sets
     * them and assignButton reads them.
     */
    private double mRatioWidth;
    private double mRatioHeight;
    
    @Override
    protected void configureAnalytics() {
        // The superclass gets the area name first, and then one event per analytics type is queued
        // in mEventList.
        super.configureAnalytics("toddler time");
        Event event = new Event("native member::native main map::native toddler time::native toddler time main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // Order matters here: the ADOBE and LEGACY copies are made before setDescriptor, and the
        // SWRVE copy is made after it.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        event.setDescriptor("UI.toddler_time.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View child = inflater.inflate(R.layout.toddler_time_fragment, container, false);
        toddlerTimeBackground = (ImageView)child.findViewById(R.id.toddlerTimeBackground);
        storiesButton = (CustomNetworkImageView)child.findViewById(R.id.storiesButton);
        songsButton = (CustomNetworkImageView)child.findViewById(R.id.songsButton);
        puzzlesButton = (CustomNetworkImageView)child.findViewById(R.id.puzzlesButton);
        gamesButton = (CustomNetworkImageView)child.findViewById(R.id.gamesButton);
        artButton = (CustomNetworkImageView)child.findViewById(R.id.artButton);
        
        // Each tap handler casts the host to GenericShellActivity, so this fragment must be shown
        // inside one. The handler builds a WebFragment from a URL string resource.
        storiesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.toddlerTimeStories)).build());
            }
        });
        
        songsButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.toddlerTimeSongs)).build());
            }
        });
        
        puzzlesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.toddlerTimePuzzles)).build());
            }
        });
        
        gamesButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.toddlerTimeGames)).build());
            }
        });
        
        artButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((GenericShellActivity)getActivity()).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrl(getString(R.string.toddlerTimeArt)).build());
            }
        });
        
        // This runs only after all six view fields are bound, because it sets the background and
        // sizes the buttons through those fields.
        afterViewsUI();
        return (child);
    }
    
    /**
     * After views UI.
     */
    public void afterViewsUI() {
        toddlerTimeBackground.setImageResource(R.drawable.toddler_time_background);

        // The ratios must be computed before loadButtons, since assignButton divides each
        // drawable's size by them.
        mRatioWidth = DisplayHelper.getInstance().getWidthRatio(DisplayHelper.DEFAULT_CONTENT_WIDTH);
        mRatioHeight = DisplayHelper.getInstance().getHeightRatio(DisplayHelper.DEFAULT_CONTENT_HEIGHT);

        loadButtons();

    }

    /**
     * Load buttons.
     */
    public void loadButtons() {
        
        // Each drawable is both the size source and the default image of its button.
        assignButton(R.drawable.toddler_time_stories_btn, storiesButton);
        assignButton(R.drawable.toddler_time_songs_btn, songsButton);
        assignButton(R.drawable.toddler_time_puzzles_btn, puzzlesButton);
        assignButton(R.drawable.toddler_time_games_btn, gamesButton);
        assignButton(R.drawable.toddler_time_art_btn, artButton);
        
        // Each rollover sound is keyed by this fragment's tag plus its URL string. onLongClick
        // later resumes it with the same tag and URL pair, so the two places must use matching
        // string resources.
        MediaController.getInstance().addSound(getTag(), getString(R.string.toddlerTimeStoriesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.toddlerTimeSongsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.toddlerTimePuzzlesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.toddlerTimeGamesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.toddlerTimeArtRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        
        // One listener, this fragment, serves all five buttons, and onLongClick tells them apart
        // by view id.
        storiesButton.setOnLongClickListener(this);
        songsButton.setOnLongClickListener(this);
        puzzlesButton.setOnLongClickListener(this);
        gamesButton.setOnLongClickListener(this);
        artButton.setOnLongClickListener(this);
    }

    /**
     * Assign a button.
     * 
     * @param drawable
     *            the drawable
     * @param buttonNIV
     *            the button
     */
    private void assignButton(int drawable, CustomNetworkImageView buttonNIV) {
        
        // Only the bounds are decoded, to size the button.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no pixels and returns no bitmap.
        // It only fills in outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), drawable, options);

        // The casts truncate toward zero. For example, a 301x201 drawable with ratios 1.5 and 2.0
        // gives 200 (from 200.67) by 100 (from 100.5).
        int wid = (int) (options.outWidth / mRatioWidth);
        int hgt = (int) (options.outHeight / mRatioHeight);

        LinearLayout.LayoutParams layoutParamsOrigin = new LinearLayout.LayoutParams(wid, hgt);
        buttonNIV.setDefaultImageResId(drawable);
        buttonNIV.setLayoutParams(layoutParamsOrigin);
        // The button is made visible only after its image and size are set.
        buttonNIV.setVisibility(View.VISIBLE);
        
    }

    @Override
    public boolean onLongClick(View v) {
        
        // The id is matched against each button in turn. An id that matches none of them plays
        // nothing but still counts as handled.
        int vi = v.getId();
        if (vi == storiesButton.getId()) {
            // findViewById on the view with its own id returns that same view, so this logs the
            // clicked view itself.
            Logger.v(TAG,"view long clicked: " +v.findViewById(vi));
            // This replays the rollover sound registered in loadButtons, looked up by the same tag
            // and URL.
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeStoriesRollOverAudioURL));
        }
        else if (vi == songsButton.getId()) {
            Logger.v(TAG,"view long clicked: " +v.findViewById(vi));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeSongsRollOverAudioURL));
        }
        else if (vi == puzzlesButton.getId()) {
            Logger.v(TAG,"view long clicked: " +v.findViewById(vi));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimePuzzlesRollOverAudioURL));
        }
        else if (vi == gamesButton.getId()) {
            Logger.v(TAG,"view long clicked: " +v.findViewById(vi));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeGamesRollOverAudioURL));
        }
        else if (vi == artButton.getId()) {
            Logger.v(TAG,"view long clicked: " +v.findViewById(vi));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeArtRollOverAudioURL));
        }
        // Returning true consumes the long-click, so releasing the press does not also fire the
        // tap handler and open the web page.
        return (true);
        
        
    }
}
