package com.torvono.earlylearningacademy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeActivity;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class LoginRoutingTest {

    @After
    public void logOut() {
        SessionController.getInstance().logout(null);
    }

    /** Each go_to branch of NavigationHelper.handleGoToNavigation: the screen the login opens, and its page or fragment. */
    @Test
    public void loginRoutesEachKindOfAccountToItsScreen() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Object[][] cases = {
                {"parent@example.com", "parent123", ParentHomeActivity.class, null},
                {"child@example.com", "child123", StudentHomeActivity.class, null},
                {"classroom@example.com", "classroom123", TeacherHomeActivity.class, "ClassroomLoginFragment"},
                {"library@example.com", "library123", WelcomeLibraryActivity.class, null},
                {"limited@example.com", "limited123", ParentHomeActivity.class, "LimitedParentFragment"},
                {"timelimited@example.com", "time123", ShellWebActivity.class, "/html5/time-limited/home"},
                {"signup@example.com", "signup123", FullscreenWebActivity.class, "/regpath/parent"},
            };
            for (Object[] c : cases) {
                Intent next = AppRun.login((String) c[0], (String) c[1]);
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                assertEquals((String) c[0], ((Class<?>) c[2]).getName(), target.activityInfo.name);
                if (c[3] != null) {
                    String where = next.getData() != null ? next.getData().getFragment() : next.getStringExtra("url");
                    assertEquals((String) c[0], c[3], where);
                }
                SessionController.getInstance().logout(null);
            }
        } finally {
            server.stop();
        }
    }
}
