/*
 * Shows a generic message popup with a title, body and one or two buttons. The newInstance
 * overloads all store their values in the fragment's argument Bundle, and onCreateView reads them
 * back. Affirm runs the OnAffirmListener if one is set, otherwise it dismisses. Decline cancels
 * the dialog, which reaches onCancel and the OnDeclineListener, as does a back-key cancel. show
 * records the caller's tag so configureAnalytics can map known tags to an analytics descriptor
 * added to mEventList.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.utils.Utils;

public class PopupMessage extends PopupDialogFragment {
    /**
     * Simple class name passed to the fragment manager by show, whatever tag the caller gives.
     */
    private static final String TAG = PopupMessage.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance, which writes the values, and onCreateView, which reads
     * them.
     */
    private static final String MESSAGE_TITLE = "title";
    private static final String MESSAGE_BODY = "body";
    private static final String MESSAGE_AFFIRM = "affirm";
    private static final String MESSAGE_DECLINE = "decline";
    private static final String MESSAGE_ONE_BUTTON = "onebutton";

    // the current popup tag that is on show
    private String mPopupTag;

    // the optional callback for when the affirm button is clicked
    private OnAffirmListener mOnAffirmListener;
    // the optional callback for when the popup is declined or cancelled
    private OnDeclineListener mOnDeclineListener;

    /**
     * Callback for when the affirm button is tapped.
     */
    public interface OnAffirmListener {
        public void onAffirm();
    }

    /**
     * Callback for when the popup is declined or cancelled.
     */
    public interface OnDeclineListener {
        public void onDecline();
    }

    public static PopupMessage newInstance(String title, String body) {
        // Null button labels leave the layout's default text in place.
        return newInstance(title, body, null, null, false);
    }

    public static PopupMessage newInstance(String title, String body, boolean oneButton) {
        return newInstance(title, body, null, null, oneButton);
    }

    public static PopupMessage newInstance(String title, String body, boolean oneButton, String affirm) {
        return newInstance(title, body, affirm, null, oneButton);
    }

    public static PopupMessage newInstance(String title, String body, String affirm, String decline) {
        return newInstance(title, body, affirm, decline, false);
    }

    /**
     * All public overloads funnel here. setCancelable(true) lets the back key cancel, which routes
     * to onCancel and the decline listener.
     */
    private static PopupMessage newInstance(String title, String body, String affirm, String decline, boolean oneButton) {
        PopupMessage frag = new PopupMessage();
        Bundle args = new Bundle();
        args.putString(MESSAGE_TITLE, title);
        args.putString(MESSAGE_BODY, body);
        args.putString(MESSAGE_AFFIRM, affirm);
        args.putString(MESSAGE_DECLINE, decline);
        args.putBoolean(MESSAGE_ONE_BUTTON, oneButton);

        frag.setCancelable(true);

        // Arguments are restored when the fragment is recreated. The listener and mPopupTag fields
        // are not, so they are null after recreation.
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        String title = args.getString(MESSAGE_TITLE);
        String body = args.getString(MESSAGE_BODY);
        String affirm = args.getString(MESSAGE_AFFIRM);
        String decline = args.getString(MESSAGE_DECLINE);
        boolean oneButton = args.getBoolean(MESSAGE_ONE_BUTTON);
        View v = inflater.inflate(R.layout.popup_error, container, false);
        Button affirmButton = (Button)v.findViewById(R.id.affirm_button);
        Button declineButton = (Button)v.findViewById(R.id.decline_button);
        // A null or empty label keeps the layout's default button text.
        if (!Utils.isEmpty(affirm)) {
            affirmButton.setText(affirm);
        }
        affirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the popup is not dismissed here, so the listener must close
                // it itself.
                if (mOnAffirmListener != null) {
                    mOnAffirmListener.onAffirm();
                } else {
                    dismiss();
                }
            }
        });
        // In one-button mode the decline button is hidden and gets no click listener.
        if (oneButton) {
            declineButton.setVisibility(View.GONE);
        } else {
            if (!Utils.isEmpty(decline)) {
                declineButton.setText(decline);
            }
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() rather than dismiss(), so the decline path reaches onCancel and the
                    // decline listener.
                    getDialog().cancel();
                }
            });
        }

        TextView titleText = (TextView)v.findViewById(R.id.title);
        titleText.setText(title);

        TextView messageText = (TextView)v.findViewById(R.id.message);
        messageText.setText(body);
        return v;
    }

    public void show(FragmentManager manager, String tag) {
        // The caller's tag is kept only for analytics. The fragment manager sees TAG.
        mPopupTag = tag;
        super.show(manager, TAG);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Runs for the decline button and the back key, not for affirm or a plain dismiss().
        super.onCancel(dialog);
        if (mOnDeclineListener != null) {
            mOnDeclineListener.onDecline();
        }
    }

    /**
     * Sets the listener for the affirm button.
     */
    public void setOnAffirmListener(OnAffirmListener listener) {
        mOnAffirmListener = listener;
    }

    /**
     * Sets the listener for the decline button.
     */
    public void setOnDeclineListener(OnDeclineListener listener) {
        mOnDeclineListener = listener;
    }

    // popups
    public static final String TAG_LIBRARY_FEATURE_NOT_AVAILABLE = "library_feature_not_available";

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();

        // A switch on a null String throws, so a missing tag becomes "". That happens when
        // analytics are configured before show() has set the tag.
        if (mPopupTag == null) {
            mPopupTag = "";
        }

        String descriptor;
        // Only TAG_LIBRARY_FEATURE_NOT_AVAILABLE has a descriptor. Any other tag, for example "x",
        // leaves it empty and adds no event.
        switch (mPopupTag) {
            case TAG_LIBRARY_FEATURE_NOT_AVAILABLE:
                descriptor = "native member::native library feature not available::native library feature not available::native library feature not available";
                break;
            default:
                descriptor = "";
                break;
        }

        if (!Utils.isEmpty(descriptor)) {
            Event event = new Event(descriptor);
            // The same screen event is queued once for each of the two analytics types.
            mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
            mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        }
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }
}
