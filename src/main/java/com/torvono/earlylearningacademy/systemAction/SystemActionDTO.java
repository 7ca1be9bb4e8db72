/*
 * Gson maps the system-action JSON onto these nested classes: an "action" object whose "message"
 * map groups lists of messages under keys such as INFORM_KEY and RESTRICT_KEY. Each message
 * carries its targeting ranges, display limits, text, background image and action.
 */
package com.torvono.earlylearningacademy.systemAction;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.TreeMap;

public class SystemActionDTO {


    /**
     * SystemActionHelper treats a message action with this value as a request to open the app's
     * store page instead of a URI.
     */
    public static final String LOCATION_UPGRADE = "LOCATION_UPGRADE";
    @SerializedName("action")
    public Action action;

    public class Action {
        @SerializedName("message")
        public TreeMap<String, List<SystemActionMessageDTO>> messages;

        public class SystemActionMessageDTO {
            @SerializedName("api_vers")
            public Double apiVers;
            /**
             * In both version ranges, 0 in min and max accepts any version, and a max of 0 leaves
             * the range open above min.
             */
            @SerializedName("app_vers_min")
            public int appVersMin;
            @SerializedName("app_vers_max")
            public int appVersMax;
            @SerializedName("os_min")
            public int osMin;
            @SerializedName("os_max")
            public int osMax;
            @SerializedName("device")
            public String device;
            @SerializedName("exclusion")
            public String[] exclusion;
            @SerializedName("display_max")
            public int displayMax;
            @SerializedName("repeat_freq")
            public int repeatFreq;
            @SerializedName("identifier")
            public String identifier;
            @SerializedName("title")
            public String title;
            @SerializedName("message")
            public String message;
            @SerializedName("image_bg")
            public String imageBg;
            @SerializedName("action")
            public String action;
        }
    }

    public static final String INFORM_KEY = "inform";
    public static final String RESTRICT_KEY = "restrict";
}
