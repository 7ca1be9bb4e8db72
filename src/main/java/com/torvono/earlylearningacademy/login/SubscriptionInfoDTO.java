package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

/**
 * The "subscription_info" of a login response, added to analytics events.
 */
public class SubscriptionInfoDTO {

    @SerializedName("subscription_type")
    public String subscriptionType;

    @SerializedName("product_id")
    public String productId;

    @SerializedName("is_subscribed")
    public boolean isSubscribed;

    @SerializedName("assessment_center_access")
    public boolean assessmentCenterAccess;

    /**
     * Epoch seconds; 0 when unknown.
     */
    @SerializedName("subscription_date")
    public long subscriptionDate;
}
