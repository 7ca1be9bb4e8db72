/*
 * Routes links opened inside a WebView to native screens, outside intents or further in-view loads
 * by matching substrings of the URL, and records the latest URL in a static field shared by every
 * instance. shouldOverrideUrlLoading tests its branches in a fixed order, so the first match wins,
 * and it always returns true so the WebView never loads the clicked link itself. onPageStarted
 * repeats the movie, classroom and storybook routing for loads that start without a click;
 * otherwise it hides the keyboard and shows the loading screen. onPageFinished can inject a
 * bundled script and records the area of the page. The context must be a GenericActivity, and a
 * GenericShellActivity for every fragment branch, or the casts throw ClassCastException.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.basics.BasicsActivity;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.zoo.ZooMapFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class WebClient extends WebViewClient {

    public static String TAG = WebClient.class.getName();

    /**
     * Read only in onPageFinished, together with the SDK level check.
     */
    private final boolean updateHeader;

    /**
     * Cast to GenericActivity or GenericShellActivity in several branches, so it must be such an
     * activity.
     */
    private final Context context;

    /**
     * Static, so all instances share it and the last writer wins; onPageStarted sets it for every
     * load, and shouldOverrideUrlLoading sets it after a handled link.
     */
    public static String currentUrl;

    /**
     * Boxed but unboxed in the if checks, so the constructor must not be given null; when true,
     * links hide the popup and unmatched links open as a new WebFragment instead of loading here.
     */
    private Boolean updateParentWebView = false;

    private boolean appendDimensionParams = true;

    private boolean injectKeyboardJS = false;

    public WebClient(Boolean updateParentWebView, Context context, boolean updateHeader){
        this.updateParentWebView = updateParentWebView;
        this.context = context;
        this.updateHeader = updateHeader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {



        // Read before any routing so the efl check below sees the area as it was before this link.
        String currentLastArea = ABCActivityController.getCurrentActivityLastArea();


        // An efl link marks the area as "efl_basics" unless the user is already in "learning_path"
        // or "basics", which keep their value.
        if(url.contains("html5/efl")){
            if(!"learning_path".equals(currentLastArea) && !"basics".equals(currentLastArea)){
                ABCActivityController.setCurrentActivityLastArea("efl_basics");
            }
        }



        // Runs for every link, mailto included, before any branch can return.
        AnalyticsController.updatePageArea(url);

        // Mail links open the email app with the parsed fields and return early, so the popup is
        // not hidden and currentUrl is not set.
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);

            Intent mailIntent = NavigationHelper.getEmailIntent(
                    mailTo.getTo(),
                    mailTo.getSubject(),
                    mailTo.getBody(),
                    mailTo.getCc());
            context.startActivity(mailIntent);
            view.reload();
            return true;
        }

        // Happens for every non-mail link, before the route is chosen.
        if (updateParentWebView) {

            ((GenericActivity) context).hidePopup();
        }


        // Order matters because matching is by substring: a URL holding both "logout" and
        // "parents/home" reaches the logout branch first and opens the login screen.
        if (url.contains("p_t_video")) {
            // The video address comes from the CDN for a string resource, not from the clicked
            // URL.
            String videoURL = APIController.getInstance().getCDN(context.getString(R.string.videoTeachersTalk));

            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("videoURL", videoURL);
            context.startActivity(intent);


        } else if (url.contains("movie") && Uri.parse(url).getQueryParameter("cid") != null) {
            // The cid parameter holds "movieId[,groupId]". "cid=12,3" gives movie "12", group "3";
            // "cid=12" gives group "0". A link without cid goes on to the later branches.
            Uri uri = Uri.parse(url);
            String cid = uri.getQueryParameter("cid");
            String groupId = "0";
            String[] params = cid.split(",");
            if (params.length > 1) {
                groupId = params[1];
            }
            String movieId = params[0];

            ShoppingTheaterMoviePlayerFragment fragment = new ShoppingTheaterMoviePlayerFragment();

            Bundle bundle = new Bundle();
            bundle.putString("movieId", movieId);
            bundle.putString("groupId", groupId);
            fragment.setArguments(bundle);

            ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(fragment);

        } else if (url.contains("busy_box")) {
            Intent intent = new Intent(context, ToddlerTimeActivity.class);
            context.startActivity(intent);

        } else if (url.contains("abc/classroom")) {

            // Builds an aofl deep link through Utils.formatAoflUrl and hands it to whichever
            // activity handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);

            String aoflURL = Utils.formatAoflUrl("aofl://callerel.com/classroom/ClassroomActivity#ClassroomFragment");

            browserIntent.setData(Uri.parse(aoflURL));

            context.startActivity(browserIntent);

        } else if (url.contains("furnitureshop")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);

            String aoflURL = Utils.formatAoflUrl("aofl://callerel.com/shopping/ShoppingActivity#ShoppingFurnitureFragment");

            browserIntent.setData(Uri.parse(aoflURL));

            context.startActivity(browserIntent);

        } else if (url.contains("shopplaza")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            String aoflURL = Utils.formatAoflUrl("aofl://callerel.com/shopping/ShoppingActivity#ShoppingFragment");
            browserIntent.setData(Uri.parse(aoflURL));
            context.startActivity(browserIntent);

        } else if (url.contains("farmtour")) {

            FarmMapFragment farmMapFragment = new FarmMapFragment();
            ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(farmMapFragment);

        } else if (url.contains("zootour")) {
            ZooMapFragment zooMapFragment = new ZooMapFragment();
            ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(zooMapFragment);


        } else if (url.contains("storybooks")) {
            // Reads the cookies for the app's cookie URL and splits them on "; " into a map; a
            // missing pathid or lessonid reaches the fragment as null.
            CookieManager manager = CookieManager.getInstance();
            final String COOKIES_URL = Utils.getCookieUrl();
            String currentCookies = manager.getCookie(COOKIES_URL);

            Hashtable<String, String> cookieMap = Utils.convertToHashtable(currentCookies, "; ");

            // The suffix assumes the URL already has a query string, so "…storybooks?id=5" becomes
            // "…storybooks?id=5&type=json".
            ReadToMeBookFragment rtmbFrag = ReadToMeBookFragment.newInstance(url + "&type=json", cookieMap.get("pathid"), cookieMap.get("lessonid"));

            ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(rtmbFrag);

        } else if (url.contains("regpath_efl") && context instanceof RegpathActivity == false) {

            // Tested before "regpath" since that substring also matches regpath_efl; inside
            // RegpathActivity both branches are skipped and a regpath link falls through to the
            // later branches.
            view.loadUrl(DisplayHelper.getInstance().appendDimenParms(url));

        } else if (url.contains("regpath") && context instanceof RegpathActivity == false) {

            Intent intent = new Intent(context, RegpathActivity.class);
            NavigationHelper.setNewTaskFlags(intent);
            context.startActivity(intent);

        } else if (url.contains("logout")) {

            // null opens the plain login screen; the forgotpwd branch passes "forgotpwd" to the
            // same call.
            NavigationHelper.launchLogin(context, null);

        } else if (url.contains("parents/home") || url.contains("parent_home") || url.contains("student_home")) {

            goHome(url);

        } else if (url.contains("forgotpwd")) {
            NavigationHelper.launchLogin(context, "forgotpwd");
        } else if (url.contains("/login/html5")) {
            // Uses goToLogin rather than launchLogin, unlike the logout and forgotpwd branches.
            NavigationHelper.goToLogin(context, null);
        } else if (url.contains("basics_homepage")) {
            // Open Basics
            Intent intent = new Intent(context, BasicsActivity.class);
            context.startActivity(intent);

        } else {
            // Returns true without setting currentUrl, as the load started here is the only one.
            // onPageStarted records it when the load begins.
            if (!updateParentWebView) {
                // load the url in this web view

                String urlToLoad = url;

                // With the flag off, the URL is loaded exactly as clicked.
                if (appendDimensionParams) {
                    urlToLoad = DisplayHelper.getInstance().appendDimenParms(url);
                }

                view.loadUrl(urlToLoad);
                return true;
            } else {
                ((GenericShellActivity) context).fragReplaceContentFragmentWithBackStack(WebFragment.builder().initUrlWithoutHost(url).build());
            }
        }
        // Reached by every matched branch and by the parent-WebView case.
        currentUrl = url;
        return true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // Recorded before routing, so a URL handed to a native screen still becomes currentUrl.
        currentUrl = url;

        // Unlike shouldOverrideUrlLoading this replaces the fragment without a back stack entry,
        // and since there is no return the keyboard hiding and loading screen below still run.
        if (url.contains("movie") && Uri.parse(url).getQueryParameter("cid") != null) {

            Uri uri = Uri.parse(url);
            String cid = uri.getQueryParameter("cid");
            String[] params = cid.split(",");
            String groupId = "0";
            if (params.length > 1) {
                groupId = params[1];
            }
            String movieId = params[0];

            ShoppingTheaterMoviePlayerFragment fragment = new ShoppingTheaterMoviePlayerFragment();

            Bundle bundle = new Bundle();
            bundle.putString("movieId", movieId);
            bundle.putString("groupId", groupId);
            fragment.setArguments(bundle);

            ((GenericShellActivity) context).fragReplaceContentFragment(fragment);

        } else if (url.contains("abc/classroom")) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);

            String aoflURL = Utils.formatAoflUrl("aofl://callerel.com/classroom/ClassroomActivity#ClassroomFragment");

            browserIntent.setData(Uri.parse(aoflURL));

            context.startActivity(browserIntent);

            // Returning here skips the loading screen, because the page is replaced by the
            // classroom activity.
            return;
        } else if (url.contains("storybooks")) {

            CookieManager manager = CookieManager.getInstance();
            final String COOKIES_URL = Utils.getCookieUrl();
            String currentCookies = manager.getCookie(COOKIES_URL);

            Hashtable<String, String> cookieMap = Utils.convertToHashtable(currentCookies, "; ");

            ReadToMeBookFragment rtmbFrag = ReadToMeBookFragment.newInstance(url + "&type=json", cookieMap.get("pathid"), cookieMap.get("lessonid"));

            ((GenericShellActivity) context).fragReplaceContentFragment(rtmbFrag);

            // Skips the keyboard and loading screen steps as the storybook fragment replaces the
            // page.
            return;
        }

        // hide softkeyboard
        InputMethodManager imm = (InputMethodManager) CalleRelApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the application's input service with the WebView's window token, so no focused view
        // is needed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        ((GenericActivity) context).showLoadingScreen();

        // Called only for pages not handed off by the return branches above.
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // The script is injected after every finished page while the flag is set, so it runs again
        // on each navigation.
        if (injectKeyboardJS) {
            injectScriptFile(view, "js/onfocus.js");
        }

        // Derives the current area from the finished URL, which can replace the value set for efl
        // links earlier.
        Utils.setCurrentActivityLastArea(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && updateHeader) {
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged; the page is left as the WebView shows it.
        Logger.d(TAG, "WebView Error! ErrorCode: " + errorCode + " -- " + description + " @ URL: " + failingUrl);
    }

    /**
     * A valid session sends the user to the master account's login destination; otherwise the
     * login screen opens with no extra mode.
     */
    private void goHome(String url) {
        if (SessionController.isSessionValid()) {
            SessionController sessionController = SessionController.getInstance();

            NavigationHelper.handleGoToNavigation((GenericActivity) context, sessionController.getMasterAccountUser().mLoginGoTo);
        } else {
            NavigationHelper.launchLogin(context, null);
        }
    }

    /**
     * Affects only later loads through the fallback branch; regpath_efl links get the parameters
     * regardless.
     */
    public void setAppendDimensionParams(boolean appendDimensionParams) {
        this.appendDimensionParams = appendDimensionParams;
    }

    /**
     * Checked in onPageFinished, so it takes effect from the next page that finishes.
     */
    public void setInjectKeyboardJS(boolean injectKeyboardJS) {
        this.injectKeyboardJS = injectKeyboardJS;
    }

    /**
     * Reads the asset into a buffer sized by available(), Base64-encodes it so quotes and newlines
     * cannot break the single-quoted JavaScript literal, then runs a javascript: URL that decodes
     * it with atob and appends it as a script element to the head.
     */
    private void injectScriptFile(WebView view, String scriptFile) {
        InputStream input;
        try {
            input = context.getAssets().open(scriptFile);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // String-ify the script byte-array using BASE64 encoding
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            view.loadUrl("javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');" + "script.type = 'text/javascript';"
                    // Tell the browser to BASE64-decode the string into the script
                    + "script.innerHTML = window.atob('" + encoded + "');" + "parent.appendChild(script)" + "})()");
        } catch (IOException e) {
            // A missing or unreadable asset is logged and nothing is injected.
            Logger.e(TAG, e.getMessage(), e);
        }
    }




}
