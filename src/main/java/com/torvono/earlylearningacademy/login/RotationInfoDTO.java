/*
 * Holds one rotation record that Gson fills from JSON, mapping each key named in @SerializedName
 * to a public field. It has no logic of its own.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class RotationInfoDTO {
    @SerializedName("id")
    public String id;

    @SerializedName("tag")
    public String tag;

    @SerializedName("tag_value")
    public String tagValue;

    @SerializedName("analytics_tag")
    public String analyticsTag;

    @SerializedName("analytics_tag_value")
    public String analyticsTagValue;

    /**
     * If the JSON has no send_analytics key, this stays false.
     */
    @SerializedName("send_analytics")
    public boolean sendAnalytics;

    @SerializedName("status")
    public String status;

    @SerializedName("rotation_assignment")
    public String rotationAssignment;
}
