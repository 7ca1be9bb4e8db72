package com.torvono.earlylearningacademy.utils;

/**
 * Back key handler that a fragment sets on GenericActivity.
 */
public interface OnBackPressedListener {

    /**
     * @return 0 when the back press was consumed; any other value lets the activity do its default
     * back.
     */
    int onBackPressed();
}
