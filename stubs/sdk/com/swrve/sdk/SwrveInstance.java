// Stand-in for the Swrve analytics and messaging SDK's entry point; no registry serves it.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.gcm.ISwrvePushNotificationListener;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;

import java.util.Map;

public class SwrveInstance {

    private static final SwrveInstance sInstance = new SwrveInstance();

    /** The last event and user attributes it was given, kept for tests to read. */
    public volatile String lastEventName;
    public volatile Map<String, String> lastEventPayload;
    public volatile Map<String, String> lastUserUpdate;

    public static SwrveInstance getInstance() {
        return sInstance;
    }

    public void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause() {
    }

    public void onDestroy(Activity activity) {
    }

    public void onLowMemory() {
    }

    public void setPushNotificationListener(ISwrvePushNotificationListener listener) {
    }

    public void setCustomButtonListener(ISwrveCustomButtonListener listener) {
    }

    public void event(String name, Map<String, String> payload) {
        lastEventPayload = payload;
        lastEventName = name;
    }

    public void userUpdate(Map<String, String> attributes) {
        lastUserUpdate = attributes;
    }
}
