/*
 * Builds the classroom screen from one entry of the bundled classroom JSON: onCreate picks the
 * entry and passes it to setData as a ClassroomDTO, and populateMap later lays out the teachers,
 * the base map items, the learning-path whiteboard and this month's calendar. The teacher list
 * drives both a layer of static teacher images and a shared SpaceportView animation of the first
 * teacher. Once that audio is prepared, the static layer is hidden and the audio plays if the
 * fragment is resumed. onDestroyView cancels that delayed work and detaches the media by the
 * fragment's tag. Each of the three classroom-specific steps catches its own exceptions, so a bad
 * item drops only that item.
 */
package com.torvono.earlylearningacademy.classroom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sollabex.spaceport.SpaceportView;

public class ClassroomFragment extends GenericMapFragment {

    private static final String TAG = ClassroomFragment.class.getName();

    /**
     * Number of entries in the asset's classroom array; above one, the analytics prefix carries
     * the chosen index.
     */
    private int mClassroomCount;
    /**
     * Zero-based index of the chosen entry, reported one-based in analytics, so index 1 appears as
     * "main 2".
     */
    private int mClassroomIndex;

    private SpaceportView spaceportView;
    /**
     * Runs the delayed work after the animation's audio is prepared; onDestroyView removes its
     * pending callbacks.
     */
    private Handler characterPreviewHandler;
    /**
     * Layer holding the static teacher images, hidden once the animation's audio is prepared.
     */
    private FrameLayout teacherContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String classroomDataFile = "json/classroom.json";
        JSONObject jsonFromAsset = Utils.getJSONFromAsset(classroomDataFile);

        try {
            // A missing classroom key throws JSONException, which the catch below swallows, so
            // setData is never called.
            JSONArray classroom = (JSONArray) jsonFromAsset.get("classroom");
            mClassroomCount = classroom.length();
            mClassroomIndex = 0;

            // With several entries, the first run shows entry 0 and sets the flag; later runs call
            // Utils.randInt(0, count - 1), e.g. randInt(0, 2) for three entries.
            if (mClassroomCount > 1) {
                SharedPref prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), "SessionSharedPreferences");
                boolean defaultClassroomShown = prefs.getBooleanPref("default_classroom_shown", false);

                if (defaultClassroomShown) {
                    mClassroomIndex = Utils.randInt(0, mClassroomCount - 1);
                } else {
                    prefs.setPref("default_classroom_shown", true);
                }
            }

            // An empty array makes get(0) throw JSONException, which is swallowed as well.
            setData(classroom.get(mClassroomIndex).toString(), ClassroomDTO.class);
        } catch (JSONException ignored) {}
    }

    @Override
    protected void populateMap() {
        // Teacher views go into mContainerView first and the learning path and calendar last, so
        // in child order those two follow the teacher layers.
        setTeachers();
        super.populateMap();
        setLearningPath();
        setCalendar();
    }

    //// ANALYTICS

    @Override
    protected void configureAnalytics() {
        // With several classrooms and index 1 the descriptor becomes "native member::native
        // classroom::native classroom::native classroom main 2"; with one classroom it ends in
        // "main".
        super.configureAnalytics("classroom");

        StringBuilder descriptor = new StringBuilder("native member::native classroom::native classroom::");
        if (mClassroomCount > 1) {
            mAnalyticsPrefix = "native classroom main " + (mClassroomIndex + 1);
        } else {
            mAnalyticsPrefix = "native classroom main";
        }
        descriptor.append(mAnalyticsPrefix);

        Event event = new Event(descriptor.toString());
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));

        // The descriptor changes only after the Adobe and legacy events are added, and the Swrve
        // event is taken after the change.
        event.setDescriptor("UI.classroom.load");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.SWRVE));
    }

    //// LIFECYCLE

    @Override
    public void onDestroyView() {
        // Stops media registered under this fragment's tag and drops any pending 50 ms callback,
        // so it does not run against a destroyed view.
        MediaController.getInstance().detachByTag(getTag());
        if (characterPreviewHandler != null) {
            characterPreviewHandler.removeCallbacksAndMessages(null);
        }

        // The view is a shared instance from getInstance and goes with the view that holds it; a
        // stop and a restart keep both.
        SpaceportView.destroyInstance();

        super.onDestroyView();
    }

    //// CUSTOM METHODS

    private void addSpaceportAnimation(List<GenericMapDTO.MapItem> teachers) {
        spaceportView = SpaceportView.getInstance(getActivity());
        // A no-argument Handler binds to the looper of the thread that calls this method.
        characterPreviewHandler = new Handler();

        // Only the first teacher is animated; an empty list throws here, and setTeachers logs it
        // after the static images have already been added.
        final GenericMapDTO.MapItem teacher = teachers.get(0);

        // Keys are teacher image names; an image outside these four gives a null sgf unless the
        // classroom data sets one.
        HashMap<String, String> sgfs = new HashMap<>();

        sgfs.put("classroom_teacher_asian", getString(R.string.teachersAsianSGF));
        sgfs.put("classroom_teacher_latin", getString(R.string.teachersLatinaSGF));
        sgfs.put("classroom_teacher_black", getString(R.string.teachersBlackSGF));
        sgfs.put("classroom_teacher_white", getString(R.string.teachersWhiteSGF));

        //Adding spaceportView if it wasn't already added.
        if (spaceportView.getParent() == null) {
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            spaceportView.setLayoutParams(mParams);
            mContainerView.addView(spaceportView);
        }

        // Classroom data may override the teacher animation and audio.
        String sgf;
        if (((ClassroomDTO)mMapDTO).sgf == null) {
            sgf = sgfs.get(teacher.image);
        } else {
            sgf = ((ClassroomDTO) mMapDTO).sgf;
        }
        String audioSource;
        if (((ClassroomDTO)mMapDTO).contentAudioUrl == null) {
            audioSource = getString(Utils.getStringResourceId(teacher.audioUrl));
        } else {
            audioSource = ((ClassroomDTO)mMapDTO).contentAudioUrl;
        }
        // A final copy is needed because audioSource is assigned in two branches, and the
        // anonymous listener can only capture final or effectively final locals.
        final String audioUrl = audioSource;
        MediaController.getInstance().addAnimation(getTag(), sgf, audioSource, new ABCSoundPlayer.OnABCPreparedListener() {
            @Override public void onPrepared(ABCSoundPlayer mp) {
                // After 50 ms the work moves onto the UI thread, and getActivity() is checked
                // first because the fragment may be detached by then.
                characterPreviewHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        Activity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (teacherContainerView != null) {
                                        teacherContainerView.setVisibility(View.GONE);
                                    }

                                    // Plays the teacher audio only while the fragment is resumed,
                                    // so preparation that finishes in the background stays silent.
                                    if (isResumed()) {
                                        MediaController.getInstance().resume(getTag(), audioUrl);
                                    }
                                }
                            });
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * Builds the static teacher layer and then the animation from the same list; a failure in
     * either is logged, the rest of this method is skipped, and populateMap carries on.
     */
    private void setTeachers() {
        try {
            List<GenericMapDTO.MapItem> teachers = getTeachers();
            createTeacherViews(teachers);
            addSpaceportAnimation(teachers);
        } catch (Exception e) {
            Logger.e(TAG, "Error with Classroom teacher", e);
        }
    }

    /**
     * The list is narrowed to one teacher only when teacherIdNeeded is set and the user has a
     * teacher id: a random teacher for TEACHER_RANDOM, otherwise the id's entry, which may be
     * absent and leave the list empty. In every other case all teachers are returned.
     */
    private List<GenericMapDTO.MapItem> getTeachers() {
        String teacherId = SessionController.getInstance().getCurrentUser().teacher;
        boolean teacherIdNeeded = ((ClassroomDTO)mMapDTO).teacherIdNeeded;

        List<GenericMapDTO.MapItem> teachers = new ArrayList<>();

        if (teacherIdNeeded && !Utils.isEmpty(teacherId)) {
            if ("TEACHER_RANDOM".equals(teacherId)) {
                List<GenericMapDTO.MapItem> allTeachers = new ArrayList<>(((ClassroomDTO)mMapDTO).teachers.values());
                int randomTeacherIndex = Utils.randInt(0, allTeachers.size() - 1);
                GenericMapDTO.MapItem teacher = allTeachers.get(randomTeacherIndex);

                if (teacher != null) {
                    teachers.add(teacher);
                }
            } else {
                GenericMapDTO.MapItem teacher = ((ClassroomDTO)mMapDTO).teachers.get(teacherId);

                // Just in case the cross-user teacher Id is invalid.
                if (teacher != null) {
                    teachers.add(teacher);
                }
            }
        } else {
            // HashMap values have no set order, so this step does not fix which teacher
            // addSpaceportAnimation animates.
            teachers.addAll(((ClassroomDTO)mMapDTO).teachers.values());
        }

        return teachers;
    }


    /**
     * Adds a full-size FrameLayout to mContainerView and puts one positioned ImageView per teacher
     * inside it; a teacher gets a click listener only if it has an audioUrl.
     */
    private void createTeacherViews(List<GenericMapDTO.MapItem> teachers) {
        teacherContainerView = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerView.addView(teacherContainerView, params);

        for (final GenericMapDTO.MapItem teacher : teachers) {
            //Adding teacher image view
            ImageView teacherView = new ImageView(getActivity());
            int imageResId = Utils.getDrawableResourceId(teacher.image);
            teacherView.setImageResource(imageResId);
            adjustView(teacherView, teacher.x, teacher.y, teacher.width,
                    teacher.height);

            // Classroom teacher audio on click. audioUrl names a string resource, whose value is
            // the sound's key, as in addSpaceportAnimation.
            if (!Utils.isEmpty(teacher.audioUrl)) {
                teacherView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MediaController.getInstance().resume(getTag(), getString(Utils.getStringResourceId(teacher.audioUrl)));
                    }
                });
            }
            teacherContainerView.addView(teacherView);
        }
    }

    /**
     * Picks the whiteboard by the user's learning-path level, using key "-1" when there is no info
     * or the level is empty. A level absent from learningPaths gives null, and the resulting
     * exception is logged with no view added.
     */
    private void setLearningPath() {
        try {
            String learningPathLevel = "-1";

            UserDTO.LearningPathInfo learningPathInfo = SessionController.getInstance().getCurrentUser().learningPathInfo;
            if (learningPathInfo != null && !Utils.isEmpty(learningPathInfo.level)) {
                learningPathLevel = learningPathInfo.level;
            }
            GenericMapDTO.MapItem learningPath = ((ClassroomDTO)mMapDTO).learningPaths.get(learningPathLevel);
            ImageView learningPathView = new ImageView(getActivity());
            int imageResId = Utils.getDrawableResourceId(learningPath.image);
            learningPathView.setImageResource(imageResId);
            adjustView(learningPathView, learningPath.x, learningPath.y, learningPath.width, learningPath.height);
            setRollOverAudio(learningPathView, learningPath.audioUrl);

            setClickAction(learningPathView, Utils.formatAoflUrl(learningPath.url), null, null,
                    "learning path:whiteboard");

            mContainerView.addView(learningPathView);
        } catch (Exception e) {
            Logger.e(TAG, "Error with Learning Path Level", e);
        }
    }

    private void setCalendar() {
        try {
            Calendar rightNow = Calendar.getInstance();
            int month = rightNow.get(Calendar.MONTH); // Leave month as 0-indexed
            // Keys are month numbers as strings, so January looks up "0" and December "11"; a
            // missing key leaves calendarMonth null, and the exception is logged before any view
            // is added.
            GenericMapDTO.MapItem calendarMonth = ((ClassroomDTO)mMapDTO).calendar.get(Integer.toString(month));
            ImageView calendarView = new ImageView(getActivity());

            int imageResId = Utils.getDrawableResourceId(calendarMonth.image);
            int imageSelectedResId = Utils.getDrawableResourceId(calendarMonth.imageSelected);

            setViewStates(calendarView, imageResId, imageSelectedResId);
            adjustView(calendarView, calendarMonth.x, calendarMonth.y, calendarMonth.width, calendarMonth.height);
            setRollOverAudio(calendarView, calendarMonth.audioUrl);

            setClickAction(calendarView, Utils.formatAoflUrl(calendarMonth.url), null, null,
                    "calendar:calendar");

            // The calendar is added before the optional date, so a failure while building the date
            // still leaves the calendar on screen.
            mContainerView.addView(calendarView);

            if (((ClassroomDTO) mMapDTO).showDate) {
                TextView todaysDate = new TextView(getActivity());

                SimpleDateFormat format = new SimpleDateFormat("EEEE MMM d yyyy", Locale.US);

                todaysDate.setText(format.format(rightNow.getTime())); // e.g. "Wednesday Jul 17 2012"
                FrameLayout.LayoutParams layoutParamsOrigin = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Places the date 16 map units below the calendar's bottom edge, scaled by
                // mRatioHeight: y 100, height 200 and ratio 2 give (100 + 200 + 16) / 2 = 158.
                layoutParamsOrigin.topMargin = (int)((calendarMonth.y + calendarMonth.height + 16)/mRatioHeight);
                // Indents the date 5 map units from the calendar's left edge, scaled the same way
                // by mRatioWidth.
                layoutParamsOrigin.leftMargin = (int)((calendarMonth.x + 5)/mRatioWidth);
                todaysDate.setPadding(6, 0, 0, 0);
                todaysDate.setTextSize(7);
                todaysDate.setTextColor(Color.BLACK);
                todaysDate.setLayoutParams(layoutParamsOrigin);

                // Fits the text to the calendar's scaled width less 15; width 300 at ratio 2 gives
                // 135.
                DisplayHelper.adjustTextSize(todaysDate, (int) (calendarMonth.width / mRatioWidth) - 15);
                mContainerView.addView(todaysDate);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error with Classroom calendar", e);
        }
    }


}
