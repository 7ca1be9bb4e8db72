/*
 * Shows an error popup whose message and fatal flag come from its arguments. The given error text
 * is written to Logcat and the Crashlytics log, while the popup itself shows a generic try-again
 * message. A fatal popup cannot be cancelled. Its OK button goes to login when the API is set, or
 * to the intro otherwise. A non-fatal popup's OK just dismisses it.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.crashlytics.android.Crashlytics;

public class  PopupError extends PopupDialogFragment {
    private static final String TAG = PopupError.class.getSimpleName();
    private static final String ERROR_MESSAGE = "errorMessage";
    private static final String IS_FATAL = "isFatal";

    private Button declineButton;
    private Button okButton;
    private TextView message;
    private boolean isFatal;

    /**
     * isFatal is held in a field for show() and also stored as an argument, so a popup the system
     * recreates stays fatal.
     */
    public static PopupError newInstance(String error, boolean fatal) {
        PopupError frag = new PopupError();
        Bundle args = new Bundle();
        args.putString(ERROR_MESSAGE, error);
        args.putBoolean(IS_FATAL, fatal);
        frag.setArguments(args);
        frag.isFatal = fatal;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments come from newInstance; a PopupError built any other way has none, and
        // getArguments() returns null here. Reading isFatal back from the arguments restores it
        // after the system recreates the fragment.
        String errorMessage = getArguments().getString(ERROR_MESSAGE, "");
        isFatal = getArguments().getBoolean(IS_FATAL);

        // Empty or missing messages are not logged.
        if(!Utils.isEmpty(errorMessage)){
            Log.e(TAG, "Error occured: " + errorMessage);
            Crashlytics.getInstance().core.log(errorMessage);
        }

        // Fatal popups ignore the back key and outside touches, leaving OK as the only way out.
        setCancelable(!isFatal);
        View v = inflater.inflate(R.layout.popup_error, container, false);

        declineButton = (Button) v.findViewById(R.id.decline_button);
        // The decline button is hidden, so only OK is offered.
        declineButton.setVisibility(View.GONE);

        okButton = (Button) v.findViewById(R.id.affirm_button);
        okButton.setText(R.string.affirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fatal branch does not call dismiss(); it only starts navigation.
                if(isFatal) {
                    Context context = getActivity();
                    if (APIController.getInstance().isAPIset()) {
                        NavigationHelper.launchLogin(context, null);
                    } else {
                        NavigationHelper.launchIntro(context);
                    }
                }else{
                    dismiss();
                }
            }
        });

        message = (TextView) v.findViewById(R.id.message);
        // The text passed to newInstance is not displayed; it only reaches the logs above.
        message.setText(getString(R.string.error_try_again));

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(R.string.error);

        declineButton = (Button) v.findViewById(R.id.decline_button);
        declineButton.setText(R.string.decline);

        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Only fatal popups are shown through this method, and for a non-fatal one the call does
        // nothing. The caller's tag is replaced with the simple class name.
        if(isFatal) {
            super.show(manager, TAG);
        }
    }
}
