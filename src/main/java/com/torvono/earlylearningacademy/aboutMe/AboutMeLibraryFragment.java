/*
 * Builds the "about me" library screen, a set of six tiles. A tap opens a web page inside the
 * shell activity, shows the login popup, or shows a not-available notice. A long press plays a
 * spoken rollover clip for the tile. onCreate registers the six clips with MediaController under
 * this fragment's tag, and onLongClick resumes them by the same tag and string, so the two lists
 * must stay in step. onCreateView binds the tiles, and onResume reloads the avatar picture each
 * time the screen comes back.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class AboutMeLibraryFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Used as the log tag for the image error in onResume and for resetAvatar.
     */
    public static final String TAG =  AboutMeLibraryFragment.class.getSimpleName();

    /**
     * These tile fields are compared by view id in onClick and onLongClick, so those handlers
     * depend on onCreateView having bound them first.
     */
    private CustomNetworkImageViewWithText changeMyAvatarButton;
    private CustomNetworkImageViewWithText myRoomButton;
    private CustomNetworkImageViewWithText myHamsterButton;
    private CustomNetworkImageViewWithText myAquariumButton;
    private CustomNetworkImageViewWithText loginToMyAccountButton;
    private CustomNetworkImageViewWithText saveMyProgressButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each clip is keyed by the fragment tag plus its URL string, and onLongClick passes that
        // same pair to resume. Changing a string resource here means changing the matching branch
        // there.
        MediaController.getInstance().addSound(getTag(),(getString(R.string.aboutMeAvatarRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),(getString(R.string.aboutMeRoomRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER,null);
        MediaController.getInstance().addSound(getTag(), (getString(R.string.aboutMeAquariumRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER,null);
        MediaController.getInstance().addSound(getTag(),(getString(R.string.aboutMeHamsterRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER,null);
        MediaController.getInstance().addSound(getTag(),(getString(R.string.aboutMeLibraryLoginRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER,null);
        MediaController.getInstance().addSound(getTag(), (getString(R.string.aboutMeLibrarySaveProgressRollOverAudioURL)),
                ABCSoundPlayer.SoundType.ROLLOVER,null);
    }

    @Override
    protected void configureAnalytics() {
        // One Event is built, and a copy is added for each analytics back end.
        super.configureAnalytics("about me");
        Event loadEvent = new Event("native member::native about me::native about me::native about me library");
        loadEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(loadEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(loadEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        // Order matters: the descriptor is set only after the Adobe and legacy copies have been
        // added, just before the SWRVE copy is taken.
        loadEvent.setDescriptor("UI.about_me.load");
        mEventList.add(loadEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.about_me_library_fragment, container, false);

        changeMyAvatarButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.changeMyAvatarFrame);
        // Only the avatar tile gets extra padding, and it gets none on its bottom edge.
        changeMyAvatarButton.setScaledPadding(10, 10, 10, 0);
        // This fragment handles both taps and long presses for every tile, and tells them apart by
        // view id.
        changeMyAvatarButton.setOnClickListener(this);
        changeMyAvatarButton.setOnLongClickListener(this);

        myRoomButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.myRoomButton);
        myRoomButton.setOnClickListener(this);
        myRoomButton.setOnLongClickListener(this);

        myHamsterButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.myHamsterButton);
        myHamsterButton.setOnClickListener(this);
        myHamsterButton.setOnLongClickListener(this);

        myAquariumButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.myAquariumButton);
        myAquariumButton.setOnClickListener(this);
        myAquariumButton.setOnLongClickListener(this);

        loginToMyAccountButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.loginToMyAccountButton);
        loginToMyAccountButton.setOnClickListener(this);
        loginToMyAccountButton.setOnLongClickListener(this);

        saveMyProgressButton = (CustomNetworkImageViewWithText) root.findViewById(R.id.saveMyProgressButton);
        saveMyProgressButton.setOnClickListener(this);
        saveMyProgressButton.setOnLongClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the avatar refresh when the view has not been created, so the tile reference is
        // still null.
        if (null != changeMyAvatarButton) {
            // Re-read on every resume, so an avatar changed in the avatar picker shows up when the
            // user comes back.
            String avatarUrl = SessionController.getInstance().getCurrentUserAvatarURL();
            if (!Utils.isEmpty(avatarUrl)){
                // Relative avatar paths are resolved against the CDN
                if (!avatarUrl.contains("http://") && !avatarUrl.contains("https://")) {
                    avatarUrl = APIController.getInstance().getCDN(avatarUrl);
                }
                // Volley's ImageLoader can call onResponse more than once: first immediately, with
                // the cached bitmap or null, then again after a network fetch.
                VolleySingleton.getInstance().getImageLoader().get(avatarUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A cached avatar comes at once; otherwise the immediate answer has no bitmap yet.
                        if (response.getBitmap() != null) {
                            // The fallback image below uses the same rounding arguments, so the
                            // tile keeps one shape whichever image it shows.
                            changeMyAvatarButton.setImageBitmap(DisplayHelper.getRoundedCornerBitmap(response.getBitmap(), 0, 20.0F, 0.0F, false, false, true, true));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // VolleyError may carry no message, so a fixed text is logged instead; the
                        // tile keeps whatever image it had.
                        Logger.e(TAG, (error.getMessage() != null ? error.getMessage() : "Something went wrong fetching the image"));
                    }
                });
            } else {
                    // With no avatar URL, the bundled no_user picture is decoded and rounded on
                    // each resume.
                    changeMyAvatarButton.setImageBitmap(DisplayHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_user), 0, 20.0F, 0.0F, false, false, true, true));
            }
        }
    }

    /* Clicks/Logic */
    @Override
    public void onClick(View v) {
        // The first branch whose id matches wins, and a view matching none of them is ignored.
        if (v.getId() == changeMyAvatarButton.getId()) {
            // The cast requires the host to be a GenericShellActivity; any other host throws
            // ClassCastException here.
            GenericShellActivity activity = (GenericShellActivity) getActivity();
            // The web page replaces the content with a back-stack entry, so Back returns to this
            // library screen.
            activity.fragReplaceContentFragmentWithBackStack(
                    WebFragment.builder().initUrl(getString(R.string.avatarPicker)).build());
        } else if (v.getId() == myRoomButton.getId()) {
            GenericShellActivity activity = (GenericShellActivity) getActivity();
            activity.fragReplaceContentFragmentWithBackStack(
                    WebFragment.builder().initUrl(getString(R.string.room)).build());
        } else if (v.getId() == myHamsterButton.getId()) {
            GenericShellActivity activity = (GenericShellActivity) getActivity();
            activity.fragReplaceContentFragmentWithBackStack(
                    WebFragment.builder().initUrl(getString(R.string.hamster)).build());
        } else if (v.getId() == myAquariumButton.getId()) {
            GenericShellActivity activity = (GenericShellActivity) getActivity();
            activity.fragReplaceContentFragmentWithBackStack(
                    WebFragment.builder().initUrl(getString(R.string.aquarium)).build());
        } else if (v.getId() == loginToMyAccountButton.getId()) {
            // Login is shown as a popup over the current activity rather than as a replacement
            // fragment.
            NavigationHelper.showLoginPopup(getActivity());
        } else if (v.getId() == saveMyProgressButton.getId()) {
            // Saving progress is not offered from the library; the user gets a dialog built from
            // the title and body strings instead.
            NavigationHelper.actionNotSupported(
                    (GenericActivity) getActivity(),
                    getString(R.string.library_action_not_available_title),
                    getString(R.string.library_action_not_available_body));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Resumes the clip registered in onCreate for this tile, using the same tag and URL key.
        if (v.getId() == changeMyAvatarButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAvatarRollOverAudioURL));
        } else if (v.getId() == myRoomButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeRoomRollOverAudioURL));
        } else if (v.getId() == myHamsterButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeHamsterRollOverAudioURL));
        } else if (v.getId() == myAquariumButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAquariumRollOverAudioURL));
        } else if (v.getId() == loginToMyAccountButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeLibraryLoginRollOverAudioURL));
        } else if (v.getId() == saveMyProgressButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeLibrarySaveProgressRollOverAudioURL));
        }
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click and open the tile's page.
        return true;
    }

    /**
     * Static, and touches no fragment state: its only effect is an error-level log line under TAG.
     */
    public static void resetAvatar() {
        Logger.e(TAG, "avatar reset");
    }
}
