/*
 * The popup is built by newInstance, which stores the cid in its arguments, and its view has a
 * message field with send and cancel buttons. Send stays disabled until the field holds
 * non-whitespace text. Send passes the text as typed, the cid and a rating of 0 to
 * ABCActivityController.submitActivityFeedback, then closes the popup. Cancel closes it without
 * sending.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.utils.Utils;

/** Popup to collect feedback on one activity, sent with the activity's cid.
 *
 */
public class PopupActivityFeedback extends PopupDialogFragment {
    private static final String TAG = PopupActivityFeedback.class.getName();

    private static final String ARG_CID = "cId";

    private EditText mFeedbackEditText;
    private Button mSendButton;

    /**
     * The cid goes in the arguments, so it survives the fragment being recreated and is read only
     * at send time.
     */
    public static PopupActivityFeedback newInstance(String cId) {
        PopupActivityFeedback frag = new PopupActivityFeedback();
        Bundle args = new Bundle();
        args.putString(ARG_CID, cId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The caller's tag is ignored and the popup is registered under TAG.
        super.show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_activity_feedback, container, false);

        TextView title = (TextView) v.findViewById(R.id.feedbackTitle);
        title.setText(R.string.popup_activity_feedback_title);

        TextView body = (TextView) v.findViewById(R.id.feedbackBody);
        body.setText(R.string.popup_activity_feedback_body);

        mSendButton = (Button) v.findViewById(R.id.sendButton);
        mSendButton.setText(R.string.send);
        // Nothing to send until a message is typed.
        mSendButton.setEnabled(false);
        // The listener reads mFeedbackEditText, which is assigned below; this works because clicks
        // can only come after onCreateView returns.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The star rating is sent by the ticket machine itself, so this message goes with
                // rating 0.
                ABCActivityController.submitActivityFeedback(
                        mFeedbackEditText.getText().toString(), getArguments().getString(ARG_CID), 0);
                dismiss();
            }
        });

        mFeedbackEditText = (EditText) v.findViewById(R.id.feedbackEditText);
        mFeedbackEditText.setHint(R.string.popup_hint_message);
        mFeedbackEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps whitespace-only text from enabling send: "  " leaves the button
                // disabled, while " hi " enables it and is sent untrimmed.
                mSendButton.setEnabled(!Utils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending anything.
                dismiss();
            }
        });

        return v;
    }
}
