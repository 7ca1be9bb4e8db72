/*
 * Drives the teacher's classroom login and teacher home against a stub server, which each test
 * starts first and then logs out of and stops afterwards. Tests log a teacher in with AppRun and
 * open TeacherHomeActivity in one of two ways: with a plain intent it lands on
 * ClassroomLoginFragment, and with the login's own intent it lands on TeacherHomeFragment. The
 * classroom screen lists teachers, classroom choices and students, and tapping a teacher or a
 * student switches SessionController's current user. Protected actions go through PopupPassword.
 * enterPassword and current() are shared helpers for filling in that popup and reading the current
 * user id.
 */
package com.torvono.earlylearningacademy.teacherHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.Screens;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeHowToVideosFragment;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class TeacherHomeTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stop() throws InterruptedException {
        Screens.logOut();
        server.stop();
    }

    /** The classroom login, as the menu's change-user opens it for a teacher. */
    private static TeacherHomeActivity classroom() {
        // A plain intent with no extras, unlike the login intent, makes the activity open the
        // classroom login.
        return Robolectric.buildActivity(TeacherHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class)).setup().get();
    }

    private static String current() {
        // The id is read at call time, so await lambdas can poll it until a switch takes effect.
        return SessionController.getInstance().getCurrentUser().userId;
    }

    private static void enterPassword(TeacherHomeActivity activity, String password) {
        // The popup must already be showing; the text is typed and OK is pressed on the popup's
        // own views.
        PopupPassword popup = Screens.shown(activity, PopupPassword.class);
        ((EditText) popup.getView().findViewById(R.id.passwordEditText)).setText(password);
        popup.getView().findViewById(R.id.okButton).performClick();
    }

    @Test
    public void classroomLoginShowsTeachersClassroomsAndStudentsAndSwitches() throws Exception {
        AppRun.login("teacher@example.com", "teacher123");
        TeacherHomeActivity activity = classroom();
        assertTrue(Screens.content(activity) instanceof ClassroomLoginFragment);

        LinearLayout teachers = activity.findViewById(R.id.teacher_switch_user_teachers);
        // The stub account gives two teachers, three classroom entries with "r1" at position 1,
        // and three students under the initial selection.
        assertEquals(2, teachers.getChildCount());
        Spinner classrooms = activity.findViewById(R.id.classroom_spinner);
        assertEquals(3, classrooms.getAdapter().getCount());
        assertEquals("r1", classrooms.getAdapter().getItem(1));
        GridView students = activity.findViewById(R.id.teacher_switch_user_students);
        assertEquals(3, students.getAdapter().getCount());
        // Selecting the third entry narrows the list to the single student s3; the wait covers
        // both the adapter and the grid's child views being refreshed.
        classrooms.setSelection(2);
        assertTrue(AppRun.await(() -> students.getAdapter().getCount() == 1 && students.getChildCount() == 1));
        assertEquals("s3", students.getChildAt(0).getTag());

        View other = teachers.findViewWithTag("t2");
        // The current teacher's own view has no click listener; after switching to t2 the
        // listeners swap, so only the other teacher stays tappable.
        assertFalse(teachers.findViewWithTag("t1").hasOnClickListeners());
        other.performClick();
        assertTrue(AppRun.await(() -> "t2".equals(current())));
        assertFalse(teachers.findViewWithTag("t2").hasOnClickListeners());
        assertTrue(teachers.findViewWithTag("t1").hasOnClickListeners());

        // After the switch the student grid is rebuilt for t2, so the test waits for its three
        // children before tapping.
        assertTrue(AppRun.await(() -> students.getChildCount() == 3));
        students.findViewWithTag("s2").performClick();
        Intent[] next = new Intent[1];
        // The start is asynchronous, so a one-element array lets the lambda keep the intent it
        // found; getNextStartedActivity consumes the intent and must not be called twice.
        assertTrue(AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(StudentHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("s2", current());
    }

    @Test
    public void withNoPasswordHeldAStudentIsReachedThroughThePasswordPopup() throws Exception {
        AppRun.login("teacher@example.com", "teacher123");
        // An empty stored password forces a tap on a student to go through the password popup.
        SessionController.getInstance().updatePassword("");
        TeacherHomeActivity activity = classroom();
        GridView students = activity.findViewById(R.id.teacher_switch_user_students);
        assertTrue(AppRun.await(() -> students.getChildCount() == 3));

        students.findViewWithTag("s1").performClick();
        Screens.shown(activity, PopupPassword.class).getView().findViewById(R.id.cancelButton).performClick();
        // After a cancel, a second tap must show the popup again instead of starting the student
        // screen.
        students.findViewWithTag("s1").performClick(); // cancelled once, the student is tapped again
        assertNull(shadowOf(activity).getNextStartedActivity());
        enterPassword(activity, "wrong");
        View error = Screens.shown(activity, PopupPassword.class).getView().findViewById(R.id.errorMessage);
        // A wrong password keeps the popup open with its error shown, and nothing is started.
        assertTrue(AppRun.await(() -> error.getVisibility() == View.VISIBLE));
        assertNull(shadowOf(activity).getNextStartedActivity());
        enterPassword(activity, "teacher123");
        Intent[] next = new Intent[1];
        assertTrue(AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(StudentHomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("s1", current());

        // back in the classroom, the student is switched back to the teacher first
        TeacherHomeActivity again = classroom();
        assertTrue(AppRun.await(() -> "t1".equals(current())));
        LinearLayout teachers = again.findViewById(R.id.teacher_switch_user_teachers);
        assertTrue(AppRun.await(() -> teachers.getChildCount() == 2));
    }

    @Test
    public void classroomShowsItsProfilesWhenTheSwitchBackCannotReachTheServer() throws Exception {
        AppRun.login("teacher@example.com", "teacher123");
        Screens.switchTo("s1");
        // The switch back from s1 to the teacher needs the server, so stopping it makes that call
        // fail; the classroom must still list both teachers and hide the loading screen.
        server.stop();
        TeacherHomeActivity activity = classroom();
        LinearLayout teachers = activity.findViewById(R.id.teacher_switch_user_teachers);
        assertTrue(AppRun.await(() -> teachers.getChildCount() == 2));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingScreen).getVisibility());
    }

    @Test
    public void teacherHomeAndLogOutAskForThePassword() throws Exception {
        AppRun.login("teacher@example.com", "teacher123");
        TeacherHomeActivity activity = classroom();
        Screens.content(activity);

        // Teacher home is password-protected: a wrong password leaves the classroom login showing
        // with the error, and the right one replaces it with TeacherHomeFragment.
        activity.findViewById(R.id.teacher_home).performClick();
        enterPassword(activity, "wrong");
        assertTrue(Screens.content(activity) instanceof ClassroomLoginFragment);
        assertEquals(View.VISIBLE, Screens.shown(activity, PopupPassword.class).getView()
                .findViewById(R.id.errorMessage).getVisibility());
        enterPassword(activity, "teacher123");
        assertTrue(Screens.content(activity) instanceof TeacherHomeFragment);

        // Back returns to the classroom login, where the log out button is.
        activity.onBackPressed();
        Screens.content(activity);
        activity.findViewById(R.id.teacher_logout).performClick();
        enterPassword(activity, "teacher123");
        // A correct password on log out clears the current user and starts the non-member screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NonMemberActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SessionController.getInstance().getCurrentUser());
    }

    @Test
    public void teacherHomeShowsWhatsNewAndItsTilesOpenTheirPages() throws Exception {
        Intent next = AppRun.login("teacher@example.com", "teacher123");
        // Built with the login's own intent, the activity goes straight to TeacherHomeFragment and
        // skips the classroom login.
        TeacherHomeActivity home = Robolectric.buildActivity(TeacherHomeActivity.class, next).setup().get();
        assertTrue(Screens.content(home) instanceof TeacherHomeFragment);
        ViewPager pager = home.findViewById(R.id.whatsNewViewPager);
        assertTrue(AppRun.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        Screens.tapPage(pager, 0);
        assertEquals("/html5/teachers/articles/classroom_ideas", Screens.page(Screens.content(home)));
        home.onBackPressed();

        // Each pair holds a tile id and the string resource expected as the page that tile opens;
        // back returns home before the next tile is tried.
        int[][] pages = {{R.id.progressTrackerButton, R.string.progressTracker},
                {R.id.curriculumOverviewButton, R.string.curriculumOverview}, {R.id.myAccountButton, R.string.parentMyAccount}};
        for (int[] tile : pages) {
            home.findViewById(tile[0]).performClick();
            assertEquals(home.getString(tile[1]), Screens.page(Screens.content(home)));
            home.onBackPressed();
        }
        // How-to videos open as a native fragment, while customer support opens as a popup page
        // rather than as screen content.
        home.findViewById(R.id.howToVideoButton).performClick();
        assertTrue(Screens.content(home) instanceof ParentHomeHowToVideosFragment);
        home.onBackPressed();
        home.findViewById(R.id.customerButton).performClick();
        assertEquals("/html5/popups/customer_support.php", Screens.page(Screens.popup(home)));
    }
}
