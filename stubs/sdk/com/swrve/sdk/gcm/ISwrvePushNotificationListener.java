// Stand-in for the Swrve SDK's push notification listener; no registry serves it.
package com.swrve.sdk.gcm;

import android.os.Bundle;

public interface ISwrvePushNotificationListener {

    void onPushNotification(Bundle message);
}
