/*
 * Shows a popup that cannot be cancelled with the back key and offers to switch the app back to
 * online mode. Confirm sets the global Config.CONNECTION_MODE to ONLINE and then chooses a
 * destination. A valid session goes to the parent or student home screen in a fresh task.
 * Otherwise the app goes to login if the API is set, or to the intro. Confirm never dismisses the
 * popup itself, and decline only changes the mode and closes.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.parentHome.ParentHomeActivity;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.utils.Config;

/**
 * PopupOnline is a component that initiates a online experience
 */

public class PopupOnline extends PopupDialogFragment {
    public Button okButton;
    public Button cancelButton;

    public static PopupOnline newInstance() {
        return new PopupOnline();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_online, container, false);

        // The back key cannot close it, so the user must choose one of the two buttons.
        setCancelable(false);

        okButton = (Button)v.findViewById(R.id.okButton);
        okButton.setText(R.string.popup_online_confirm);

        cancelButton = (Button)v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.popup_online_decline);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before navigating, so the screens launched below already see ONLINE.
                Config.CONNECTION_MODE = Config.ONLINE;
                // Taken before navigating, while the popup is still attached.
                Context context = getActivity();
                // Checks run in order: a valid session first, then whether the API is set, then
                // the intro as fallback.
                if (SessionController.isSessionValid()) {
                    Intent intent = new Intent();
                    // Authorized users go to the parent home screen and all others to the student
                    // home screen.
                    if (SessionController.getInstance().currentUserIsAuthorized()) {
                        intent.setClass(context, ParentHomeActivity.class);
                    } else {
                        intent.setClass(context, StudentHomeActivity.class);
                    }

                    // CLEAR_TASK together with NEW_TASK makes the chosen home screen the root of a
                    // new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                    startActivity(intent);
                    // When the popup sits on OfflineActivity, that activity is also finished
                    // explicitly.
                    if (getActivity() instanceof OfflineActivity) {
                        getActivity().finish();
                    }
                } else if (APIController.getInstance().isAPIset()) {
                    NavigationHelper.launchLogin(context, null);
                } else {
                    NavigationHelper.launchIntro(context);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining sets OFFLINE and only closes the popup, with no navigation.
                Config.CONNECTION_MODE = Config.OFFLINE;
                dismiss();
            }
        });

        TextView onlineTitle = (TextView)v.findViewById(R.id.onlineTitle);
        onlineTitle.setText(R.string.popup_online_title);

        TextView onlineBody = (TextView)v.findViewById(R.id.onlineBody);
        onlineBody.setText(R.string.popup_online_body);


        return v;
    }
}
