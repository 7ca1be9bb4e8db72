// Stand-in for the Swrve SDK's in-app message custom button listener; no registry serves it.
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {

    void onAction(String customAction);
}
