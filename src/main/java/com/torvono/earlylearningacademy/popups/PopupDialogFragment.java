/*
 * Base class for the app's popups. It sets up an untitled, fullscreen dialog with a transparent
 * window background and gives subclasses a helper that posts popup results to the API. Analytics
 * run in a fixed order: onStart calls configureAnalytics, which creates mEventList for subclasses
 * to fill, and onResume then sends that list. Subclasses opt in by returning true from
 * isTrackable; otherwise mEventList stays null and nothing is sent.
 */
package com.torvono.earlylearningacademy.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Root container for Popup Dialog fragments.
 *
 */
public abstract class PopupDialogFragment extends DialogFragment {

    /**
     * Null until configureAnalytics runs, and rebuilt on every onStart, so events do not pile up
     * across restarts.
     */
    protected List<Event> mEventList;

    /**
     * Subclasses call this first for the window setup, then inflate and return their own view.
     * Window features must be requested before the dialog's content is set, which happens after
     * onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Disable the title bar */
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        /* Make the popup fullscreen */
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* Disable backgrounds of popup */
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTrackable()) {
            AnalyticsController.trackEvent(mEventList);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isTrackable()) {
            configureAnalytics();
        }
    }

    /** Optionally allow display via a FragmentManager */
    public void show(FragmentManager manager) {
        // Passes a null tag; each popup here overrides show(manager, tag) and substitutes its own
        // fixed tag.
        show(manager, null);
    }

    /** Sends the data for a popup to the API.
     *
     * @param popupType The type of popup being pushed
     * @param jObject The data to be set
     */
    protected void sendPopupResponse(String popupType, JSONObject jObject) {
        // popupType, such as "feedback" or "rateapp", is the only URL argument, and the JSON
        // object travels with the request.
        String[] args = {popupType};
        APIRequest request = new APIRequest(
                APIController.getInstance().getEndpoints().popupResponseURL,
                args,
                jObject,
                null);
        Logger.d(getTag(), "submitPopupResult: " + request.getArguments());
        APIController.getInstance().makeRequest(request);
    }

    protected void configureAnalytics() {
        mEventList = new ArrayList<>();
    }

    protected boolean isTrackable() {
        return false;
    }
}
