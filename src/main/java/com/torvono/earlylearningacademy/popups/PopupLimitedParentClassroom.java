package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;

/**
 * Tells a limited (demo) parent that the Classroom is for members. OK closes it.
 */
public class PopupLimitedParentClassroom extends PopupDialogFragment {
    private static final String TAG = PopupLimitedParentClassroom.class.getName();

    public static PopupLimitedParentClassroom newInstance() {
        PopupLimitedParentClassroom frag = new PopupLimitedParentClassroom();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.popup_error, container, false);

        Button okButton = (Button) v.findViewById(R.id.affirm_button);
        okButton.setText(R.string.affirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        v.findViewById(R.id.decline_button).setVisibility(View.GONE);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(R.string.popup_limited_classroom_title);

        TextView body = (TextView) v.findViewById(R.id.message);
        body.setText(R.string.popup_limited_classroom_body);

        return v;
    }

    /**
     * Ignores the caller's tag and always registers under TAG.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }
}
