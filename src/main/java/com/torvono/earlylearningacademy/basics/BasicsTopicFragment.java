/*
 * Builds a grid of nine topic pictures: a tap opens a topic page, and a long press plays that
 * topic's spoken label. onCreate registers ten rollover sounds with the shared MediaController
 * under this fragment's tag. onCreateView then requests the intro sound, so registration has to
 * come first, and Android always runs onCreate before onCreateView. Taps go through onClick, which
 * turns a string resource into a URL with Utils.formatAoflUrl and hands it to goToActivity. Long
 * presses go through onLongClick, which resumes the matching sound using the same tag and URL that
 * were registered.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * BasicsTopic Fragment
 */

public class BasicsTopicFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every later resume call passes the same getTag() value and the same URL string resource
        // as these addSound calls. If a sound resource is renamed, it must change both here and in
        // the resume call that requests it.
        super.onCreate(savedInstanceState);
        //Queue up the rollover sounds before starting playback
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicBedroomRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicFamilyRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicKitchenRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicColorsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicClassroomRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicSportsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicMusicRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicNumbersRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicShapesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // The intro sound is the tenth entry and has no picture of its own. It is requested in
        // onCreateView rather than by a long press.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsTopicIntrosRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // A retained instance is kept across configuration changes such as rotation. onCreate, and
        // with it this block of addSound calls, is then not run again for the new activity, while
        // onCreateView still runs each time.
        setRetainInstance(true);
    }

    @Override
    protected void configureAnalytics() {
        // Registers the page under the "basics" section. It then builds one free-play event for
        // the topics page and adds it to the inherited mEventList twice, once copied for the ADOBE
        // analytics type and once for LEGACY.
        super.configureAnalytics("basics");
        Event event = new Event("native member::native classroom::native basics::native topics");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * The first rendering of the Basics Topics
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Attaching it here would give the view a parent before the fragment manager tries
        // to add it.
        View view = inflater.inflate(R.layout.basic_topics, container, false);
        /* Load intro QUEUED audio  from MediaController */
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicIntrosRollOverAudioURL));
        /* Initialize ImageViews */
        CustomNetworkImageViewWithText iv1ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv1);
        CustomNetworkImageViewWithText iv2ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv2);
        CustomNetworkImageViewWithText iv3ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv3);
        CustomNetworkImageViewWithText iv4ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv4);
        CustomNetworkImageViewWithText iv5ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv5);
        CustomNetworkImageViewWithText iv6ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv6);
        CustomNetworkImageViewWithText iv7ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv7);
        CustomNetworkImageViewWithText iv8ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv8);
        // The casts assume that iv1 to iv9 in basic_topics are CustomNetworkImageViewWithText
        // views. If an id is missing, findViewById gives null and the listener calls below throw a
        // NullPointerException.
        CustomNetworkImageViewWithText iv9ImageView = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv9);
        /* Attach clickListeners to the images*/
        iv1ImageView.setOnClickListener(this);
        iv2ImageView.setOnClickListener(this);
        iv3ImageView.setOnClickListener(this);
        iv4ImageView.setOnClickListener(this);
        iv5ImageView.setOnClickListener(this);
        iv6ImageView.setOnClickListener(this);
        iv7ImageView.setOnClickListener(this);
        iv8ImageView.setOnClickListener(this);
        iv9ImageView.setOnClickListener(this);
        /* Attach long click listeners to the images */
        iv1ImageView.setOnLongClickListener(this);
        // This fragment is the single listener for all nine views, and onClick and onLongClick
        // tell the views apart by id. A new picture therefore needs a case in both switches as
        // well as these two registrations.
        iv2ImageView.setOnLongClickListener(this);
        iv3ImageView.setOnLongClickListener(this);
        iv4ImageView.setOnLongClickListener(this);
        iv5ImageView.setOnLongClickListener(this);
        iv6ImageView.setOnLongClickListener(this);
        iv7ImageView.setOnLongClickListener(this);
        iv8ImageView.setOnLongClickListener(this);
        iv9ImageView.setOnLongClickListener(this);

        // The intro playback request above runs on every view creation, including after rotation.
        // The sounds were registered only once, in onCreate.
        return view;
    }

    /**
     * Opens the given url in a viewing activity, if it is not empty.
     */
    private void goToActivity(String actUrl) {
        // An empty result from formatAoflUrl makes the tap do nothing, instead of launching an
        // intent with empty data.
        if (!Utils.isEmpty(actUrl)) {
            // ACTION_VIEW with the parsed URI leaves it to the system to pick the installed
            // activity that shows the page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(actUrl));
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View view) {
        // Each case reads a topic name from resources, formats it into a URL and opens it. For
        // example, a tap on iv4 reads basicsTopicColors and passes the formatted result to
        // goToActivity. Ids other than iv1 to iv9 fall to default and nothing happens.
        switch (view.getId()) {
            // The ids map in order to Bedroom, Family, Kitchen, Colors, Classroom, Sports, Music,
            // Numbers and Shapes. onLongClick uses the same order for its sounds.
            case R.id.iv1:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicBedroom);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv2:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicFamily);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv3:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicKitchen);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv4:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicColors);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv5:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicClassroom);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv6:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicSports);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv7:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicMusic);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv8:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicNumbers);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            case R.id.iv9:
            {
                /* Open the topic page */
                String friendlyPath = getString(R.string.basicsTopicShapes);
                String aoflPath = Utils.formatAoflUrl(friendlyPath);
                goToActivity(aoflPath);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Each picture id resumes the rollover sound that belongs to its tap topic. For example,
        // iv1 plays basicsTopicBedroomRollOverAudioURL, which onCreate registered under the same
        // tag.
        switch(view.getId()) {
            case R.id.iv1: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicBedroomRollOverAudioURL));
                break;
            }
            case R.id.iv2: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicFamilyRollOverAudioURL));
                break;
            }
            case R.id.iv3: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicKitchenRollOverAudioURL));
                break;
            }
            case R.id.iv4: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicColorsRollOverAudioURL));
                break;
            }
            case R.id.iv5: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicClassroomRollOverAudioURL));
                break;
            }
            case R.id.iv6: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicSportsRollOverAudioURL));
                break;
            }
            case R.id.iv7: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicMusicRollOverAudioURL));
                break;
            }
            case R.id.iv8: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicNumbersRollOverAudioURL));
                break;
            }
            case R.id.iv9: {
                /* Request Media Playback */
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicShapesRollOverAudioURL));
                break;
            }
            default:
                break;
        }
        // true is returned for every id, including the default case. This marks the long press as
        // consumed, so Android does not follow it with a click on the same view.
        return true;
    }
}
