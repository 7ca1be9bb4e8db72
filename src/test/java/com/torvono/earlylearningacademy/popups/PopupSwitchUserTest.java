/*
 * Tests the Change User menu option for each kind of account: a parent picking a child, a child
 * picking the parent behind the password popup, a library account starting a new session, a
 * limited demo account logging out, and a teacher going back to the classroom. Every test starts
 * its own stub server and stops it in finally after Shell.settle. The two helpers click the menu
 * entry by its label and find a user's button in the popup by its text.
 */
package com.torvono.earlylearningacademy.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.navigation.Shell;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class PopupSwitchUserTest {

    @Test
    public void parentPicksAChildAndLandsOnHerStudentHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Logged in as the parent, the student home is built with no intent.
            AppRun.login("parent@example.com", "parent123");
            StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            changeUser(home);
            PopupSwitchUser popup = Shell.shown(home, PopupSwitchUser.class);
            // Pat, the parent whose session this is, is listed but disabled. The third test shows
            // that picking Pat leads to the parent home with user p1.
            assertFalse(user(popup, "Pat").isEnabled());
            user(popup, "Mia").performClick();

            Intent next = Shell.next(home);
            assertEquals(StudentHomeActivity.class.getName(), Shell.target(next));
            // Once the switch is done, the session's current user is the child's id.
            assertEquals("c1", SessionController.getInstance().getCurrentUser().userId);
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void leavingTheAppBeforeTheAnswerStillTakesThePopupAwayAndSwitches() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            ActivityController<StudentHomeActivity> screen = Robolectric.buildActivity(StudentHomeActivity.class).setup();
            StudentHomeActivity home = screen.get();
            changeUser(home);
            user(Shell.shown(home, PopupSwitchUser.class), "Mia").performClick();
            // Pausing, saving state and stopping before the server answers stands for pressing
            // Home. The switch must still start the student home and remove the popup.
            screen.pause().saveInstanceState(new Bundle()).stop(); // Home, before the answer comes

            assertEquals(StudentHomeActivity.class.getName(), Shell.target(Shell.next(home)));
            assertNull(Shell.fragment(home, PopupSwitchUser.class));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void aChildPickingTheParentGivesThePasswordFirst() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // A child's home from Shell; here picking the parent asks for her password before
            // anything switches.
            StudentHomeActivity home = Shell.childHome().get();
            changeUser(home);
            user(Shell.shown(home, PopupSwitchUser.class), "Pat").performClick();
            PopupPassword password = Shell.shown(home, PopupPassword.class);
            ((EditText) password.getView().findViewById(R.id.passwordEditText)).setText("parent123");
            password.getView().findViewById(R.id.okButton).performClick();

            Intent next = Shell.next(home);
            assertEquals(ParentHomeActivity.class.getName(), Shell.target(next));
            // After the right password, the current user is the parent's id and the next screen is
            // the parent home.
            assertEquals("p1", SessionController.getInstance().getCurrentUser().userId);
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void libraryStartsANewSessionAndDemoParentLogsOut() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("library@example.com", "library123");
            StudentHomeActivity library = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            // The library menu offers Start New Session; confirming its message leads to the
            // library welcome screen.
            Shell.withText(library.findViewById(R.id.menuWrapper), "Start New Session").performClick();
            Shell.shown(library, PopupMessage.class).getView().findViewById(R.id.affirm_button).performClick();
            assertEquals(WelcomeLibraryActivity.class.getName(), Shell.target(Shell.next(library)));

            Intent limited = AppRun.login("limited@example.com", "limited123");
            // The limited account's screen hides the menu options. Change User still asks for
            // confirmation, then goes to NonMemberActivity and leaves no current user.
            GenericShellActivity demo = Shell.open(limited);
            assertEquals(View.GONE, demo.findViewById(R.id.menuOptions).getVisibility());
            changeUser(demo);
            Shell.shown(demo, PopupMessage.class).getView().findViewById(R.id.affirm_button).performClick();
            assertEquals(NonMemberActivity.class.getName(), Shell.target(Shell.next(demo)));
            assertNull(SessionController.getInstance().getCurrentUser());
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void teacherConfirmsGoingBackToTheClassroom() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("teacher@example.com", "teacher123");
            StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            changeUser(home);
            Shell.shown(home, PopupMessage.class).getView().findViewById(R.id.affirm_button).performClick();
            Intent next = Shell.next(home);
            assertEquals(TeacherHomeActivity.class.getName(), Shell.target(next));
            // FLAG_ACTIVITY_CLEAR_TASK makes the teacher screen start a fresh task, so the student
            // screens are not left behind it.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    /**
     * Clicks the entry labelled Change User inside the activity's menu wrapper.
     */
    private static void changeUser(GenericShellActivity activity) {
        Shell.withText(activity.findViewById(R.id.menuWrapper), "Change User").performClick();
    }

    /**
     * Scans the popup's user buttons in order and returns the first whose text equals the name. If
     * no button matches, it throws an AssertionError naming the missing user, so the test fails
     * with that name.
     */
    private static Button user(PopupSwitchUser popup, String name) {
        ViewGroup users = popup.getView().findViewById(R.id.usersContainer);
        for (int i = 0; i < users.getChildCount(); i++) {
            // contentEquals compares against the CharSequence from getText without needing it to
            // be a String.
            if (name.contentEquals(((Button) users.getChildAt(i)).getText())) {
                return (Button) users.getChildAt(i);
            }
        }
        throw new AssertionError("no user " + name);
    }
}
