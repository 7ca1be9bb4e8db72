/*
 * Asks the user to confirm leaving the app. OK asks the host activity to exit, and Cancel only
 * closes the popup. Title and body texts are set in code from string resources, and since
 * isTrackable is not overridden, no page event is sent.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;

public class PopupExitApplication extends PopupDialogFragment {
    private static final String TAG = PopupSwitchUser.class.getName();

    public Button mOkButton;
    public Button mCancelButton;

    public static PopupExitApplication newInstance() {
        return new PopupExitApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_exit_application, container, false);


        mOkButton = (Button) v.findViewById(R.id.okButton);
        mOkButton.setText(R.string.affirm);

        // The cast requires the host to be a GenericActivity. The popup is not dismissed here;
        // leaving the app is left to exitApplication.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((GenericActivity)getActivity()).exitApplication();
            }
        });

        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mCancelButton.setText(R.string.cancel);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.exitAppTitle);
        title.setText(R.string.exit);

        TextView body = (TextView) v.findViewById(R.id.exitAppBody);
        body.setText(R.string.are_you_sure_exit);

        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored in favour of the fixed TAG.
        super.show(manager, TAG);
    }
}
