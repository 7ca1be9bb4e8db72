/*
 * Shows a popup that cannot be cancelled with the back key, offered when the connection is lost,
 * with a choice between retrying and switching to an offline mode. Retry asks
 * NetworkStatusBroadcastReceiver whether a network is connected; if so it sets the global
 * Config.CONNECTION_MODE to ONLINE and closes, otherwise it stays open. Go offline sets OFFLINE,
 * starts OfflineActivity in a fresh task and closes. Each tap is tracked through trackEvent, which
 * records mLastAction. onDismiss uses that record to report a reconnection event only when no
 * button action is on record.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.EnumSet;

/**
 * PopupOffline is a component that initiates a offline explore experience or re-tries for a
 * connection
 */

public class PopupOffline extends PopupDialogFragment {
    public Button okButton;
    public Button cancelButton;

    /**
     * Last tracked button action. onDismiss reports a reconnection only when it is empty.
     */
    private String mLastAction;

    public static PopupOffline newInstance() {
        return new PopupOffline();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_offline, container, false);

        // With cancel disabled, the popup closes through the buttons or a dismiss() call from
        // other code.
        setCancelable(false);

        // Captured once so the click listener can start OfflineActivity from the hosting activity.
        final Context context = getActivity();

        okButton = (Button)v.findViewById(R.id.okButton);
        okButton.setText(R.string.retry);

        cancelButton = (Button)v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.go_offline);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("retry");
                boolean networkIsConnected = NetworkStatusBroadcastReceiver.isNetworkConnected();
                if (networkIsConnected) {
                    // ONLINE is set only when a network is reported connected.
                    Config.CONNECTION_MODE = Config.ONLINE;
                    dismiss();
                } else {
                    // Cleared after a failed retry, so a later dismissal not caused by a button
                    // counts as a reconnection.
                    mLastAction = "";
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("go offline");
                Config.CONNECTION_MODE = Config.OFFLINE;
                Intent intent = new Intent();
                // NEW_TASK with CLEAR_TASK starts OfflineActivity in a new task with the existing
                // activities removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(context, OfflineActivity.class);
                context.startActivity(intent);

                // mLastAction is "go offline" at this point, so onDismiss adds no reconnection
                // event.
                dismiss();

            }
        });

        TextView offlineTitle = (TextView)v.findViewById(R.id.offlineTitle);
        offlineTitle.setText(R.string.offline);

        TextView offlineBody = (TextView)v.findViewById(R.id.offlineBody);
        offlineBody.setText(R.string.offline_message);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Example: retry while connected sets mLastAction to "retry" and dismisses, so nothing is
        // tracked here. A dismissal from elsewhere after a failed retry finds it "" and sends the
        // reconnection event.
        if (Utils.isEmpty(mLastAction)) {
            trackEvent("");
        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();
        // Screen-view descriptor, queued once for each of the two analytics types.
        Event event = new Event("native non-member::native no connection::native no connection::native no connection android");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    /**
     * A non-empty action becomes a "link click" event, for example linkname "no connection
     * android:retry", and is remembered in mLastAction. An empty action sends the "network
     * reconnection android" app event instead.
     */
    private void trackEvent(String action) {
        Event event;
        if (!Utils.isEmpty(action)) {
            mLastAction = action;
            event = new Event("link click", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
            event.addContextData("linkname", "no connection android:" + action);
        } else {
            event = new Event("mobile app event", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
            event.addContextData("mobileappeventname", "network reconnection android");
        }
        // Each event is sent to both the ADOBE and LEGACY analytics types.
        AnalyticsController.trackEvent(event, EnumSet.of(
                AnalyticsController.AnalyticsType.ADOBE,
                AnalyticsController.AnalyticsType.LEGACY));
    }
}
