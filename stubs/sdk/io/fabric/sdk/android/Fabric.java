// Stand-in for Fabric's kit starter (io.fabric.sdk.android); no registry serves it.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
