/*
 * The OK button and the keyboard's done key both call checkPassword. checkPassword shows the host
 * GenericActivity's loading screen and sends the text to SessionController.checkPassword. On
 * success it hides the keyboard, dismisses the popup and then calls the listener; onDismiss takes
 * the loading screen down. On failure, error() hides the loading screen, clears the field, marks
 * it red, shakes the form and shows the error text, and the popup stays open for another try.
 * Answers that arrive after the popup has lost its activity are dropped.
 */
package com.torvono.earlylearningacademy.popups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Parents-only gate. The entered password is checked through SessionController.checkPassword;
 * only a right one dismisses the popup and reaches the listener. A wrong one shows the error and
 * keeps the popup open.
 */
public class PopupPassword extends PopupDialogFragment {
    private static final String TAG = PopupPassword.class.getName();

    /**
     * Callback for a password that has been checked and found right.
     */
    public interface PopupPasswordListener {
        void onPasswordValid();
    }

    /**
     * Optional; it is checked for null before the call.
     */
    private PopupPasswordListener mPopupPasswordListener;
    /**
     * Loaded once and replayed on each wrong password.
     */
    private Animation mErrorAnimation;

    private EditText mPassword;
    private LinearLayout mFormContainer;
    private TextView mErrorMessage;

    public static PopupPassword newInstance() {
        return new PopupPassword();
    }

    public void setPopupPasswordListener(PopupPasswordListener listener) {
        mPopupPasswordListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_password, container, false);

        TextView title = (TextView) v.findViewById(R.id.passwordTitle);
        title.setText(R.string.popup_password_title);

        TextView body = (TextView) v.findViewById(R.id.passwordBody);
        body.setText(R.string.popup_password_body);

        mFormContainer = (LinearLayout) v.findViewById(R.id.formContainer);
        mErrorMessage = (TextView) v.findViewById(R.id.errorMessage);

        mPassword = (EditText) v.findViewById(R.id.passwordEditText);
        mPassword.setHint(R.string.password);
        // The keyboard's done key checks the password like the OK button.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                    // Consuming the done action keeps it from being handled again; other actions
                    // return false.
                    return true;
                }
                return false;
            }
        });

        Button okButton = (Button) v.findViewById(R.id.okButton);
        okButton.setText(R.string.affirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword();
            }
        });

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
     * Ignores the caller's tag (always null) and registers under TAG.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every close passes here, whether by cancel or after success, so the loading screen comes
        // down even when a check is still pending.
        hideLoading();
        super.onDismiss(dialog);
    }

    /**
     * With no stored password the check goes to the server, so the loading screen shows until the
     * answer comes back.
     */
    private void checkPassword() {
        // The text is read when the check starts; an empty field is sent as an empty string.
        String password = mPassword.getText().toString();
        showLoading();
        SessionController.getInstance().checkPassword(password, new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                // The answer can come in after the popup was closed.
                if (getActivity() == null) {
                    return;
                }
                // Uses the field's window token, so it runs while the popup is still showing.
                hideKeyboard();
                dismiss();
                if (mPopupPasswordListener != null) {
                    // The listener runs after the popup has been dismissed.
                    mPopupPasswordListener.onPasswordValid();
                }
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // Logged even when the popup has already closed.
                Logger.d(TAG, "checkPassword failed: " + failure);
                if (getActivity() == null) {
                    return;
                }
                error();
            }
        });
    }

    private void error() {
        hideLoading();
        // Clearing the field lets the parent retype without deleting the wrong entry.
        mPassword.setText("");
        mPassword.setBackgroundResource(R.drawable.text_edit_error_background);
        mFormContainer.startAnimation(mErrorAnimation);
        mErrorMessage.setText(R.string.popup_password_error);
        mErrorMessage.setVisibility(View.VISIBLE);
        // Puts the cursor back in the field for the next try.
        mPassword.requestFocus();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }

    private void showLoading() {
        Activity activity = getActivity();
        // Does nothing without an activity, while it is finishing, or when it is not a
        // GenericActivity.
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).showLoadingScreen();
        }
    }

    private void hideLoading() {
        Activity activity = getActivity();
        // Uses the same guards as showLoading, so it is safe to call from onDismiss after the
        // activity has started finishing.
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).hideLoadingScreen();
        }
    }
}
