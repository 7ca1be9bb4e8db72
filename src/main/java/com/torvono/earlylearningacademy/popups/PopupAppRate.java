/*
 * Asks the user to rate the app in the device's app market, offering rate, no thanks and remind
 * later. Each button sets its own flag and dismisses. onDismiss then posts the rated and noshow
 * flags to the popup response API under "rateapp" and logs a link click naming the choice. A close
 * by back key or outside touch leaves every flag false and is reported as "dismiss". Page
 * analytics are built in onStart and sent in onResume by the base class.
 */
package com.torvono.earlylearningacademy.popups;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.torvono.earlylearningacademy.utils.MarketHelper;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/** Popup to prompt app rating.
 *
 */
public class PopupAppRate extends PopupDialogFragment {
    private static final String TAG = PopupAppRate.class.getName();

    private Button mRateButton;
    private Button mNoButton;
    private Button mLaterButton;

    /**
     * Each button sets one of these just before dismiss(); they are read only in onDismiss.
     */
    private boolean mRated;
    private boolean mNoShow;
    private boolean mLater;

    public static PopupAppRate newInstance() {
        return new PopupAppRate();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Submission comes before tracking, on every close.
        super.onDismiss(dialog);
        submitResult();
        trackEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_app_rate, container, false);

        // The second body line is a format string filled with the market name returned by
        // MarketHelper.
        String str = String.format(getString(R.string.popup_app_rate_body2), MarketHelper.getMarketName(getActivity()));
        TextView tv = (TextView) v.findViewById(R.id.rateTextView2);
        tv.setText(str);

        tv = (TextView) v.findViewById(R.id.rateTextView1);
        tv.setText(R.string.popup_app_rate_body1);

        tv = (TextView) v.findViewById(R.id.rateTitle);
        tv.setText(R.string.popup_app_rate_title);

        mRateButton = (Button) v.findViewById(R.id.rateButton);
        mRateButton.setText(R.string.popup_app_rate_rate);
        mRateButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mRated becomes true only when a market intent exists and has been started; with
                // no intent the popup still closes and is reported as a plain dismiss with rated
                // 0.
                Intent i = MarketHelper.getMarketIntent(getActivity());
                if (i != null) {
                    startActivity(i);
                    mRated = true;
                }
                dismiss();
            }
        });

        mNoButton = (Button) v.findViewById(R.id.noButton);
        mNoButton.setText(R.string.popup_app_rate_nothanks);
        mNoButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                mNoShow = true;
                dismiss();
            }
        });

        mLaterButton = (Button) v.findViewById(R.id.laterButton);
        mLaterButton.setText(R.string.popup_app_rate_remindlater);
        mLaterButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLater = true;
                dismiss();
            }
        });

        return v;
    }

    @Override
    protected void configureAnalytics() {
        // super first, since it replaces mEventList with the new list these adds fill.
        super.configureAnalytics();

        Event event = new Event(
                "native member::native rate app::native rate app::native rate app");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    protected boolean isTrackable() {
        return true;
    }

    /**
     * Only rated and noshow are sent, so remind later and a plain dismiss both submit rated 0 and
     * noshow 0; the two differ only in trackEvent's label. If a put throws, earlier keys stay and
     * the object is still sent.
     */
    private void submitResult() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("timestamp", System.currentTimeMillis() / 1000);
            jObj.put("rated", mRated ? 1 : 0);
            jObj.put("noshow", mNoShow ? 1 : 0);
        } catch (JSONException e) {
            // ignore
        }
        sendPopupResponse("rateapp", jObj);
    }

    /**
     * Flags are checked in the order rated, no thanks, remind later, giving labels such as "rate
     * app android:remind later"; with no flag set the label ends in "dismiss".
     */
    private void trackEvent() {
        StringBuilder linkname = new StringBuilder("rate app android:");
        if (mRated) {
            linkname.append("rate stars");
        } else if (mNoShow) {
            linkname.append("no thanks");
        } else if (mLater) {
            linkname.append("remind later");
        } else {
            linkname.append("dismiss");
        }

        Event event = new Event("link click", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
        event.addContextData("linkname", linkname.toString());

        AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
    }
}
