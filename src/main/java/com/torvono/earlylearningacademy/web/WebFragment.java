/*
 * Hosts one app web page in a WebView and ties the page's lifetime to the fragment's. A builder
 * stores the options in the fragment arguments; onCreate reads them back and resolves the start
 * URL; onCreateView wires the WebView clients, the "Android" JavaScript interface, cookies,
 * settings, optional double-tap blocking and a back handler; onActivityCreated loads the page. The
 * resume, pause, stop and destroy callbacks reload the page or pause, resume and detach media
 * tagged with the start URL, and the application's background and foreground callbacks steer
 * whether a resume reloads. Native screens report results back to the page by calling JavaScript
 * functions through loadUrl.
 */
package com.torvono.earlylearningacademy.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;

public class WebFragment extends Fragment implements CalleRelApplication.BackgroundListener {
    private static String TAG = WebFragment.class.getName();

    private static final String PARAM_INIT_URL = "initUrl";
    private static final String PARAM_INIT_URL_WO_HOST = "initUrlWithoutHost";
    private static final String PARAM_UPDATE_PARENT_WEBVIEW = "updateParentWebView";
    private static final String PARAM_APPEND_DIMEN_PARAMS = "appendDimenParams";
    private static final String PARAM_INJECT_KEYBOARD_JS = "injectKeyboardJS";
    private static final String PARAM_USE_WIDE_VIEWPORT = "useWideViewPort";
    private static final String PARAM_BLOCK_DOUBLE_TAP = "blockDoubleTap";

    /**
     * The two start values are read from the arguments in onCreate; when both are set,
     * initUrlWithoutHost wins because it is applied last.
     */
    private String initUrl;
    private String initUrlWithoutHost;
    // resolved from initUrl or initUrlWithoutHost
    private String url;
    private boolean updateParentWebView = false;
    /**
     * Set in onCreateView: true unless the parent fragment is a DialogFragment. It decides whether
     * this fragment installs, and later removes, the activity's back listener.
     */
    private boolean updateHeader;
    private boolean appendDimenParams = true;
    private boolean injectKeyboardJS = true;
    private boolean useWideViewPort = false;
    private boolean blockDoubleTap = false;

    private WebView webView;
    private WebClient webViewClient;
    private ChromeClient webViewChromeClient;
    private WebInterface mWebViewInterface;
    private BroadcastReceiver userUpdatedReceiver;
    private boolean inBackground =false;
    /**
     * Set by onBecameForeground and cleared at the end of onResume, so only the first resume after
     * the app returns skips the reload check.
     */
    private boolean resumeFromBackground = false;

    /**
     * Shared between the gesture listener, which sets it on a double tap, and the touch listener,
     * which swallows touches while it is set.
     */
    private boolean mPreventAction = false;
    private long mPreventActionTime = 0;
    private final long mDblTapTimeout = ViewConfiguration.getDoubleTapTimeout();


    public static WebFragmentBuilder builder() { return new WebFragmentBuilder(); }

    /**
     * Builder class for creating an instance of {@link WebFragment}.
     */
    public static class WebFragmentBuilder {
        /**
         * Holds options only until build(); after that they live in the fragment's arguments,
         * which the fragment reads in onCreate.
         */
        private final Bundle args = new Bundle();

        // constructor made private with builder() static method to create instance of this.
        private WebFragmentBuilder() { }

        /**
         * Any option that was not set keeps the field default in WebFragment, because onCreate
         * passes the current field value as the fallback.
         */
        public WebFragment build() {
            WebFragment frag = new WebFragment();
            frag.setArguments(args);
            return frag;
        }

        public WebFragmentBuilder initUrl(String s) { args.putString(PARAM_INIT_URL, s); return this; }
        public WebFragmentBuilder initUrlWithoutHost(String s) { args.putString(PARAM_INIT_URL_WO_HOST, s); return this; }
        public WebFragmentBuilder updateParentWebView(boolean b) { args.putBoolean(PARAM_UPDATE_PARENT_WEBVIEW, b); return this; }
        public WebFragmentBuilder appendDimenParams(boolean b) { args.putBoolean(PARAM_APPEND_DIMEN_PARAMS, b); return this; }
        public WebFragmentBuilder injectKeyboardJS(boolean b) { args.putBoolean(PARAM_INJECT_KEYBOARD_JS, b); return this; }
        public WebFragmentBuilder useWideViewPort(boolean b) { args.putBoolean(PARAM_USE_WIDE_VIEWPORT, b); return this; }
        public WebFragmentBuilder blockDoubleTap(boolean b) { args.putBoolean(PARAM_BLOCK_DOUBLE_TAP, b); return this; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {

            initUrl = args.getString(PARAM_INIT_URL, initUrl);
            initUrlWithoutHost = args.getString(PARAM_INIT_URL_WO_HOST, initUrlWithoutHost);
            updateParentWebView = args.getBoolean(PARAM_UPDATE_PARENT_WEBVIEW, updateParentWebView);
            appendDimenParams = args.getBoolean(PARAM_APPEND_DIMEN_PARAMS, appendDimenParams);
            injectKeyboardJS = args.getBoolean(PARAM_INJECT_KEYBOARD_JS, injectKeyboardJS);
            useWideViewPort = args.getBoolean(PARAM_USE_WIDE_VIEWPORT, useWideViewPort);
            blockDoubleTap = args.getBoolean(PARAM_BLOCK_DOUBLE_TAP, blockDoubleTap);
        }

        // constructUrl builds the full address from a path; initUrlWithoutHost below is used
        // exactly as given.
        if (!Utils.isEmpty(initUrl)) {
            url = Config.getInstance().constructUrl(initUrl);
        }

        if (!Utils.isEmpty(initUrlWithoutHost)) {
            url = initUrlWithoutHost;
        }

        // Uses webView, so it only works after onCreateView. onResume registers it and onPause
        // unregisters it, which means a session update only triggers a reload while the fragment
        // is resumed.
        userUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //If webview is on an html5/efl page then refresh the page
                if (!Utils.isEmpty(webView.getUrl()) && webView.getUrl().contains("html5/efl")) {
                    reload();
                }
            }
        };

        //Adding listener when application become background/foreground
        CalleRelApplication.get().addBackgroundListener(this);
    }

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.web_fragment, container, false);

        updateHeader = !(getParentFragment() instanceof DialogFragment);

		webView = (WebView) root.findViewById(R.id.webView);

		// The interface gets the start URL, not the current one; onResume and onStop later ask it
		// whether an activity is in progress or completed.
		mWebViewInterface = new WebInterface(getActivity(), webView, url);
	    webViewChromeClient = new ChromeClient(getActivity(), updateHeader);
	    webViewClient = new WebClient(updateParentWebView, getActivity(), updateHeader);
        webViewClient.setAppendDimensionParams(appendDimenParams);
        webViewClient.setInjectKeyboardJS(injectKeyboardJS);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webViewChromeClient);
		webView.addJavascriptInterface(mWebViewInterface, "Android");
		
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);	// hide scroll bar
		webView.setHorizontalScrollBarEnabled(false);	// hide scroll bar
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER); // never allow to over scroll
		webView.setBackgroundColor(Color.TRANSPARENT);

        if (blockDoubleTap) {
            // Created once per view, so taps are counted across touch events; the callbacks below
            // feed it only the first pointer's events.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());

            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //get index of the pointer associated with the action.
                    int index = (event.getAction()& MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int id = event.getPointerId(index);

                    //filtering multiple fingers
                    if(id == 0) {
                        gestureDetector.onTouchEvent(event);

                        if(mPreventAction) {
                            // swallow touches until the double tap window has passed
                            if(!(System.currentTimeMillis() - mPreventActionTime > (mDblTapTimeout * 1.5)))
                                return true;
                            mPreventAction = false;
                        }

                        return webView.onTouchEvent(event);
                    }

                    return true;
                }
            });
        }

        //for Onda players use software
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || requiresSoftwareLayer()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Logger.d(TAG, "Use Layer Type: Software");
        } else {
            Logger.d(TAG, "Use Layer Type: Hardware");
        }

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// In ONLINE connection mode, the session cookies are put into the WebView cookie store here,
		// before the first load in onActivityCreated.
		if (Config.CONNECTION_MODE == Config.ONLINE) {
			SessionController sessionController = SessionController.getInstance();
			String pLog = sessionController.getPlogCookie();
			String uLog = sessionController.getUlogCookie();
			cookieManager.setCookie(Utils.getCookieUrl(), pLog);
			cookieManager.setCookie(Utils.getCookieUrl(), uLog);
            Logger.d(TAG, "***pLog: " + (pLog != null ? "set" : "null"));
            Logger.d(TAG, "***uLog: " + (uLog != null ? "set" : "null"));
		}

		// Cookies are only added when present. The page-area cookie is only set when its value is
		// non-empty.
		CookieDTO trackerCookie = APIController.getInstance().getTrackerCookie();
        if (trackerCookie != null) {
            cookieManager.setCookie(Utils.getCookieUrl(), trackerCookie.toString());
        }
        CookieDTO pageAreatrackerCookie = Utils.getPageAreaCookie();
        if (!Utils.isEmpty(pageAreatrackerCookie.value)) {
            cookieManager.setCookie(Utils.getCookieUrl(), Utils.getPageAreaCookie().toString());
        }
		Utils.setCookie(Utils.getResourceQualityCookie());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

        String userAgent = Config.getUserAgent();
        webSettings.setUserAgentString(userAgent);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false); // no zoom
		webSettings.setDisplayZoomControls(false);	// no zoom
		webSettings.setBuiltInZoomControls(false);	// no zoom
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(useWideViewPort);
        webSettings.setDomStorageEnabled(true);
        // 100 makes the page ignore the system font-size setting, so the layout is not scaled by
        // the user's text size.
        webSettings.setTextZoom(100);

        // A page in a popup (updateHeader false) leaves the screen's one back listener to the page under it.
        if (updateHeader) ((GenericActivity) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {

            @Override
            public int onBackPressed() {
                // Runs before any navigation, so it sees the URL that the user is leaving.
                trackEvent();

                // get the history of the webview
                WebBackForwardList webviewHistory = webView.copyBackForwardList();

                Logger.d(TAG, "webview history size: " + webviewHistory.getSize());

                // loop through all the items and print them
                for(int i=0; i < webviewHistory.getSize(); i++){
                    // get the item
                    WebHistoryItem item = webviewHistory.getItemAtIndex(i);
                    Logger.d(TAG, "webview history item: " + item.getUrl());
                }

                // Media tagged with the start URL is detached before going back. The result is 0
                // when the WebView went back in its own history and 1 when it has no history left.
                if (webView.canGoBack()) {
                    MediaController.getInstance().detachByTag(url);

                    webView.goBack();

                    // Go back twice from dot2dot pages on older versions
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && webView.getUrl().contains("dot2dot")) {
                        webView.goBack();
                    }
                    return 0;
                }

                return 1;
            }
        });
		return root;
	}

    private boolean requiresSoftwareLayer() {
        return Build.MANUFACTURER.equalsIgnoreCase("onda");
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // Copies the field into a final local so that the Runnable loads the URL as it was when
        // this method ran.
        final String newUrl = url;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // With appendDimenParams set, DisplayHelper adds the display dimensions to the URL
                // before it is loaded.
                webView.loadUrl(appendDimenParams ? DisplayHelper.getInstance().appendDimenParms(newUrl) : newUrl);
            }
        });

        AndroidBug5497Workaround.assistActivity(getActivity(), injectKeyboardJS);

        super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Runs after webView.onResume, using the page currently shown rather than the start URL.
        AnalyticsController.updatePageArea(webView.getUrl());

        // Shows the ticket machine tab only when the interface reports a completed activity and
        // the ticket_machine_type resource equals "short", ignoring case.
        if( getActivity() != null && mWebViewInterface.isActivityCompleted()) {
            String type = getString(R.string.ticket_machine_type);

            if (type.equalsIgnoreCase("short")) {
                ((GenericShellActivity)getActivity()).showTicketMachineTab();
            }
        }

        if(!Utils.isEmpty(webView.getUrl())) {
            // A reload replaces resuming media. It happens on an ordinary resume when an activity
            // is in progress or the page is a path_section or basics page; a resume straight after
            // the app returns from background always resumes media instead.
            if (!resumeFromBackground && (mWebViewInterface.isActivityInProgress() || webView.getUrl().contains("path_section") || webView.getUrl().contains("basics"))) {
                reload();
            }else {
                MediaController.getInstance().resumeByTag(url);
            }
        }

        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(userUpdatedReceiver, new IntentFilter("actionSessionUpdated"));

        resumeFromBackground = false;
    }

	@Override
	public void onPause() {
		super.onPause();
        webView.onPause();

		// Paused media is resumed in onResume when that path does not reload.
		MediaController.getInstance().pauseByTag(url);

        // When the soft keyboard is showing, the page is told that it is hiding before the
        // keyboard is closed.
        if(webView != null && CalleRelApplication.isKeyboardVisible()) {
            dispatchKeyboardEvent();
        }

        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(userUpdatedReceiver);
	}

    @Override
    public void onStop() {
        super.onStop();

        // Detach media when stopped with an activity in progress, unless the app went to background
        if (!inBackground && mWebViewInterface.isActivityInProgress()) {
            MediaController.getInstance().detachByTag(url);
        }
    }

	@Override
	public void onDestroyView() {
		GenericActivity activity = ((GenericActivity) getActivity());
		// Clears the back listener only when onCreateView installed it, which mirrors the
		// updateHeader check there.
		if (updateHeader) activity.setOnBackPressedListener(null);
		activity.hideLoadingScreen();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// always detach audio on on destroy
		MediaController.getInstance().detachByTag(url);

		// Teardown order matters. The JS bridge is removed and destroyed first, so the page cannot
		// call into the released interface; loading stops and about:blank is loaded; the clients
		// are cleared so that no more callbacks reach this fragment; only then is the WebView
		// destroyed, except on one device manufacturer.
		if (webView != null) {

			webView.removeJavascriptInterface("Android");

			mWebViewInterface.destroy();
			mWebViewInterface = null;

            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            webView.removeAllViews();

            Logger.d(TAG, "About to call webview.destroy()" + webView);

            String manufacturer = android.os.Build.MANUFACTURER;
            if (manufacturer != null && !manufacturer.equals("BN LLC")) {
                // not destroyed on BN LLC devices
                webView.destroy();
            }

			webView = null;
		}

        //Removing listener when application become background/foreground
        CalleRelApplication.get().removeBackgroundListener(this);

		super.onDestroy();
	}

    public void reload() {
        webView.reload();
    }

    /**
     * The id and type are wrapped in double quotes as JS string literals, and useNew is passed as
     * a bare true or false. For example, ("a1", "audio", true) runs onRecorderClose("a1", "audio",
     * true) in the page.
     */
    public void onRecorderClose(String id, String type, boolean useNew) {
        webView.loadUrl("javascript:onRecorderClose(\"" + id + "\", \"" + type + "\", " + useNew + ")");
    }

    public void onVideoPlayerClose(String id, String time) {
        webView.loadUrl("javascript:onAndroidVideoClosed(\"" + id +"\", \"" + time +"\")");
    }

    /**
     * The local url is the page currently shown, not the field, so the event fires when the user
     * leaves any URL containing "subscription".
     */
    private void trackEvent() {

        String url = webView.getUrl();

        if (url != null && url.contains("subscription")) {
            Event event = new Event("UI.subscription_back.click", AnalyticsController.AnalyticsType.SWRVE, Event.EventType.ACTION);
            AnalyticsController.trackEvent(event);
        }
    }

    private void dispatchKeyboardEvent() {
        // Fires a DOM event named by the page's softKeyboardHidden global, so the page can react
        // before the keyboard closes on the next line.
        webView.loadUrl("javascript:document.dispatchEvent(softKeyboardHidden);");

        Logger.v(TAG, "dispatching event keyboard is being hidden: ");
        CalleRelApplication.getInstance().hideKeyboard(webView);
    }

    //Called when application become foreground
    @Override
    public void onBecameForeground() {
        inBackground = false;
        resumeFromBackground = true;
    }

    //Called when application become background
    @Override
    public void onBecameBackground() {
        inBackground = true;
    }

    /**
     * Both callbacks raise the lock and stamp the time. onDoubleTapEvent fires again for the move
     * and up events of the second tap, so the 1.5-timeout window is measured from the last of
     * them.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // don't pass through the click and don't allow actions to happen
            mPreventAction = true;
            mPreventActionTime = System.currentTimeMillis();
            // Returning true tells the detector that the double tap was handled. The touch
            // listener does the actual swallowing through mPreventAction.
            return true; // consume
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // don't pass through the click and don't allow actions to happen
            mPreventAction = true;
            mPreventActionTime = System.currentTimeMillis();
            return true; // consume
        }

    }
}
