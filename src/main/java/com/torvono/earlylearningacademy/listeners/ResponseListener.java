package com.torvono.earlylearningacademy.listeners;

import com.torvono.earlylearningacademy.generic.GenericFailureDTO;

/**
 * listener for our basic API HTTPVolley response
 *
 */
public interface ResponseListener {
    public void onSuccess(String response);
    /**
     * Same as onSuccess(String), plus a separate message string returned with the response.
     */
    public void onSuccess(String response, String message);
    public void onFailure(GenericFailureDTO genericFailureDTO);
}
