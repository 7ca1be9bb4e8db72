package com.torvono.earlylearningacademy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.AppRun;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1040dp-h650dp-land")
public class WebFragmentTest {

    static final String DISPLAY = "contentWidth=900&contentHeight=650&contentScale=1.0&popupScale=1.0"
            + "&displayWidthDp=1040&displayHeightDp=650";

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        AppRun.login("parent@example.com", "parent123");
    }

    @After
    public void stop() throws Exception {
        Page.settle();
        server.stop();
    }

    @Test
    public void shellPageIsHostPathWithDisplaySessionCookiesAndAppAgentAndBackWalksItsHistoryFirst() throws Exception {
        ShellWebActivity screen = Page.open(ShellWebActivity.class, Page.shell("/html5/abc/games"));
        WebView web = Page.webView(screen);
        ShadowWebView page = shadowOf(web);
        assertEquals(server.url() + "/html5/abc/games?" + DISPLAY, page.getLastLoadedUrl());

        String cookies = CookieManager.getInstance().getCookie("https://learning-app.example/");
        assertTrue(cookies, cookies.contains(
                "plog=" + SessionController.getInstance().getMasterAccountUser().cookie.value));
        assertTrue(cookies, cookies.contains("ulog=;") || cookies.endsWith("ulog="));
        assertTrue(cookies, cookies.contains("tracker=" + APIController.getInstance().getTrackerCookie().value));
        assertTrue(cookies, cookies.contains("pageArea="));
        assertTrue(cookies, cookies.contains("speedsetting=normal"));
        assertTrue(web.getSettings().getUserAgentString().contains("|NATIVE_ANDROID|appversion:2.98.3.02|store:tc|"));

        // the page follows a link: it loads in place, and back returns to the games page before leaving the screen
        String level = server.url() + "/html5/abc/games/level2";
        assertFalse(Page.client(web).shouldOverrideUrlLoading(web, level));
        assertEquals(level + "?" + DISPLAY, page.getLastLoadedUrl());
        page.pushEntryToHistory(server.url() + "/html5/abc/games?" + DISPLAY);
        page.pushEntryToHistory(level + "?" + DISPLAY);
        screen.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(server.url() + "/html5/abc/games?" + DISPLAY, web.getUrl());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        // the screen is the task's root: back from it asks whether to leave the app
        assertTrue(AppRun.await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PopupExitApplication)));
    }

    @Test
    public void urlLinkOpensItsPageInTheShellAndOnlyAPlayingActivityIsReloadedOnResume() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "aofl://learning-app.example/shopping/ShoppingActivity?url=/html5/abc/shopping/toys/ball#WebFragment"));
        link.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        assertEquals(ShoppingActivity.class.getName(), link.getComponent().getClassName());
        ActivityController<ShoppingActivity> shop = Robolectric.buildActivity(ShoppingActivity.class, link).setup();
        AppRun.await(() -> Page.webView(shop.get()) != null && shadowOf(Page.webView(shop.get())).getLastLoadedUrl() != null);
        WebView web = Page.webView(shop.get());
        assertEquals(server.url() + "/html5/abc/shopping/toys/ball?" + DISPLAY, shadowOf(web).getLastLoadedUrl());

        shop.pause().resume();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("actionSessionUpdated"));
        assertEquals(0, shadowOf(web).getReloadInvocations());

        WebInterface bridge = Page.bridge(web);
        bridge.startActivity("cid=12,gameid=34,level=1,groupid=3,pathid=1,lessonid=2,instance=1,lastarea=theater");
        assertTrue(AppRun.await(bridge::isActivityInProgress));
        shop.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
