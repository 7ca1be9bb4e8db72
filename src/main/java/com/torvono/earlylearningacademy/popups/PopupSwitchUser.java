/*
 * Builds the switch dialog from SessionController's user map and sends a picked id either straight
 * to switchToUser or through PopupPassword first. A successful switch is followed by relogin, and
 * the route that relogin names is handed to NavigationHelper on the hosting GenericActivity. The
 * loading screen is shown before the network switch. It is hidden again on either failure and
 * whenever the dialog is dismissed, so a pending switch never leaves it behind.
 */
package com.torvono.earlylearningacademy.popups;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Lists the users of the session, one button each, and switches to the one picked. The current
 * user's button is disabled. A user that requires a password, or a switch that the session has no
 * stored password for, goes through PopupPassword first.
 */
public class PopupSwitchUser extends PopupDialogFragment {
    private static final String TAG = PopupSwitchUser.class.getName();

    public static PopupSwitchUser newInstance() {
        return new PopupSwitchUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_switch_user, container, false);

        TextView title = (TextView) v.findViewById(R.id.switchUserTitle);
        title.setText(R.string.nav_options_change_user);

        LinearLayout usersContainer = (LinearLayout) v.findViewById(R.id.usersContainer);
        UserDTO currentUser = SessionController.getInstance().getCurrentUser();
        // Buttons appear in the iteration order of the session's user map.
        for (final UserDTO user : SessionController.getInstance().getUsers().values()) {
            Button userButton = new Button(getActivity());
            userButton.setText(user.firstName);
            // Users are matched by userId rather than by object, so a user from a different fetch
            // still counts as current. With no current user, every button is enabled.
            userButton.setEnabled(currentUser == null || !user.userId.equals(currentUser.userId));
            userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener captures its own final user, so every button switches to the
                    // user it shows.
                    onUserSelected(user.userId);
                }
            });
            usersContainer.addView(userButton);
        }

        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    /**
     * Ignores the caller's tag and always registers under TAG.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // A fixed tag means every instance is registered under the same name in the manager.
        super.show(manager, TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also covers dismissal after a successful navigation, while the activity is still
        // attached and the loading screen can be reached.
        hideLoading();
        super.onDismiss(dialog);
    }

    /**
     * switchToUser sends the stored primary password when the current user is not authorized, so
     * the password popup runs first whenever none is stored.
     */
    private void onUserSelected(final String userId) {
        SessionController session = SessionController.getInstance();
        // Example: the target needs no password and the current user is authorized, so the switch
        // is direct. If the current user is unauthorized but a password is stored, the switch is
        // still direct. If the current user is unauthorized and none is stored, the popup is
        // shown.
        if (session.isPasswordRequired(userId)
                || (!session.currentUserIsAuthorized() && !session.isPasswordSet())) {
            PopupPassword popupPassword = PopupPassword.newInstance();
            popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                @Override
                public void onPasswordValid() {
                    switchToUser(userId);
                }
            });
            // The password popup is added to the same manager as this dialog, so it stacks above
            // the list, which stays open underneath.
            popupPassword.show(getFragmentManager(), null);
        } else {
            switchToUser(userId);
        }
    }

    /**
     * After the switch the session is rebuilt with relogin, which names the screen to go to. A
     * failed switch only hides the loading screen and leaves the list open.
     */
    private void switchToUser(String userId) {
        // The activity is captured before the asynchronous calls so that navigation can still use
        // it after dismissAllowingStateLoss detaches this fragment.
        final Activity activity = getActivity();
        // A detached fragment has nowhere to show loading or navigate, so the switch is not
        // started at all.
        if (activity == null) {
            return;
        }
        showLoading();
        final SessionController sessionController = SessionController.getInstance();
        sessionController.switchToUser(userId, new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                sessionController.relogin(new SessionController.Listener() {
                    @Override
                    public void onNavigateTo(String route) {
                        Logger.d(TAG, "switchToUser: onNavigateTo: " + route);
                        if (getActivity() != null) {
                            // The state-loss variant is used because the callback can arrive after
                            // the activity has saved its state, where plain dismiss would throw.
                            dismissAllowingStateLoss();
                        }
                        // The captured activity is used here because getActivity() may already be
                        // null after the dismissal above.
                        if (activity instanceof GenericActivity && !activity.isFinishing()) {
                            NavigationHelper.handleGoToNavigation((GenericActivity) activity, route);
                        }
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        Logger.e(TAG, "relogin failed: " + failure);
                        // The user switch that succeeded first is not undone here, and the list
                        // stays open.
                        hideLoading();
                    }
                });
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                Logger.e(TAG, "switchToUser failed: " + failure);
                hideLoading();
            }
        });
    }

    private void showLoading() {
        Activity activity = getActivity();
        // Callers include onDismiss and network callbacks that can run while the activity is
        // finishing or after the fragment has detached.
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).showLoadingScreen();
        }
    }

    private void hideLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).hideLoadingScreen();
        }
    }
}
