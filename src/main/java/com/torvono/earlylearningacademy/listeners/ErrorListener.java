package com.torvono.earlylearningacademy.listeners;

/**
 * listener for a request that failed on the network or whose response could not be parsed
 *
 */
public interface ErrorListener {
    public void onError(Exception e);
}
