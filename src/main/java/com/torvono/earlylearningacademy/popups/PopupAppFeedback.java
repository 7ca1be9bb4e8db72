/*
 * Collects a free-text feedback message with two options, asking for a reply and not showing the
 * popup again, and reports the outcome when the popup closes. The Send button's enabled state
 * follows isValidFeedback, rechecked on every text edit and every change of the don't-show box.
 * Every close goes through onDismiss, whether by Send, by cancel or otherwise. onDismiss posts the
 * field values to the popup response API under "feedback" and logs a link click ending in "send"
 * or "dismiss". A page event is built in onStart and sent in onResume by the base class.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/** Popup to collect application feedback.
 *
 */
public class PopupAppFeedback extends PopupDialogFragment {
    private static final String TAG = PopupAppFeedback.class.getName();

    private EditText mFeedbackEditText;
    private CheckBox mResponseCheckBox;
    private CheckBox mDontShowCheckBox;
    private Button mSendButton;

    /**
     * Set only by the Send button, just before dismiss(), so trackEvent can tell a send from any
     * other close.
     */
    private boolean isSent;

    public static PopupAppFeedback newInstance() {
        return new PopupAppFeedback();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // clear fields
        mFeedbackEditText.setText("");
        mResponseCheckBox.setChecked(false);
        mDontShowCheckBox.setChecked(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close, so a result is submitted even when Send was not pressed.
        super.onDismiss(dialog);
        submitResult();
        trackEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_app_feedback, container, false);

        mFeedbackEditText = (EditText) v.findViewById(R.id.feedbackEditText);
        mFeedbackEditText.setHint(R.string.popup_hint_message);
        // The listeners below read mSendButton, which is assigned further down; they fire only on
        // later user input, by which time it is set.
        mFeedbackEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSendButton.setEnabled(isValidFeedback());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mResponseCheckBox = (CheckBox) v.findViewById(R.id.feedbackResponseCheckBox);
        mResponseCheckBox.setText(R.string.popup_app_feedback_response);

        mDontShowCheckBox = (CheckBox) v.findViewById(R.id.feedbackDontShowCheckBox);
        mDontShowCheckBox.setText(R.string.popup_app_feedback_again);
        mDontShowCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSendButton.setEnabled(isValidFeedback());
            }
        });

        mSendButton = (Button) v.findViewById(R.id.sendButton);
        mSendButton.setText(R.string.send);
        mSendButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                isSent = true;
                dismiss();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.feedbackTitle);
        title.setText(R.string.popup_app_feedback_title);

        TextView body = (TextView) v.findViewById(R.id.feedbackBody);
        body.setText(R.string.popup_app_feedback_body);

        return v;
    }

    @Override
    protected void configureAnalytics() {
        // super must run first because it creates a fresh mEventList; the single page event is
        // then copied once for the Adobe tracker and once for the legacy tracker.
        super.configureAnalytics();

        Event event = new Event(
                "native member::native app feedback::native app feedback::native app feedback");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    /**
     * Produces "app feedback android:send" after Send and "app feedback android:dismiss" for any
     * other close, sent to the Adobe and legacy trackers.
     */
    private void trackEvent() {
        StringBuilder linkname = new StringBuilder("app feedback android:");
        if (isSent) {
            linkname.append("send");
        } else {
            linkname.append("dismiss");
        }
        Event event = new Event("link click", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
        event.addContextData("linkname", linkname.toString());

        AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
    }

    private void submitResult() {
        JSONObject jObj = new JSONObject();
        try {
            // Whole seconds since the epoch; for example 1,700,000,000,999 ms becomes
            // 1,700,000,000.
            jObj.put("timestamp", System.currentTimeMillis() / 1000);
            jObj.put("message", mFeedbackEditText.getText().toString());
            jObj.put("requested_reply", mResponseCheckBox.isChecked() ? 1 : 0);
            jObj.put("noshow", mDontShowCheckBox.isChecked() ? 1 : 0);
            jObj.put("tracker_cookie", APIController.getInstance().getTrackerCookie());
            jObj.put("user_agent", Config.getUserAgent());
        } catch (JSONException e) {
            // ignore
        }
        // If a put throws, the keys added before it remain and the partial object is still sent.
        sendPopupResponse("feedback", jObj);
    }

    /**
     * True when the message is non-empty or the don't-show box is checked, so an empty message
     * with the box checked still enables Send and lets the user opt out without writing anything.
     */
    private boolean isValidFeedback() {
        return !Utils.isEmpty(mFeedbackEditText.getText().toString()) ||
                (mDontShowCheckBox.isChecked());
    }
}
