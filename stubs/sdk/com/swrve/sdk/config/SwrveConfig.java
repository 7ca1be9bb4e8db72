// Stand-in for the Swrve SDK's configuration; no registry serves it.
package com.swrve.sdk.config;

public class SwrveConfig {

    public static SwrveConfig withPush(String senderId) {
        return new SwrveConfig();
    }
}
