package com.almetra.audioplayer;

/**
 * Supplied by the library's caller: called once a newly loaded clip is prepared and has started.
 */
public interface OnReadyCallback {
    void onReceive();
}
