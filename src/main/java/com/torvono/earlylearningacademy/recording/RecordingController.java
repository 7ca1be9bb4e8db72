/*
 * Static device checks for voice recording: the microphone feature and the RECORD_AUDIO grant,
 * both read through the application instance rather than an activity.
 */
package com.torvono.earlylearningacademy.recording;

import android.content.pm.PackageManager;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * What the device offers for recording the child's voice.
 */
public class RecordingController {

    public static boolean hasMicrophone() {
        return CalleRelApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * The grant and the hardware are independent, so a caller must check both.
     */
    public static boolean hasRecordingPermission() {
        return Utils.hasPermission(android.Manifest.permission.RECORD_AUDIO);
    }
}
