/*
 * Runs the email and password login screen, either full screen or as a dialog layout, chosen by a
 * flag passed in through the newInstance arguments. onCreateView reads the arguments, inflates the
 * matching layout and binds the views; onActivityCreated then loads the error animation and fills
 * in the texts from string resources. Views that exist only in the full-screen layout stay null in
 * dialog mode, so both methods guard them with the same flag. A login attempt shows the activity's
 * loading screen and checks for empty fields locally; otherwise it passes the credentials to
 * SessionController with a listener. Local and server failures both end in
 * handleLoginFailure(String), which hides the loading screen and shows the error.
 */
package com.torvono.earlylearningacademy.login;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupForgotPassword;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.TimeoutError;

public class LoginFragment extends GenericFragment implements View.OnClickListener {

    private static String TAG = LoginFragment.class.getSimpleName();

    private LinearLayout loginInputContainer;
    private EditText emailEditText;
    private TextView emailLabel;
    private EditText passwordEditText;
    private TextView passwordLabel;
    private Button loginButton;
    private TextView forgotPasswordButton;
    private TextView loginMessage;
    private TextView existingMembersTextView;
    private Button learnMoreButton;
    private ImageView logo;
    private TextView notAMemberYet;
    private Button qaSettingsButton;

    private Animation errorAnimation;

    /**
     * Filled from the arguments in onCreateView. The value forgotpwd opens the forgot-password
     * popup, and any other non-empty value is shown as a neutral message.
     */
    private String message;
    private boolean isPopup;
    private ImageView welcomeImageView;

    public static LoginFragment newInstance(String message) {
        return newInstance(message, false);
    }

    /**
     * The keys "message" and "popup" must match the ones onCreateView reads back. The one-argument
     * overload passes false, which gives the full-screen layout.
     */
    public static LoginFragment newInstance(String message, boolean isPopup) {
        LoginFragment frag = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("popup", isPopup);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void configureAnalytics() {
        // The event name ends in " popup" in dialog mode, and the same event is queued once for
        // each of the two analytics types.
        super.configureAnalytics(isPopup ? "" : "non-member");
        Event event = new Event("native non-member::native ela::native login::native login" + (isPopup ? " popup" : ""));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before inflating because isPopup picks both the layout and which
        // views are looked up below. With no arguments, message stays null and isPopup stays
        // false.
        final Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message","");
            isPopup = args.getBoolean("popup",false);
        }
        View rootView = inflater.inflate(!isPopup ? R.layout.login_fragment : R.layout.login_fragment_dialog, container, false);

        loginMessage = (TextView) rootView.findViewById(R.id.loginMessage);
        emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        forgotPasswordButton = (TextView) rootView.findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(this);
        loginInputContainer = (LinearLayout) rootView.findViewById(R.id.loginInputContainer);
        emailLabel = (TextView) rootView.findViewById(R.id.emailLabel);
        passwordLabel = (TextView) rootView.findViewById(R.id.passwordLabel);

        // These ids are looked up only in the full-screen layout, so in dialog mode these fields
        // stay null. Any later use of them must check isPopup.
        if (!isPopup) {
            existingMembersTextView = (TextView) rootView.findViewById(R.id.existingMembersTextView);
            learnMoreButton = (Button) rootView.findViewById(R.id.learnMoreButton);
            learnMoreButton.setOnClickListener(this);
            welcomeImageView = (ImageView)  rootView.findViewById(R.id.welcomeImageView);
            qaSettingsButton = (Button) rootView.findViewById(R.id.qaSettingsButton);
            qaSettingsButton.setOnClickListener(this);
            notAMemberYet = (TextView) rootView.findViewById(R.id.notAMemberYet);
            logo = (ImageView) rootView.findViewById(R.id.logo);
            logo.setOnClickListener(this);
        }

        // Wraps the current button text in an underline span that covers its whole length, from 0
        // to length().
        SpannableString forgotPasswordButtonContent = new SpannableString(forgotPasswordButton.getText());
        forgotPasswordButtonContent.setSpan(new UnderlineSpan(), 0, forgotPasswordButtonContent.length(), 0);
        forgotPasswordButton.setText(forgotPasswordButtonContent);

        // Utils.isEmpty is tested first, so a null or empty message shows nothing.
        if (!Utils.isEmpty(message)) {
            if (message.equals("forgotpwd")) {
                forgotPasswordButton();
            }
            else
                showLoginMessage(message, false);
        }

        // Focusing the password field wipes any text already in it, so after a failed attempt the
        // user has to retype the password.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !passwordEditText.getText().toString().isEmpty()) {
                    passwordEditText.setText("");
                }
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    tryLogin();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the done action still runs after tryLogin.
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The animation has to exist before any failure can occur, because handleLoginFailure
        // starts it on the input container.
        errorAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_error_animation);

        emailEditText.setHint(getString(R.string.login_email_hint));
        passwordEditText.setHint(getString(R.string.password));
        loginButton.setText(getString(R.string.login));
        forgotPasswordButton.setText(getString(R.string.forgot_password));
        emailLabel.setText(getString(R.string.login_email));
        passwordLabel.setText(getString(R.string.password));

        if (!isPopup) {
            existingMembersTextView.setText(getString(R.string.login_existing_members));
            learnMoreButton.setText(getString(R.string.learn_more));
            notAMemberYet.setText(getString(R.string.not_a_member_yet));
            logo.setImageResource(R.drawable.logo);
        }

        // The texts are set before the superclass runs. The full-screen-only views are set inside
        // the isPopup guard because they are null in the dialog layout.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the popup on the activity's support fragment manager without a tag. It is also reached
     * from onCreateView when the message is forgotpwd.
     */
    public void forgotPasswordButton(){
        final PopupForgotPassword popupForgotPassword = PopupForgotPassword.newInstance();
        popupForgotPassword.show(getActivity().getSupportFragmentManager(), null);
    }


    /**
     * Shows the loading screen first, and every local validation failure below hides it again
     * through handleLoginFailure(String). For example, an empty email with the password "x" skips
     * the first branch and reports the no-email error.
     */
    private void tryLogin() {

        ((GenericActivity) getActivity()).showLoadingScreen();

        String primaryEmail = emailEditText.getText().toString();
        String primaryPassword = passwordEditText.getText().toString();

        if (Utils.isEmpty(primaryEmail) && Utils.isEmpty(primaryPassword)) {
            handleLoginFailure(getString(R.string.login_error_nothing));
        } else if (Utils.isEmpty(primaryEmail)) {
            handleLoginFailure(getString(R.string.login_error_no_email));
        } else if (Utils.isEmpty(primaryPassword)) {
            handleLoginFailure(getString(R.string.login_error_no_password));
        } else {
            // Navigation targets from the session go to NavigationHelper. Server failures go to
            // the long overload, which turns the code into a message.
            final SessionController.Listener listener = new SessionController.Listener() {
                @Override
                public void onNavigateTo(String navigateTo) {
                    NavigationHelper.handleGoToNavigation((GenericActivity)getActivity(), navigateTo);
                }

                @Override
                public void onFailure(GenericFailureDTO failure) {
                    handleLoginFailure(failure.code);
                }

                @Override
                public void onError(Exception error) {
                    // The timeout toast appears only while the fragment is still attached to an
                    // activity; in every case the default listener handling still runs afterwards.
                    if (error instanceof TimeoutError && getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_try_again, Toast.LENGTH_LONG).show();
                    }
                    super.onError(error);
                }
            };

            SessionController.getInstance().login(primaryEmail, primaryPassword, listener);
        }
    }

    /**
     * Turns an API error code into a string resource name and then into the text shown.
     */
    private void handleLoginFailure(long errorCode) {
        final String email = emailEditText.getText().toString();
        String errorName = APIController.getErrorResource(errorCode);
        // If the credentials are rejected and the typed login is not a valid email but matches the
        // phone pattern, for example a plain run of digits, "_phone" is added to the resource name
        // so that a phone-specific message is used.
        if (errorCode == APIController.ERROR_INVALID_CREDENTIALS && !Utils.isValidEmail(email) && Patterns.PHONE.matcher(email).matches()) {
            // special case for phone number
            errorName += "_phone";
        }
        // The name is looked up as a string resource in the app's own package.
        handleLoginFailure(getString(getResources().getIdentifier(errorName, "string" , getActivity().getPackageName())));
    }
    /**
     * Shared end point for local and server failures. It hides the loading screen, gives both
     * fields the error background, shows the message in the error color and plays the error
     * animation on the input container.
     */
    private void handleLoginFailure(String message) {
        ((GenericActivity) getActivity()).hideLoadingScreen();
        emailEditText.setBackgroundResource(R.drawable.text_edit_error_background);
        passwordEditText.setBackgroundResource(R.drawable.text_edit_error_background);
        showLoginMessage(message, true);
        loginInputContainer.startAnimation(errorAnimation);
    }

    /**
     * Errors use the error color and other messages use the message color. The label is made
     * visible in both cases.
     */
    private void showLoginMessage(String message, boolean isError) {
        loginMessage.setText(message);
        if (isError)
            loginMessage.setTextColor(getResources().getColor(R.color.error));
        else
            loginMessage.setTextColor(getResources().getColor(R.color.message));
        loginMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener can reach here. The last two cases therefore fire only
        // in the full-screen layout.
        switch (v.getId()) {
            case R.id.forgotPasswordButton:
                forgotPasswordButton();
                break;
            case R.id.loginButton:
                tryLogin();
                break;

            case R.id.learnMoreButton:
                NavigationHelper.launchSubscription(getActivity());
                break;
            case R.id.logo:
                NavigationHelper.launchNonMember(getActivity());
                break;
        }
    }
}
