/*
 * Holds app-wide constants, such as preference key names, the API path and connection flags, plus
 * a lazily created singleton that carries the server host and QA overrides. Creating the singleton
 * builds the static user-agent string from the WebView default and adds app, store, network and
 * screen details. updateSettingsFromSharedPreferences then resets the host and debug fields from
 * resources and saved QA preferences. constructUrl prefixes a relative path with that host. Every
 * debug getter throws Error, so the host leaves the class only inside URLs built by constructUrl.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

public class Config {
    private static final String TAG = Config.class.getName();
    /**
     * Created on the first getInstance call and reused after that; nothing resets it.
     */
    private static Config instance = null;

    public static final String BASE_PACKAGE_NAME = "com.torvono.earlylearningacademy";
    public static final String JAVA_SCRIPT_NAMESPACE = "Android";

    // user agent parts
    private static String USER_AGENT = "NATIVE_ANDROID|appversion:" + CalleRelApplication.appVersion;
    /**
     * Placed before each segment that setUserAgent appends to the WebView's default user agent.
     */
    public static final String UA_DIV = "|";


    // Version Api
    public static final double API_VERSION = 0.2;

    // Init end point
    private static final String INIT_URL = "/mws/" + Config.API_VERSION + "/json/Resource/Enumerate/init";

    //Flurry Api Key
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    //Local Storage Keys
    public static final String CONTENT_HASH = "contentHash";
    public static final String ANALYTICS_TIMEZONE_OFFSET = "analyticsTimeZoneOffset";
    public static final String LAST_TOKEN = "lastToken";
    public static final String TRACKER_COOKIE = "trackerCookie";
    public static final String TRACKER_TIMESTAMP_DELTA = "trackerTimestampDelta";
    public static final String LAST_DISPLAYED_DATE = "lastDisplayDate";
    public static final String DISPLAY_COUNT = "displayCount";
    public static final String QUEST_COMPLETED = "quest_completed_";
    public static final String HOMEPAGE_ANIMATION_SHOWN = "homepage_animation_shown_";
    public static final String RESOURCE_QUALITY = "resource_quality";    
    public static final String DEFAULT_CLASSROOM_SHOWN = "default_classroom_shown";

    public static final String RESOURCE_QUALITY_HIGH = "high";
    public static final String RESOURCE_QUALITY_NORMAL = "normal";

    /**
     * Codes for CONNECTION_MODE, which starts at -1 and so matches neither until something assigns
     * it.
     */
    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;    
    
    //local network settings
    public static int CONNECTION_MODE = -1;
    public static boolean NETWORK_CALLS_ENABLED = false;
    
    //QA settings keys
    public static final String QA_SETTINGS = "qa_settings";
    
    /**
     * Preference keys read by updateSettingsFromSharedPreferences; a value saved under QA_SANDBOX
     * replaces the host that constructUrl prepends.
     */
    public static final String QA_SANDBOX = "qa_sandbox";
    public static final String QA_EMAIL = "qa_email";
    public static final String QA_PASSWORD = "qa_password";
    public static final String QA_GO_TO_CID = "qa_go_to_cid";
    public static final String QA_GO_TO_URL = "qa_go_to_url";
    public static final String QA_DEBUG_JS_HASH = "qa_debug_js_hash";
    public static final String QA_VERBOSE_MESSAGING = "qa_verbose_messaging";
    
    //internal variables
    private String host = "https://www.learning-app.example";

    /**
     * These stay null until updateSettingsFromSharedPreferences fills them; only host has an
     * initial value.
     */
    private String defaultEmail;
    private String defaultPassword;
    private String defaultGoToUrl;
    private String debugJSHash;
    private String debugBuildDate;
    private String debugVerboseMessaging;
    
    /**
     * Building the user agent here means the static USER_AGENT is extended when the singleton is
     * first made.
     */
    private Config() {
    	setUserAgent();
    }

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Produces "<WebView default>|<base value>|store:<name>|Connection Type:<type>|Aspect
     * Ratio:W<short>H<long>" and stores it back into the static USER_AGENT.
     */
    private static void setUserAgent() {
    	try {
			CalleRelApplication context = CalleRelApplication.getInstance();
        		    	        
            StringBuffer userAgent = new StringBuffer();
            
            // The WebView is created only to read the platform's default user-agent string, and it
            // is destroyed once the string is built.
            WebView w = new WebView(context);

            String networkType = "Connection Type:";
            
            networkType += Utils.getNetworkType();
            
            String defaultUserAgent = w.getSettings().getUserAgentString();

            
            DisplayMetrics metrics = CalleRelApplication.getInstance().getResources().getDisplayMetrics(); 

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
          
            String aspectRatio = "Aspect Ratio";
                        
            // The shorter side is always written as W, so a 1080 by 1920 screen gives "Aspect
            // Ratio:W1080H1920" in both portrait and landscape.
            if (screenWidth > screenHeight)
            	aspectRatio += ":" + "W" + screenHeight + "H" + screenWidth;
            else
            	aspectRatio += ":" + "W" + screenWidth + "H" + screenHeight;
                        
            String marketID = "store:";
           
            marketID += MarketHelper.getMarketTechnicalName(context);
            
            userAgent.append(defaultUserAgent);
            userAgent.append(Config.UA_DIV).append(Config.USER_AGENT);
            userAgent.append(Config.UA_DIV).append(marketID);
            userAgent.append(Config.UA_DIV).append(networkType);
            userAgent.append(Config.UA_DIV).append(aspectRatio);
            
            USER_AGENT = userAgent.toString();
            
            Logger.d(TAG, "USER AGENT: " + USER_AGENT);
            
            w.destroy();
            
    	} catch (Exception e) {
    		Logger.d(TAG, "Error setting user agent: " + e);
    	}
    }
    
    /**
     * Returns only the base value until getInstance has created the singleton.
     */
    public static String getUserAgent() {
        return USER_AGENT;
    }
    
    /**
     * Resolves each setting in layers: the string resource, combined with the field's current
     * value through Utils.getDefaultOption, then a preference saved under the matching QA key.
     * Until this runs, constructUrl uses the host given at declaration.
     */
    public void updateSettingsFromSharedPreferences() {

    	CalleRelApplication context = CalleRelApplication.getInstance();

    	Resources resources = context.getResources();
    	String myDefaultHost = resources.getString(R.string.default_host);
    	String myDefaultEmail = resources.getString(R.string.default_email);
    	String myDefaultPassword = resources.getString(R.string.default_password);
    	String myDebugJSHash = resources.getString(R.string.default_debug_js_hash);
    	String myDefaultGoToUrl = resources.getString(R.string.default_goto);
    	String myDebugBuildDate = resources.getString(R.string.default_build_date);
    	String myVerboseMessaging = resources.getString(R.string.default_verbose_messaging);
    	
    	myDefaultHost = Utils.getDefaultOption(myDefaultHost, host);
    	myDefaultEmail = Utils.getDefaultOption(myDefaultEmail, defaultEmail);
    	myDefaultPassword = Utils.getDefaultOption(myDefaultPassword, defaultPassword);
    	myDebugJSHash = Utils.getDefaultOption(myDebugJSHash, debugJSHash);
    	myDefaultGoToUrl = Utils.getDefaultOption(myDefaultGoToUrl, defaultGoToUrl);
    	myDebugBuildDate = Utils.getDefaultOption(myDebugBuildDate, debugBuildDate);
    	myVerboseMessaging = Utils.getDefaultOption(myVerboseMessaging, debugVerboseMessaging);
    	
    	SharedPref prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(),
    			"com.torvono.earlylearningacademy.preferences");

    	// The value resolved above is passed as the default for each key.
    	host = prefs.getStringPref(Config.QA_SANDBOX, myDefaultHost);
    	defaultEmail = prefs.getStringPref(Config.QA_EMAIL, myDefaultEmail);
    	defaultPassword = prefs.getStringPref(Config.QA_PASSWORD, myDefaultPassword);
    	debugJSHash = prefs.getStringPref(Config.QA_DEBUG_JS_HASH, myDebugJSHash);
    	defaultGoToUrl = prefs.getStringPref(Config.QA_GO_TO_URL, myDefaultGoToUrl);
    	// The build date has no QA preference key, so it comes from resources alone.
    	debugBuildDate = myDebugBuildDate; //no choice here
    	debugVerboseMessaging = prefs.getStringPref(Config.QA_VERBOSE_MESSAGING, myVerboseMessaging);
    }
    
    /**
     * Plain concatenation with no separator added, so url must start with "/".
     */
    public String constructUrl(String url) {
        return host + url;
    }

    /**
     * API_VERSION is the double 0.2, which concatenates as "0.2", so the host is followed by
     * "/mws/0.2/json/Resource/Enumerate/init".
     */
    public String getInitUrl() {
        return constructUrl(INIT_URL);
    }

    //following methods should only be used for debugging purposes
    //they are setup to force you to think about what your doing. :-)
    
    public String getHost() throws java.lang.Error {
        // Throws on every call, like the getters below. java.lang.Error is not an Exception, so a
        // surrounding catch (Exception e) will not stop it.
        throw new java.lang.Error("Config.getHost() is for deugging purposes only! Use constructUrl()");    	
    }
    
    public String getDefaultEmail() {
        throw new java.lang.Error("Config.getDefaultEmail() is for deugging purposes only!");    	        
    }

    public String getDefaultPassword() {
        throw new java.lang.Error("Config.getDefaultPassword() is for deugging purposes only!");  
        
    }
    
    public String getDefaultGoToUrl() {
        throw new java.lang.Error("Config.getDefaultGoToUrl() is for deugging purposes only!");  
    }

    public boolean isDebugJSEnabled() {
        throw new java.lang.Error("Config.isDebugJSEnabled() is for deugging purposes only!");  	        
    }
    
    public boolean isDebugVerboseMessaging() {
        throw new java.lang.Error("Config.isDebugVerboseMessaging() is for deugging purposes only!");  	        
    }
    
    public String getDebugJSHash() {
        throw new java.lang.Error("Config.getDebugJSHash() is for deugging purposes only!");  	        
    }
    
    public String getDebugBuildDate() {
        throw new java.lang.Error("Config.getDebugBuildDate() is for deugging purposes only!");  	        
    }
}
