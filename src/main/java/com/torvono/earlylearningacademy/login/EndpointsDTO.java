/*
 * Gson maps the server's endpoint configuration JSON onto this class. Each @SerializedName gives
 * the JSON key for its field, and nested objects become Domains, Endpoints and AnalyticsInfo
 * instances. Keys missing from the JSON leave their fields null, so callers must check before use.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EndpointsDTO {
	
    /**
     * Each top-level field except serverTimestamp is itself a nested JSON object.
     */
    @SerializedName("api_domains")
    public Domains domains;

    @SerializedName("api_endpoints")
    public Endpoints endpoints;
    
    @SerializedName("tracker_cookie")
    public CookieDTO trackerCookie;

    /**
     * Held as the raw text from the response; nothing here parses it into a time.
     */
    @SerializedName("server_timestamp")
    public String serverTimestamp;
    
    @SerializedName("analytics_info")
    public AnalyticsInfo analyticsInfo;

    /**
     * Root URLs for the service hosts, one JSON key per field. The Java names differ from the
     * keys, so search by the key when matching server output.
     */
    public class Domains {

        @SerializedName("api_root_url")
        public String apiURL;

        @SerializedName("real_cdn_root_url")
        public String realCdnURL;

        @SerializedName("cdn_root_url")
        public String cdnURL;

        @SerializedName("cdn_content_root_url")
        public String cdnContentURL;

        @SerializedName("member_root_url")
        public String memberURL;

        @SerializedName("site_root_url")
        public String siteURL;

        @SerializedName("userart_root_url")
        public String userartURL;

    }

    /**
     * Per-action URLs; unlike the other nested classes, this one implements Serializable.
     */
    public class Endpoints implements Serializable {

        @SerializedName("service_get_authentication_cookie")
        public String authCookieURL;

        @SerializedName("service_proxy_web_page")
        public String proxyURL;

        @SerializedName("member_revalidate")
        public String reauthenticateURL;

        @SerializedName("member_login")
        public String loginURL;

        @SerializedName("activity_start")
        public String startActivityURL;

        @SerializedName("activity_end")
        public String endActivityURL;

        @SerializedName("activity_cancel")
        public String cancelActivityURL;

        @SerializedName("user_change")
        public String switchUserURL;

        @SerializedName("teacher_change")
        public String switchTeacherURL;

        @SerializedName("user_set_card_audio")
        public String uploadCardRecordingUrl;

        @SerializedName("user_set_activity_audio")
        public String uploadActivityRecordingUrl;

        @SerializedName("popup_response")
        public String popupResponseURL;

        @SerializedName("user_get_usage_statistics")
        public String userGetUsageStatistics;

        @SerializedName("user_get_quest_info")
        public String userGetQuestInfo;

        @SerializedName("log_event")
        public String logEventUrl;

        @SerializedName("platform_action")
        public String platformAction;
        
        @SerializedName("homepage_build")
        public String homepageUrl;
        
        @SerializedName("homepage_build_parent")
        public String homepageParentUrl;
        
    }
    
    /**
     * Carries only target_offset, held as a string with no parsing or range check here.
     */
    public class AnalyticsInfo {
    	@SerializedName("target_offset")
    	public String analyticsTimeZoneOffset;
    }
}
