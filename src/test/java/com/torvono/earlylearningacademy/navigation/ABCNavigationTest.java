/*
 * Drives the student home's menu for several kinds of account against a stub server and checks
 * where each choice leads: the activity started and its flags, the popup shown, the page a web
 * fragment loads, and the preference and cookie kept for resource quality. It also checks how the
 * menu's avatar, ticket count and name follow calls from the page. Each test starts its own
 * StubServer, and in finally calls Shell.settle before stopping it. That lets pending server calls
 * finish and logs out, so the next test, which shares the app's singletons, starts clean.
 */
package com.torvono.earlylearningacademy.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.aboutMe.AboutMeActivity;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeActivity;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class ABCNavigationTest {

    @Test
    public void childUsesHomeAboutMeBackAndReachesParentsWithThePassword() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // childHome logs in the parent, switches the session to child c1 and waits for her
            // avatar before building the screen.
            StudentHomeActivity home = Shell.childHome().get();
            // withText returns the label's clickable parent when the label has no click listener,
            // so the click reaches the menu item's handler.
            Shell.withText(home.findViewById(R.id.menuWrapper), "Home").performClick();
            Intent intent = Shell.next(home);
            assertEquals(StudentHomeActivity.class.getName(), Shell.target(intent));
            // CLEAR_TOP makes Home return to an existing student home, removing the activities
            // above it rather than stacking a new one.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            home.findViewById(R.id.aboutMeButton).performClick();
            assertEquals(AboutMeActivity.class.getName(), Shell.target(Shell.next(home)));

            // For a child session, choosing Parents asks for the parent's password before anything
            // starts.
            Shell.option(home, "Parents");
            PopupPassword password = Shell.shown(home, PopupPassword.class);
            ((EditText) password.getView().findViewById(R.id.passwordEditText)).setText("parent123");
            password.getView().findViewById(R.id.okButton).performClick();
            intent = Shell.next(home);
            assertEquals(ParentHomeActivity.class.getName(), Shell.target(intent));
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            Shell.withText(home.findViewById(R.id.menuWrapper), "Back").performClick();
            // at the root of the task, back asks whether to leave the app
            Shell.shown(home, PopupExitApplication.class);
        } finally {
            // Settling in finally means that even a failed assertion leaves no pending call or
            // live session behind.
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void parentOpensParentsAndSettingsWithoutPassword() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("parent@example.com", "parent123");
            StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            Shell.option(home, "Parents");
            assertEquals(ParentHomeActivity.class.getName(), Shell.target(Shell.next(home)));
            // A parent session goes straight to the parent home; no password popup was ever added.
            assertNull(Shell.fragment(home, PopupPassword.class));

            Shell.option(home, "Settings");
            // Settings opens inside the home as a WebFragment, and the first WebView under its
            // view is the page.
            WebView page = Shell.find(Shell.shown(home, WebFragment.class).getView(), WebView.class);
            // Loading is asynchronous, so the test waits for any URL before checking that it
            // starts with the server address plus the settingsPopUp string.
            assertTrue(AppRun.await(() -> shadowOf(page).getLastLoadedUrl() != null));
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + home.getString(R.string.settingsPopUp)));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void teacherReachesTheTeacherHomeOnlyWithThePassword() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("teacher@example.com", "teacher123");
            StudentHomeActivity home = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            Shell.option(home, "Teacher");
            // A teacher session, like a child's, must type the password before the teacher home
            // opens.
            PopupPassword password = Shell.shown(home, PopupPassword.class);
            ((EditText) password.getView().findViewById(R.id.passwordEditText)).setText("teacher123");
            password.getView().findViewById(R.id.okButton).performClick();
            Intent intent = Shell.next(home);
            assertEquals(TeacherHomeActivity.class.getName(), intent.getComponent().getClassName());
            // Shell.open builds the started activity, since Robolectric does not start it, so its
            // content container can be checked.
            TeacherHomeActivity teacher = Shell.open(intent);
            assertTrue(teacher.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer)
                    instanceof TeacherHomeFragment);
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void resourceQualityIsKeptAndSentAsTheSpeedCookie() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // Utils keeps the application it first met; a new process has its own (tests share one JVM)
            Field app = Utils.class.getDeclaredField("mAppContext");
            app.setAccessible(true);
            // The field is static, so set takes null as the receiver.
            app.set(null, RuntimeEnvironment.getApplication());
            StudentHomeActivity home = Shell.childHome().get();
            // The options button opens a PopupWindow, and its right button picks high quality; the
            // window closes and a PopupMessage confirms.
            home.findViewById(R.id.menuOptions).performClick();
            PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            options.getContentView().findViewById(R.id.rightButton).performClick();
            assertFalse(options.isShowing());
            Shell.shown(home, PopupMessage.class);
            // The choice is kept under resource_quality in the app's private preferences file.
            assertEquals("high", home.getSharedPreferences("com.torvono.earlylearningacademy.preferences",
                    Context.MODE_PRIVATE).getString("resource_quality", null));
            // The same choice is sent as the speedsetting cookie on the https domain.
            assertTrue(CookieManager.getInstance().getCookie("https://" + Utils.getDomainUrl()).contains("speedsetting=high"));

            // the next screen's menu shows the kept choice
            StudentHomeActivity next = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            next.findViewById(R.id.menuOptions).performClick();
            View quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // drawableRes compares the resource id Robolectric recorded for the drawable, not
            // pixels, so a high-quality-on image shows that the new screen read the kept choice.
            assertEquals(R.drawable.menu_options_res_quality_high_on, drawableRes(quality.findViewById(R.id.rightButton)));
            quality.findViewById(R.id.leftButton).performClick();
            // Pressing the left button switches both the images and the cookie to normal.
            assertEquals(R.drawable.menu_options_res_quality_normal_on, drawableRes(quality.findViewById(R.id.leftButton)));
            assertTrue(CookieManager.getInstance().getCookie("https://" + Utils.getDomainUrl()).contains("speedsetting=normal"));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void libraryIsToldParentsAndSettingsAreNotAvailable() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            AppRun.login("library@example.com", "library123");
            StudentHomeActivity library = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            // For a library account each of these options shows the same not-available message
            // instead of acting.
            for (String option : new String[] {"Librarian", "Settings"}) {
                Shell.option(library, option);
                PopupMessage notAvailable = Shell.shown(library, PopupMessage.class);
                assertEquals(library.getString(R.string.library_action_not_available_title),
                        ((TextView) notAvailable.getView().findViewById(R.id.title)).getText().toString());
                notAvailable.getView().findViewById(R.id.affirm_button).performClick();
                // Waiting until the popup is gone keeps the next pass's shown() from returning
                // this same popup.
                assertTrue(AppRun.await(() -> Shell.fragment(library, PopupMessage.class) == null));
            }
            // No activity was started and no web page opened by either option.
            assertNull(shadowOf(library).getNextStartedActivity());
            assertNull(Shell.fragment(library, WebFragment.class));

        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void demoParentsHomeAndAboutMeGoToTheLimitedParentHome() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            // login returns the intent for this account's home. Home and About me should both
            // start intents carrying the same data, the limited parent home.
            Intent limited = AppRun.login("limited@example.com", "limited123");
            StudentHomeActivity demo = Robolectric.buildActivity(StudentHomeActivity.class).setup().get();
            Shell.withText(demo.findViewById(R.id.menuWrapper), "Home").performClick();
            Intent home = Shell.next(demo);
            assertEquals(limited.getData(), home.getData());
            demo.findViewById(R.id.aboutMeButton).performClick();
            assertEquals(limited.getData(), Shell.next(demo).getData());
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuShowsTheUsersAvatarAndTicketsAndFollowsUpdates() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            ActivityController<StudentHomeActivity> firstScreen = Shell.childHome();
            StudentHomeActivity first = firstScreen.get();
            CustomNetworkImageViewWithText firstAboutMe = first.findViewById(R.id.aboutMeButton);
            // The about-me button's label shows the ticket count, 120 for this child at the start.
            assertEquals("120", label(firstAboutMe));
            assertEquals("Mia", ((TextView) first.findViewById(R.id.userName)).getText().toString());
            // The first bitmap is whatever is shown before the avatar arrives; the wait is for a
            // different bitmap object.
            Bitmap placeholder = avatar(firstAboutMe);
            assertTrue(AppRun.await(() -> avatar(firstAboutMe) != placeholder));
            // The centre pixel stands for the picture, so screens and updates can be compared by
            // one colour.
            int childColor = center(avatar(firstAboutMe));

            // the next screen shows it at once; a page in it tells the app what changed
            firstScreen.pause().stop();
            // The deep link has no component; Shell.open resolves it through NavigationHelper and
            // the manifest's filters, as the system would.
            Intent link = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("aofl://learning-app.example/studentHome/StudentHomeActivity?url=/html5/abc/myactivities#WebFragment"));
            StudentHomeActivity home = Shell.open(link);
            CustomNetworkImageViewWithText aboutMe = home.findViewById(R.id.aboutMeButton);
            // The second screen shows the child's avatar straight away, with the same centre
            // colour and no wait.
            assertEquals(childColor, center(avatar(aboutMe)));

            WebView web = Shell.find(Shell.shown(home, WebFragment.class).getView(), WebView.class);
            // The page's JavaScript interface object registered as Android, called directly as the
            // page's script would.
            WebInterface page = (WebInterface) shadowOf(web).getJavascriptInterface("Android");
            // Arguments come as key=value text; here the total becomes 130, and the label follows.
            page.updateTotalTickets("ticketTotal=130");
            assertTrue(AppRun.await(() -> "130".equals(label(aboutMe))));

            page.updateAvatar("url=/avatars/parent.png");
            assertTrue(AppRun.await(() -> center(avatar(aboutMe)) != childColor));
            // a 40 px picture (no larger than the menu's mask), the parent's again, and the small one again
            int parentColor = center(avatar(aboutMe));
            page.updateAvatar("url=/storybooks/slider.png");
            assertTrue(AppRun.await(() -> center(avatar(aboutMe)) != parentColor));
            int smallColor = center(avatar(aboutMe));
            page.updateAvatar("url=/avatars/parent.png");
            // Going back to a picture shown before must give its colour again, so each update
            // replaces what the previous one drew.
            assertTrue(AppRun.await(() -> center(avatar(aboutMe)) == parentColor));
            page.updateAvatar("url=/storybooks/slider.png");
            assertTrue(AppRun.await(() -> center(avatar(aboutMe)) == smallColor));

            // The session changes user with no listener, and updateUser tells the screen to show
            // the new user's name.
            SessionController.getInstance().switchToUser("c2", null);
            page.updateUser();
            assertTrue(AppRun.await(() -> "Leo".contentEquals(((TextView) home.findViewById(R.id.userName)).getText())));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    /**
     * Robolectric's shadow records which resource a drawable was created from.
     */
    private static int drawableRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String label(CustomNetworkImageViewWithText button) {
        return ((TextView) button.findViewById(R.id.cnivwt_text)).getText().toString();
    }

    /**
     * Null when the image view's drawable is not a BitmapDrawable.
     */
    private static Bitmap avatar(CustomNetworkImageViewWithText button) {
        Drawable d = Shell.find(button, ImageView.class).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * For a 40 by 40 bitmap this reads the pixel at (20, 20).
     */
    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
