/*
 * Robolectric tests of how the shell activities open deep links given as VIEW intents. Each test
 * starts a stub server and puts the child on the home screen through Shell. It then opens a link
 * and checks which fragment fills the content container, and what that fragment received. The
 * first checks that the link's fragment part picks the screen and its query becomes string
 * arguments. The second checks a page URL with a popup over it, and that an unknown or missing
 * section falls back to the activity's first screen. loaded strips the query from the web view's
 * last URL before comparing.
 */
package com.torvono.earlylearningacademy.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.navigation.Shell;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingPetsFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class GenericShellActivityTest {

    @Test
    public void aoflLinkOpensItsSectionsScreenWithTheQueryAsArguments() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Shell.childHome();
            ShoppingActivity shop = Shell.open(link("aofl://learning-app.example/shopping/ShoppingActivity?from=home&row=2#ShoppingPetsFragment"));
            Fragment screen = content(shop);
            assertTrue(screen instanceof ShoppingPetsFragment);
            // Query values arrive as strings, so the row is "2", not a number.
            assertEquals("home", screen.getArguments().getString("from"));
            assertEquals("2", screen.getArguments().getString("row"));
        } finally {
            Shell.settle();
            server.stop();
        }
    }

    @Test
    public void urlOpensAPageWithPopupUrlOverItAndAnUnknownScreenFallsBackToTheFirst() throws Exception {
        StubServer server = AppRun.startServer();
        try {
            Shell.childHome();
            StudentHomeActivity home = Shell.open(link("aofl://callerel.com/studentHome/StudentHomeActivity"
                    + "?url=%2Fhtml5%2Fabc%2Fmyactivities&withPopupURL=/html5/popups/settings.php#WebFragment"));
            // The url parameter is percent-encoded in the link; the loaded address must carry it
            // decoded, after the server's base.
            assertEquals(server.url() + "/html5/abc/myactivities", loaded(content(home).getView()));
            PopupFragment popup = Shell.shown(home, PopupFragment.class);
            assertEquals(server.url() + "/html5/popups/settings.php", loaded(popup.getView()));

            // An unknown fragment name falls back to the activity's default ShoppingFragment
            // rather than failing.
            ShoppingActivity shop = Shell.open(link("aofl://app.example/shopping/ShoppingActivity?from=home#NoSuchFragment"));
            assertTrue(content(shop) instanceof ShoppingFragment);
            // and so does a link with no section
            shop = Robolectric.buildActivity(ShoppingActivity.class, link("aofl://app.example#ShoppingPetsFragment")).setup().get();
            assertTrue(content(shop) instanceof ShoppingFragment);
        } finally {
            // Settles the shell before the server stops, inside finally so that it also runs after
            // a failed assertion.
            Shell.settle();
            server.stop();
        }
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static Fragment content(GenericShellActivity activity) {
        // The section's screen always sits in this container, whichever activity hosts it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer);
    }

    /** The page the web view in this view loaded, without the display parameters the app adds. */
    private static String loaded(View root) throws InterruptedException {
        WebView web = Shell.find(root, WebView.class);
        assertNotNull(web);
        assertTrue(AppRun.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The question mark is escaped because split takes a regex; a URL with no query comes back
        // whole as element 0.
        return shadowOf(web).getLastLoadedUrl().split("\\?")[0];
    }
}
