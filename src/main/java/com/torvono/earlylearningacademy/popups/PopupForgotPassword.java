/*
 * Shows a password-reset popup that takes an email address, checks its format locally and POSTs it
 * to a server endpoint through the shared Volley request queue. sendButton drives the flow. An
 * invalid address or a failed request goes to error, which marks the field, shakes the form and
 * shows a message. A response whose "status" is not "ERR" goes to success, which swaps the form
 * for a message and schedules a dismissal. The activity's loading screen is shown while the
 * request is pending and hidden on response, error or dismissal, and the shared Handler lets
 * onDismiss drop a pending auto-dismiss.
 */
package com.torvono.earlylearningacademy.popups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupForgotPassword extends PopupDialogFragment {
    /**
     * Full class name, used by show() as the fragment tag in place of the caller's tag.
     */
    private static final String TAG = PopupForgotPassword.class.getName();
    /**
     * Loaded in onCreate and played on the form container each time error() runs.
     */
    private Animation mErrorAnimation;

    public Button mSendButton;
    public EditText mEmail;
    public LinearLayout mFormContainer;
    public LinearLayout mWrapper;
    public TextView mErrorMessage;
    public TextView mMessage;


    private Animation mFadeOutAnimation;
    private Animation mFadeInAnimation;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. success() uses it for the delayed dismiss and onDismiss clears it.
     */
    private final Handler handler = new Handler();

    public static PopupForgotPassword newInstance() {
        return new PopupForgotPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog attaches the returned view itself.
        View v = inflater.inflate(R.layout.popup_forgot_password, container, false);
        mEmail = (EditText)v.findViewById(R.id.email);
        mEmail.setHint(getString(R.string.forgot_password_hint));


        mErrorMessage = (TextView)v.findViewById(R.id.errorMessage);

        mMessage = (TextView)v.findViewById(R.id.message);
        mFormContainer = (LinearLayout)v.findViewById(R.id.formContainer);
        mWrapper = (LinearLayout)v.findViewById(R.id.wrapper);

        mSendButton = (Button)v.findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendButton();
            }
        });


        TextView forgotPasswordMessage = (TextView)v.findViewById(R.id.forgotPasswordMessage);

        TextView forgotPasswordTitle = (TextView)v.findViewById(R.id.forgotPasswordTitle);

        return v;
    }

    /**
     * The tag argument is ignored, so every instance registers under the same class-name tag.
     */
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);

        // setFillAfter(true) keeps a faded view at the animation's last frame instead of snapping
        // back.
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        mFadeOutAnimation.setFillAfter(true);

        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mFadeInAnimation.setFillAfter(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides any loading screen left by a request still in flight.
        // removeCallbacksAndMessages(null) drops every pending runnable, including the 3000 ms
        // auto-dismiss, so dismiss() is not called again on a closed popup.
        hideLoading();
        handler.removeCallbacksAndMessages(null);
        super.onDismiss(dialog);
    }

    /**
     * Swaps the form for the message text, then dismisses after 3000 ms unless the popup has gone
     * by then.
     */
    private void success(String msg) {
        Utils.collapse(mWrapper);
        mMessage.setText(msg);
        Utils.expand(mMessage);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PopupForgotPassword.this.dismiss();
            }
        }, 3000);
    }

    /**
     * Casts getActivity() without the guards used by hideLoading, so it needs the popup to be
     * attached to a GenericActivity. The network callback checks getActivity() for null before
     * calling it.
     */
    private void error(String message) {
        ((GenericActivity)getActivity()).hideLoadingScreen();

        // Marks the email field with the error background; this method does not restore the normal
        // background.
        mEmail.setBackgroundResource(R.drawable.text_edit_error_background);
        mFormContainer.startAnimation(mErrorAnimation);
        mErrorMessage.setText(message);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
    }

    private void hideLoading() {
        Activity activity = getActivity();
        // The null, finishing and type checks let this run from onDismiss or late callbacks after
        // the activity has gone.
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity)activity).hideLoadingScreen();
        }
    }

    private void showLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity)activity).showLoadingScreen();
        }
    }

    private void sendButton() {
        // Final so the anonymous request's getParams() can capture it as the "login" value.
        final String login = mEmail.getText().toString();
        // Only addresses accepted by Utils.isValidEmail reach the network. Anything else takes the
        // else branch with no request queued.
        if (Utils.isValidEmail(login)) {
            StringRequest jsObjRequest = new StringRequest(
                    Request.Method.POST,
                    Config.getInstance().constructUrl(
                            getString(R.string.forgotPassword)),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            if (PopupForgotPassword.this.getActivity() != null) { //Prevents against a crash if the response comes in after the popup is closed
                                // Starts as an empty object so that, if parsing fails,
                                // json.getString("status") below throws, which logs and returns
                                // without reaching success.
                                JSONObject json = new JSONObject();
                                try {
                                    json = new JSONObject(response);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // Installed on each response, replacing any earlier listener, so
                                // the keyboard hides whenever the field later loses focus.
                                mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
                                {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus)
                                    {
                                        if (!hasFocus)
                                        {
                                            hideKeyboard();
                                        }
                                    }
                                });

                                hideLoading();

                                if (response != null) {
                                    String status = null;
                                    try {
                                        status = json.getString("status");

                                        // Only the exact string "ERR" counts as failure. Any other
                                        // status, for example "OK", falls through to success. A
                                        // response without a "status" key throws, is logged, and
                                        // leaves the popup open with no message.
                                        if ("ERR".equals(status)) {
                                            error(getString(R.string.no_email_error));
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        Logger.e(TAG, e.getMessage());
                                        return;
                                    }
                                }

                                hideKeyboard();
                                success(getString(R.string.password_reset));
                            } // end of if that prevents the crash
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    if (PopupForgotPassword.this.getActivity() != null) {
                        error(getString(R.string.error_try_again));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("subby", "xml");
                    params.put("login", login);
                    return params;
                }
            };

            // The request is queued before the loading screen is shown. Its listeners run later
            // and hide the screen again through hideLoading or error.
            VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
            showLoading();
        } else {
            // error() also calls hideLoadingScreen even though none was shown here. The focus
            // request returns the user to the field to correct it.
            error(getString(R.string.invalid_email));
            mEmail.requestFocus();
        }
    }
}
