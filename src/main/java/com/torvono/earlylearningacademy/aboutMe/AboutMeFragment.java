/*
 * Builds the about-me screen: it preloads rollover sounds keyed by the fragment tag, inflates a
 * set of image buttons, fills in the current user's name and avatar from SessionController, and
 * wires each button's tap to a destination and its long press to a sound. Most taps push a
 * WebFragment with a URL from string resources onto the host GenericShellActivity's back stack,
 * while stats and tickets fire ACTION_VIEW intents built through Utils.formatAoflUrl. onResume and
 * onPause bracket a local broadcast receiver that refreshes the shown name on session updates, and
 * configureAnalytics queues the events logged when the screen loads.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.AutoResizeTextView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.io.UnsupportedEncodingException;

/**
 * Must be hosted by a GenericShellActivity, since every navigation and header call casts
 * getActivity() to it and would throw ClassCastException under any other host.
 */
public class AboutMeFragment extends GenericFragment {
    /**
     * Log tag for the Logger calls here, including the one in the static resetAvatar.
     */
    public final static String TAG = AboutMeFragment.class.getSimpleName();
    /**
     * View references assigned in onCreateView; they stay null until then, which is why the
     * session receiver checks aboutMeAvatarName before using it.
     */
    AutoResizeTextView aboutMeAvatarName;
    CustomNetworkImageViewWithText aboutMeHeader;

    CustomNetworkImageView changeMyAvatarButton;

    CustomNetworkImageViewWithText myAquariumButton;
    CustomNetworkImageViewWithText myFavoritesButton;
    CustomNetworkImageViewWithText myFilesButton;
    CustomNetworkImageViewWithText myHamsterButton;
    CustomNetworkImageViewWithText myLessonsButton;
    CustomNetworkImageViewWithText myRoomButton;
    CustomNetworkImageViewWithText myPetParkButton;
    CustomNetworkImageViewWithText changeMyAvatarFrame;
    CustomNetworkImageViewWithText myStatsButton;
    CustomNetworkImageViewWithText myTicketsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers one rollover sound per button with MediaController under this fragment's tag;
        // the long-press handlers in addRollOverListeners resume by the same tag and string
        // resource, so a key changed here must be changed there too.
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeAvatarRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeRoomRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeLessonsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeAquariumRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeFilesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeStatsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeHamsterRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeFavoritesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMePetParkRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeMyTicketsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header is set again when the user comes back from a
        // WebFragment that was pushed onto the back stack.
        updateHeader();
        // Registered with the application context's LocalBroadcastManager and paired with the
        // unregister in onPause, so the receiver only fires while this fragment is resumed.
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(sessionUpdateReceiver, new IntentFilter("actionSessionUpdated"));
    }

    @Override
    public void onPause(){
        super.onPause();

        // Must match the registration in onResume; unregistering here stops session updates from
        // reaching the views of a paused or destroyed fragment.
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(sessionUpdateReceiver);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("about me");

        // the events below will be logged when this view is loaded
        Event event = new Event("native member::native about me::native about me::native about me main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

        // additional details that should be logged when the view loads
        event.setDescriptor("UI.about_me.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    @SuppressWarnings("Convert2MethodRef")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.about_me_fragment, container, false);

        // Each lookup must succeed before afterViewsData and addRollOverListeners run, because
        // both dereference these fields without null checks.
        aboutMeAvatarName = (AutoResizeTextView) v.findViewById(R.id.aboutMeAvatarName);
        changeMyAvatarButton = (CustomNetworkImageView) v.findViewById(R.id.changeMyAvatarButton);
        myAquariumButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myAquariumButton);
        myFavoritesButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myFavoritesButton);
        myFilesButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myFilesButton);
        myHamsterButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myHamsterButton);
        myLessonsButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myLessonsButton);
        myRoomButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myRoomButton);
        myPetParkButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myPetParkButton);
        changeMyAvatarFrame = (CustomNetworkImageViewWithText) v.findViewById(R.id.changeMyAvatarFrame);
        myStatsButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myStatsButton);
        myTicketsButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.myTicketsButton);
        aboutMeHeader = (CustomNetworkImageViewWithText) v.findViewById(R.id.aboutMeHeader);

        // wrap
        FrameLayout changeMyAvatarWrapper = (FrameLayout) v.findViewById(R.id.changeMyAvatarWrapper);
        // Passes a scaled margin with 3 as the last of the four values and zeros for the others.
        DisplayHelper.getInstance().setScaledMargin(0, 0, 0,3,  changeMyAvatarWrapper);

        // Order matters: session data and click listeners go on first, then long-press listeners,
        // all on the views just found.
        afterViewsData();

        addRollOverListeners();

        return v;
    }

    /**
     * Fills the views with session data and attaches click listeners; it runs once per
     * onCreateView, so a recreated view gets fresh listeners.
     */
    private void afterViewsData() {
        // set avatar name
        String firstName = SessionController.getInstance().getCurrentUser().firstName;
        firstName = firstName.replace("%u", "\\u");

        // Encodes the name to UTF-16 bytes and decodes them with the same charset; if the charset
        // is reported unsupported, the message is logged and the replaced name is still shown.
        try {
            byte[] rawBytes = firstName.getBytes("UTF-16");
            firstName = new String(rawBytes, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
        }
        aboutMeAvatarName.setText(firstName);

        // The top margin comes from an integer resource, so it can differ per resource
        // configuration; the left value 20 and the 140 by 30 size are passed to the view's scaled
        // setters.
        aboutMeAvatarName.setScaledMargin(20, getResources().getInteger(R.integer.about_me_avatar_text_margin_top), 0, 0);
        aboutMeAvatarName.setScaledSize(140, 30);

        // set avatar image
        changeMyAvatarButton.setImageUrl(SessionController.getInstance().getCurrentUserAvatarURL(), VolleySingleton.getInstance().getImageLoader());

        // Tapping the avatar opens the avatar picker page in a WebFragment, pushed with back stack
        // so Back returns here.
        changeMyAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                        WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.avatarPicker)).build());
            }
        });

        // My Room
        myRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click listener below only forwards to the matching public method, so the
                // same navigation can also be triggered by calling that method directly.
                myRoomButton();
            }
        });

        // My Lessons
        myLessonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLessonsButton();
            }
        });

        // My Aquarium
        myAquariumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAquariumButton();
            }
        });

        // My Files
        myFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFilesButton();
            }
        });

        // My Stats
        myStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myStatsButton();

            }
        });

        // myHamsterButton
        myHamsterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myHamsterButton();
            }
        });

        // myFavoritesButton
        myFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFavoritesButton();
            }
        });

        // myPetParkButton
        myPetParkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPetParkButton();
            }
        });

        //myTicketsButton
        myTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTicketsButton();
            }
        });

        // The header width is the scaled value of 300 as computed by DisplayHelper.
        aboutMeHeader.setWidth(DisplayHelper.getInstance().getScaledSize(300));
    }

    /**
     * Sets the shell's header text to the about-me string, then calls toggleHeader; since onResume
     * calls this, both steps repeat on every resume.
     */
    private void updateHeader() {
        ((GenericShellActivity) getActivity()).setHeader(getString(R.string.about_me));
        ((GenericShellActivity) getActivity()).toggleHeader();
    }

    /**
     * Each WebFragment button method builds a fresh WebFragment for one string-resource URL and
     * pushes it with back stack, so Back returns to this screen; each needs the fragment attached,
     * because getString throws and getActivity() returns null otherwise.
     */
    public void myAquariumButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.aquarium)).build());
    }

    public void myFavoritesButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.favorites_url)).build());
    }

    public void myFilesButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.pictures)).build());
    }

    public void myHamsterButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.hamster)).build());
    }

    public void myLessonsButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.activities)).build());
    }

    public void myRoomButton() {
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.room)).build());
    }


    public void myStatsButton() {
        // Stats open through an ACTION_VIEW intent rather than a fragment swap; the deep-link
        // string passes through Utils.formatAoflUrl before it is parsed.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = Utils.formatAoflUrl("aofl://app.example/aboutMe/AboutMeActivity#MyStatsFragment");

        // When this intent reaches AboutMeActivity, its non-null data makes onCreate skip loading
        // the default fragment and onNewIntent skip popping the back stack.
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void myPetParkButton(){
        ((GenericShellActivity) getActivity()).fragReplaceContentFragmentWithBackStack(
                WebFragment.builder().initUrl(AboutMeFragment.this.getString(R.string.petPark)).build());
    }

    public void myTicketsButton() {
        Intent intent;

        // Demo status is read from the master account user, not the current user; demo accounts
        // get NavigationHelper's limited parent intent instead of the tickets screen.
        if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
            intent = NavigationHelper.getLimitedParentIntent();
        } else {
            // Non-demo accounts get the same kind of deep-link intent as stats, pointed at the
            // tickets fragment after the "#".
            intent = new Intent(Intent.ACTION_VIEW);
            String url = Utils.formatAoflUrl("aofl://app.example/aboutMe/AboutMeActivity#MyTicketsFragment");

            intent.setData(Uri.parse(url));
        }

        startActivity(intent);
    }

    /**
     * Created as a field initializer, so the receiver exists before onResume registers it; on each
     * session-updated broadcast it rewrites the name only when the session is valid and the name
     * view has been created.
     */
    BroadcastReceiver sessionUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(SessionController.isSessionValid() && aboutMeAvatarName != null) {
                // Sets firstName as stored, without the "%u" replacement and UTF-16 round trip
                // applied in afterViewsData.
                aboutMeAvatarName.setText(SessionController.getInstance().getCurrentUser().firstName);
            }
        }
    };

    /**
     * Each long press resumes that button's rollover sound registered in onCreate, using the same
     * tag and string-resource pair.
     */
    private void addRollOverListeners(){
        changeMyAvatarButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAvatarRollOverAudioURL));
                // Returning true consumes the long press, so Android does not also deliver a click
                // and navigate away when the finger lifts.
                return true;
            }
        });

        myRoomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeRoomRollOverAudioURL));
                return true;
            }
        });

        myLessonsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeLessonsRollOverAudioURL));
                return true;
            }
        });

        myAquariumButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAquariumRollOverAudioURL));
                return true;
            }
        });

        myFilesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeFilesRollOverAudioURL));
                return true;
            }
        });

        myStatsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeStatsRollOverAudioURL));
                return true;
            }
        });

        myHamsterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeHamsterRollOverAudioURL));
                return true;
            }
        });

        myFavoritesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeFavoritesRollOverAudioURL));
                return true;
            }
        });

        myPetParkButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMePetParkRollOverAudioURL));
                return true;
            }
        });

        myTicketsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeMyTicketsRollOverAudioURL));
                return true;
            }
        });
    }

    /**
     * Static and touches no instance state; it only writes an error-level log line with TAG.
     */
    public static void resetAvatar() {
        Logger.e(TAG, "avatar reset");
    }
}
