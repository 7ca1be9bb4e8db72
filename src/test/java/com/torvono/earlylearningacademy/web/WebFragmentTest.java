/*
 * Checks the shell's WebFragment from outside. It covers the URL, cookies and user agent of its
 * first page, and how back walks the web view's history before leaving the screen. It also checks
 * when the keyboard script is injected after a page finishes, and how an aofl deep link and an
 * activity in progress change loading and resume. Each test opens its own screen, either the shell
 * on a host path or ShoppingActivity from a link.
 */
package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WebFragmentTest extends PageTest {

    @Test
    public void shellPageIsHostPathWithDisplaySessionCookiesAndAppAgentAndBackWalksItsHistoryFirst() throws Exception {
        openShell("/html5/abc/games");
        String games = host + "/html5/abc/games?" + DISPLAY;
        assertEquals(games, loaded(web));
        // plog and tracker must hold the session's and API controller's current values. ulog and
        // pageArea are only checked as present names, and the speed setting must be normal.
        String cookies = CookieManager.getInstance().getCookie("https://learning-app.example/");
        for (String cookie : new String[] {"plog=" + SessionController.getInstance().getMasterAccountUser().cookie.value,
                "ulog=", "tracker=" + APIController.getInstance().getTrackerCookie().value, "pageArea=",
                "speedsetting=normal"}) {
            assertTrue(cookies, cookies.contains(cookie));
        }
        // The user agent gains a pipe-separated native tag with the app version and store.
        assertTrue(web.getSettings().getUserAgentString().contains("|NATIVE_ANDROID|appversion:2.98.3.02|store:tc|"));

        // the page follows a link: it loads in place, and back returns to the games page before leaving the screen
        String level = host + "/html5/abc/games/level2";
        assertTrue(client(web).shouldOverrideUrlLoading(web, level));
        assertEquals(level + "?" + DISPLAY, loaded(web));
        // Two history entries are pushed so the first back has a page to return to.
        shadowOf(web).pushEntryToHistory(games);
        shadowOf(web).pushEntryToHistory(level + "?" + DISPLAY);
        page.showPopup("url=" + host + "/html5/abc/popup/help");
        assertNotNull(shown(screen, PopupFragment.class));
        // The screen's web view must be the shell page again before back is tested.
        page.hidePopup();
        waitFor(() -> screen.getPopupFragment() == null && webView(screen) == web);
        screen.onBackPressed();
        // The first back goes back in the web view to games and leaves the screen open.
        assertEquals(games, web.getUrl());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The second back did not call goBack again; with nothing earlier in history, it fell
        // through to the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // the screen is the task's root: back from it asks whether to leave the app
        assertNotNull(shown(screen, PopupExitApplication.class));
    }

    @Test
    public void keyboardScriptIsInjectedUnlessTheFragmentIsBuiltWithoutIt() throws Exception {
        openShell("/html5/abc/games");
        client(web).onPageFinished(web, web.getUrl());
        // After the page finishes, the last URL loaded is a javascript: function, which is the
        // keyboard script.
        assertTrue(loaded(web).startsWith("javascript:(function() {"));
        // A fragment built with injectKeyboardJS(false) replaces the content. Its finished page
        // must leave the last loaded URL unchanged.
        screen.fragReplaceContentFragment(WebFragment.builder().initUrl("/html5/abc/music").injectKeyboardJS(false).build());
        waitFor(() -> webView(screen) != web && loaded(webView(screen)) != null);
        WebView music = webView(screen);
        String page = loaded(music);
        client(music).onPageFinished(music, page);
        assertEquals(page, loaded(music));
    }

    @Test
    public void urlLinkOpensItsPageInTheShellAndResumeReloadsOnlyAPlayingActivity() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "aofl://learning-app.example/shopping/ShoppingActivity?url=/html5/abc/shopping/toys/ball#WebFragment"));
        // Resolving the component through the package manager checks that the aofl link is
        // registered to ShoppingActivity.
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        ActivityController<?> shop = open(ShoppingActivity.class, link);
        assertEquals(ShoppingActivity.class.getName(), link.getComponent().getClassName());
        // The link's url query, a host path, is loaded with DISPLAY, and its #WebFragment part
        // names the content.
        assertEquals(host + "/html5/abc/shopping/toys/ball?" + DISPLAY, loaded(web));

        shop.pause().resume();
        // With no activity in progress, pause and resume do not reload.
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // startActivity takes comma-separated key=value pairs. Once isActivityInProgress is true,
        // the next resume reloads exactly once.
        page.startActivity("cid=12,gameid=34,level=1,groupid=3,pathid=1,lessonid=2,instance=1,lastarea=theater");
        waitFor(page::isActivityInProgress);
        shop.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
