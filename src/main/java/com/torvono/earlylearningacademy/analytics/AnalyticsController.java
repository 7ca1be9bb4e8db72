/*
 * Static entry point for analytics. trackEvent hands events to a background AsyncTask, which
 * routes each one to the Adobe, legacy or Swrve processor according to its analytics type.
 * sendStoredEvents flushes the legacy processor's stored events the same way. A static on/off flag
 * gates both calls, and a static page area, set by updatePageArea from visited URLs, is read by
 * the Adobe processor when it builds page context. The class also holds the page area words,
 * action names, and context data keys and values that callers put on events.
 */
package com.torvono.earlylearningacademy.analytics;

import android.os.AsyncTask;

import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/** Utility class to manage and send analytics events */
public class AnalyticsController {
    private static final String TAG = AnalyticsController.class.getName();

    // whether analytics events are tracked
    static boolean ANALYTICS_ON = true;
    static boolean LEGACY_BATCH_MODE = true;
    // current page area, appended to the page wall for the "pagearea" context data
    public static String PAGE_AREA;

    // page area words
    public static final String PAGE_AREA_NON_MEMBER = "non-member";
    public static final String PAGE_AREA_STUDENT_HOME = "student home";
    public static final String PAGE_AREA_LEARNING_PATH = "learning path";

    public static final String PAGE_AREA_FARM = "farm";
    public static final String PAGE_AREA_ZOO = "zoo";
    public static final String PAGE_AREA_AQUARIUM = "aquarium";
    public static final String PAGE_AREA_WORLD_AROUND_US = "world around us";
    public static final String PAGE_AREA_MY_FAVORITES = "my favorites";
    public static final String PAGE_AREA_MY_FILES = "my files";
    public static final String PAGE_AREA_MY_LESSONS = "my lessons";

    public static final String PAGE_AREA_BASICS = "basics";
    public static final String PAGE_AREA_PUZZLES = "puzzles";
    public static final String PAGE_AREA_READING = "reading";
    public static final String PAGE_AREA_GAMES = "games";
    public static final String PAGE_AREA_COLORING = "coloring";
    public static final String PAGE_AREA_PRINTABLES = "printables";
    public static final String PAGE_AREA_MATH = "math";
    public static final String PAGE_AREA_MUSIC = "music";
    public static final String PAGE_AREA_HAMSTER = "hamster";
    public static final String PAGE_AREA_PET_PARK = "pet park";
    public static final String PAGE_AREA_PET_RETREAT = "pet retreat";
    public static final String PAGE_AREA_LIBRARY = "library";
    public static final String PAGE_AREA_THEATER = "theater";
    public static final String PAGE_AREA_CLASSROOM = "classroom";
    public static final String PAGE_AREA_TODDLER_TIME = "toddler time";
    public static final String PAGE_AREA_AVATAR_BUILDER = "avatar builder";
    public static final String PAGE_AREA_MY_ROOM = "my room";
    public static final String PAGE_AREA_SHOPPING = "shopping";
    public static final String PAGE_AREA_ABOUT_ME = "about me";
    public static final String PAGE_AREA_PARENTS = "parents";
    public static final String PAGE_AREA_MAP = "map";

    /**
     * Separates the levels of an event descriptor; AdobeAnalytics splits descriptors on it into
     * page wall, category and section.
     */
    public static final String PAGE_HIERARCHY_DELIMITER = "::";

    // action names
    public static final String ACTION_ERROR = "@error";
    public static final String ACTION_ACTIVITY_START = "@activityStart";
    public static final String ACTION_ACTIVITY_COMPLETE = "@activityComplete";
    public static final String ACTION_APP_IN_BACKGROUND = "@appInBackground";
    public static final String ACTION_LINK_CLICK = "link click";
    public static final String ACTION_APP_EVENT = "mobile app event";

    // context data values
    public static final String VALUE_APP_IN_BACKGROUND = "@appInBackground";
    public static final String VALUE_ACTIVITY_START = "+1";
    public static final String VALUE_ACTIVITY_COMPLETE = "+1";

    // context data keys
    public static final String KEY_APP_IN_BACKGROUND = "@appInBackground";
    public static final String KEY_ACTIVITY_START = "activity start";
    public static final String KEY_ACTIVITY_COMPLETE = "activity complete";
    public static final String KEY_LESSON_ID = "lessonid";
    public static final String KEY_LINK_NAME = "linkname";
    public static final String KEY_APP_EVENT_NAME = "mobileappeventname";

    /**
     * The text is what AdobeAnalytics sends as the learning mode; EMPTY has empty text, so an
     * event in that mode sends no learning mode key.
     */
    public enum LearningMode {
        FREE_PLAY("free play"),
        LEARNING_PATH("learning path"),
        MY_LESSONS("my lessons"),
        EMPTY("");

        String mText;

        LearningMode(String s) {
            mText = s;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * Selects the processor in trackEventTask; an event of type UNKNOWN is routed nowhere and is
     * dropped.
     */
    public enum AnalyticsType {
        UNKNOWN,
        ADOBE,
        LEGACY,
        SWRVE
    }

    // interface to store, load and flush analytics
    public interface StorableAnalytics {
        boolean isBatchMode();
        void store(Event event);
        List<Event> load();
        int getStoredCount();
        int getStorageLimit();
        /**
         * sendStoredEventsTask calls sendStored on the legacy processor.
         */
        void sendStored();
    }


    private AnalyticsController() {} //non-instantiability

    //main API end point to send analytics
    public static void trackEvent(Event event) {
        // The single event goes to whichever processor its own analytics type names.
        List<Event> toTrack = new ArrayList<Event>();
        toTrack.add(event);
        trackEvent(toTrack);
    }

    //main API end point to send analytics
    public static void trackEvent(Event event, EnumSet<AnalyticsType> analyticsTypeSet) {
        // Adds one copy of the event for each requested type, in enum declaration order whatever
        // order the set has; for example, a set of ADOBE and SWRVE yields two copies with the
        // ADOBE copy first. An empty set still starts a task, with an empty list.
        List<Event> toTrack = new ArrayList<Event>();
        for(AnalyticsType aType : AnalyticsType.values()) {
            if(analyticsTypeSet.contains(aType)) {
                toTrack.add(event.copyFor(aType));
            }
        }
        trackEvent(toTrack);
    }

    /**
     * While analytics is paused, events are dropped rather than queued for later.
     */
    public static void trackEvent(Collection<Event> events) {
        if (ANALYTICS_ON) {
            // The work runs off the calling thread; AsyncTask.execute uses the platform's default
            // serial executor, so tasks run one at a time in the order they were submitted.
            new trackEventTask().execute(events);
        }
    }

    public static void sendStoredEvents() {
        if (ANALYTICS_ON) {
            new sendStoredEventsTask().execute();
        }
    }

    /**
     * Sets the Adobe user identifier before flushing, so it needs a valid session with a master
     * account user; the identifier is set even while analytics is paused.
     */
    public static void startSession() {
        AdobeAnalytics.setUserIdentifier();
        sendStoredEvents();
    }

    /**
     * Only stops new tasks from starting; tasks that have already been executed still process
     * their events.
     */
    public static void pauseAnalytics() {
        ANALYTICS_ON=false;
    }

    public static void resumeAnalytics() {
        ANALYTICS_ON=true;
    }

    /**
     * Expects underscore keys: learning_path gives LEARNING_PATH and my_lessons gives MY_LESSONS.
     * Null, any other text, or the spaced page area word "learning path" gives FREE_PLAY. EMPTY is
     * never returned.
     */
    public static LearningMode areaToLearningMode(String pageArea) {
        LearningMode analyticsLearningMode;
        if (pageArea == null) {
            analyticsLearningMode = LearningMode.FREE_PLAY;
        } else {
            switch (pageArea) {
                case "learning_path":
                    analyticsLearningMode = LearningMode.LEARNING_PATH;
                    break;
                case "my_lessons":
                    analyticsLearningMode = LearningMode.MY_LESSONS;
                    break;
                default:
                    analyticsLearningMode = LearningMode.FREE_PLAY;
                    break;
            }
        }
        return analyticsLearningMode;
    }

    /**
     * The first matching fragment wins, and a URL that matches none leaves PAGE_AREA at its
     * previous value; for example, a URL containing abc/games/jigsaw sets games. A null or empty
     * URL returns before anything is logged.
     */
    public static void updatePageArea(String url) {
        if(Utils.isEmpty(url)) {
            return;
        }

        if(url.contains("abc/path_section")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_LEARNING_PATH;
        }
        else if(url.contains("abc/bookshelf")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_LIBRARY;
        }
        else if(url.contains("abc/reading")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_READING;
        }
        else if(url.contains("abc/puzzles")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_PUZZLES;
        }
        else if(url.contains("abc/games")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_GAMES;
        }
        else if(url.contains("abc/colors")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_COLORING;
        }
        else if(url.contains("abc/math")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MATH;
        }
        else if(url.contains("abc/musicshelf")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MUSIC;
        }
        else if(url.contains("abc/worldaroundus")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_WORLD_AROUND_US;
        }
        else if(url.contains("abc/myfavorites")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MY_FAVORITES;
        }
        else if(url.contains("abc/mypictures")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MY_FILES;
        }
        else if(url.contains("abc/myactivities")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MY_LESSONS;
        }
        else if(url.contains("abc/myroom")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_MY_ROOM;
        }
        else if(url.contains("abc/pets/hamster")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_HAMSTER;
        }
        else if(url.contains("abc/pets/aquarium")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_AQUARIUM;
        }
        else if(url.contains("abc/petprk_mainpage")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_PET_PARK;
        }
        else if(url.contains("abc/petretreat_mainpage")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_PET_RETREAT;
        }
        else if(url.contains("abc/avatarpicker")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_AVATAR_BUILDER;
        }
        else if(url.contains("abc/print")) {
            AnalyticsController.PAGE_AREA = AnalyticsController.PAGE_AREA_PRINTABLES;
        }

        // Logs the area in effect after the update, which may be unchanged.
        Logger.d(TAG, "updatePageArea() url = " + url + ", PAGE_AREA = " + PAGE_AREA);
    }

    /**
     * Processes each event in the first collection on the background thread, one after another; a
     * null collection does nothing.
     */
    private static class trackEventTask extends AsyncTask<Collection<Event>, Void, Void> {
        @Override
        protected Void doInBackground(Collection<Event>... params) {
            Collection<Event> toTrack = params[0];
            if (toTrack != null) {
                for (Event event : toTrack) {
                    // Each processor's process method decides whether the event is sent, so one
                    // rejected event does not stop the rest.
                    switch (event.getAnalyticsType()) {
                        case ADOBE:
                            AdobeAnalytics.getInstance().process(event);
                            break;
                        case LEGACY:
                            LegacyAnalytics.getInstance().process(event);
                            break;
                        case SWRVE:
                            SwrveAnalytics.getInstance().process(event);
                            break;
                        case UNKNOWN:
                        default:
                            break;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Only the legacy processor's stored events are flushed; no other processor is asked to send.
     */
    private static class sendStoredEventsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            LegacyAnalytics.getInstance().sendStored();
            return null;
        }
    }

}
