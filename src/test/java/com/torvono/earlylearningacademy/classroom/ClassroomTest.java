/*
 * Robolectric tests of the classroom screen against the stub server from MapScreens, each logged
 * in as a parent. The first switches to a child, checks that the whiteboard teacher's animation
 * plays with the still pictures hidden and her mouth frames moving, and checks that it keeps
 * moving after a stop and restart. It then taps views counted from the end of the screen's root
 * and compares the links they start, and checks the date label. The second stays on the parent and
 * expects every teacher still and the level-0 path link. clicked reads each started link through
 * the activity's shadow.
 */
package com.torvono.earlylearningacademy.classroom;

import static com.torvono.earlylearningacademy.MapScreens.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.MapScreens;
import com.torvono.earlylearningacademy.controller.ABCAnimationPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sollabex.spaceport.SpaceportStartup;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ClassroomTest {

    @Test
    public void childsOwnTeacherTalksAndWhiteboardAndCalendarOpenHerPages() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            // The switch completes asynchronously, so the empty listener is enough and the next
            // line polls for the new current user.
            SessionController.getInstance().switchToUser("c1", new SessionController.Listener() { });
            assertTrue(AppRun.await(() -> "c1".equals(SessionController.getInstance().getCurrentUser().userId)));
            SpaceportStartup.lastMouthSpeaker = null; // as in a new process
            ActivityController<ClassroomActivity> shell = Robolectric.buildActivity(ClassroomActivity.class).setup();
            ClassroomActivity room = shell.get();
            Fragment map = content(room);
            ViewGroup root = (ViewGroup) map.getView();

            // The teacher's player is found by the map fragment's tag and the intro clip's path,
            // so it must be looked up after the fragment exists.
            ABCAnimationPlayer teacher = (ABCAnimationPlayer) MediaController.getInstance()
                    .getSound(map.getTag(), "/audio/classroom/teacher_white_intro.mp3");
            assertEquals("teacher_white.sgf", teacher.getAssetName());
            // Child 2 of the root holds the teacher stills: one for the child's own teacher here,
            // four in the test without one.
            ViewGroup stills = (ViewGroup) root.getChildAt(2);
            assertEquals(1, stills.getChildCount());
            // While her animation plays, the stills must be hidden, so both conditions are polled
            // together.
            assertTrue(AppRun.await(() -> teacher.isPlaying() && stills.getVisibility() == View.GONE));
            // she talks: her mouth moves off the rest frame
            assertTrue(AppRun.await(() -> "teacher".equals(SpaceportStartup.lastMouthSpeaker)
                    && !Integer.valueOf(0).equals(SpaceportStartup.lastMouthFrame)));
            // to the device's home and back, the same screen's teacher still moves
            shell.pause().stop();
            // Clearing the last frame makes the check after the restart prove that a new frame was
            // drawn, not an old one left over.
            SpaceportStartup.lastMouthFrame = null;
            shell.restart().resume();
            assertTrue(AppRun.await(() -> SpaceportStartup.lastMouthFrame != null));

            // Three from the end is the whiteboard, whose path link carries the child's level.
            assertEquals("aofl://learning-app.example/learningPath/LearningPathActivity?url=/html5/abc/learningpath/level/K#WebFragment",
                    clicked(room, root, 3));
            // Calendar.MONTH counts from 0, so March is 2 and the link must carry 3.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            assertEquals("aofl://learning-app.example/classroom/ClassroomActivity?url=/html5/abc/calendar/month/"
                    + (month + 1) + "#WebFragment", clicked(room, root, 2));
            // The date label is the root's last child, with the full weekday, short month,
            // unpadded day and year in US English.
            assertEquals(new SimpleDateFormat("EEEE MMM d yyyy", Locale.US).format(Calendar.getInstance().getTime()),
                    ((TextView) root.getChildAt(root.getChildCount() - 1)).getText().toString());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for the
            // next test.
            MapScreens.stop(server);
        }
    }

    @Test
    public void userWithoutTeacherOrLevelSeesEveryTeacherAndTheFirstWhiteboard() throws Exception {
        StubServer server = MapScreens.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ClassroomActivity room = Robolectric.buildActivity(ClassroomActivity.class).setup().get();
            ViewGroup root = (ViewGroup) content(room).getView();
            // With no teacher to pick, all four stills are shown.
            assertEquals(4, ((ViewGroup) root.getChildAt(2)).getChildCount());
            assertEquals("aofl://learning-app.example/learningPath/LearningPathActivity?url=/html5/abc/learningpath/level/0#WebFragment",
                    clicked(room, root, 3));
        } finally {
            MapScreens.stop(server);
        }
    }

    /** Taps the classroom's view this far from its last (the date) and gives the link it opens. */
    private static String clicked(ClassroomActivity room, ViewGroup root, int fromEnd) {
        // fromEnd counts back from the child count: with N children, fromEnd 2 taps child N-2, the
        // view just before the date label.
        root.getChildAt(root.getChildCount() - fromEnd).performClick();
        // The shadow records activities that were started instead of launching them; this takes
        // the next one and returns its data URI as a string.
        return shadowOf(room).getNextStartedActivity().getDataString();
    }
}
