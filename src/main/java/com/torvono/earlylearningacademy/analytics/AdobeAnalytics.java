/*
 * Turns a tracked event into an Adobe Mobile call. process checks that the event has a descriptor,
 * fills its context data from the session, the page hierarchy and the subscription, then passes it
 * to trackState or trackAction according to the event type. The page area shared by
 * AnalyticsController is appended to the page wall. One instance is created through a holder class
 * and reused.
 */
package com.torvono.earlylearningacademy.analytics;

import com.adobe.mobile.Analytics;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.login.RotationInfoDTO;
import com.torvono.earlylearningacademy.login.SubscriptionInfoDTO;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.Map;

/** Implementation of Adobe Analytics processor */
class AdobeAnalytics extends ABCAnalytics {
    private static final String TAG = AdobeAnalytics.class.getName();

    /**
     * Private so that the only instance is the one held by SingletonHelper.
     */
    private AdobeAnalytics() {
    }

    public static AdobeAnalytics getInstance() {
        return AdobeAnalytics.SingletonHelper.instance;
    }

    /**
     * Events that fail isValid are dropped without being configured or sent; configure has to run
     * before send because send reads the context data that configure fills.
     */
    @Override
    public void process(Event event) {
        if (isValid(event)) {
            configure(event);
            send(event);
        }
    }

    @Override
    protected void configure(Event event) {
        super.configure(event);

        event.addContextData("domain", Utils.getDomainUrl());
        event.addContextData("system environment", "mobile app android");
        event.addContextData("mobile app name", appName());
        event.addContextData("custom user agent", Config.getUserAgent());
        event.addContextData("accounttypeid", event.getMasterAccountType());
        event.addContextData("memberID", event.getMasterAccountUserId());
        event.addContextData("userID", event.getUserId());

        // The EMPTY learning mode has empty text, so events in that mode carry no learning mode
        // key.
        if (!Utils.isEmpty(event.getLearningMode().getText())) {
            event.addContextData("learning mode", event.getLearningMode().getText());
        }
        if (!Utils.isEmpty(event.getCId())) {
            event.addContextData("cid", event.getCId());
        }

        // Page wall, category and section are the descriptor's prefixes before its first, second
        // and third delimiter; a level with no matching delimiter is left out.
        String d = AnalyticsController.PAGE_HIERARCHY_DELIMITER;
        String pagewall = nthPart(event.getDescriptor(), d, 1);
        if (!Utils.isEmpty(pagewall)) {
            event.addContextData("pagewall", pagewall);
            event.addContextData("pagearea", pagewall + "::" + AnalyticsController.PAGE_AREA);
        }
        String pagecategory = nthPart(event.getDescriptor(), d, 2);
        if (!Utils.isEmpty(pagecategory)) {
            event.addContextData("pagecategory", pagecategory);
        }
        String pagesection = nthPart(event.getDescriptor(), d, 3);
        if (!Utils.isEmpty(pagesection)) {
            event.addContextData("pagesection", pagesection);
        }
        // Unlike the prefixes, the full descriptor is added whether or not it contains a
        // delimiter.
        String pagedetail = event.getDescriptor();
        event.addContextData("pagedetail", pagedetail);

        //student(user account)-level info
        if (SessionController.isSessionValid()) {
            UserDTO currentUser = SessionController.getInstance().getCurrentUser();

            // A user without a learning path (a parent) sends no pathid.
            if (currentUser.learningPathInfo != null) {
                event.addContextData("pathid",
                        String.valueOf(currentUser.learningPathInfo.pathId));
            }

            //set detailed_age if exists and not 0; if not - use age if exists and not 0
            if (!Utils.isEmpty(currentUser.detailed_age)
                    && !currentUser.detailed_age.equals("0")) {
                event.addContextData("sage", currentUser.detailed_age);
            } else if (!Utils.isEmpty(currentUser.age)
                    && !currentUser.age.equals("0")) {
                event.addContextData("sage", currentUser.age);
            }

            event.addContextData("sgender", currentUser.gender);

            // A key is added only for a rotation that is flagged for analytics and has a tag, and
            // the key is named by that tag; a null map or a null entry is skipped.
            Map<String, RotationInfoDTO> rotations = SessionController.getInstance().getRotations();
            if(rotations != null) {
                for(RotationInfoDTO r : rotations.values()) {
                    if(r != null && r.sendAnalytics && !Utils.isEmpty(r.analyticsTag)) {
                        event.addContextData(r.analyticsTag, r.analyticsTagValue);
                    }
                }
            }

            //subscription-related info
            SubscriptionInfoDTO subscrInfo = SessionController.getInstance().getSubscriptionInfoDTO();
            // Subscription keys are set only when the session has subscription info; the
            // subscribed flag and assessment center access are sent as text.
            if (subscrInfo != null) {
                event.addContextData("productid", subscrInfo.productId);
                event.addContextData("subscriptiontype", subscrInfo.subscriptionType);
                event.addContextData("issubscribed",
                        String.valueOf(subscrInfo.isSubscribed));
                event.addContextData("assessmentcenter",
                        String.valueOf(subscrInfo.assessmentCenterAccess));

                // The stored offset, which defaults to 0, is added only to a positive date; a zero
                // or negative date is formatted as it stands.
                long subscrDate = subscrInfo.subscriptionDate;
                if (subscrDate > 0) {
                    //add stored time zone offset
                    subscrDate += new SharedPref(CalleRelApplication.getInstance()
                            .getApplicationContext(), "com.torvono.earlylearningacademy.preferences")
                            .getLongPref("analyticsTimeZoneOffset", 0L);
                }
                event.addContextData("subscribedate", Utils.getFormattedDate(subscrDate, "yyyy-MM-dd"));
            }
        }
    }

    @Override
    protected void send(Event event) {
        // An event type other than STATE or ACTION reaches neither tracking call, so nothing is
        // sent for it.
        if (event.getEventType() == Event.EventType.STATE) {
            Analytics.trackState(event.getDescriptor(), event.getContextData());
        } else if (event.getEventType() == Event.EventType.ACTION) {
            Analytics.trackAction(event.getDescriptor(), event.getContextData());
        }
    }

    @Override
    protected boolean isValid(Event event) {
        // Rejects a null event, or one with an empty descriptor, before configure reads it.
        return event != null && !Utils.isEmpty(event.getDescriptor());
    }

    /**
     * Identifies the visitor by the master account's user id rather than the current user's, so it
     * needs a session whose master account user is set.
     */
    public static void setUserIdentifier() {
        com.adobe.mobile.Config.setUserIdentifier(SessionController.getInstance().getMasterAccountUser().userId);
    }

    private static String appName() {
        return CalleRelApplication.getInstance().getString(R.string.app_name_analytics)
                + CalleRelApplication.appVersion;
    }

    /**
     * Returns the prefix of h up to the n-th delimiter, or an empty string when h holds fewer than
     * n. The search starts at i + 1, so a delimiter at index 0 is skipped. For h = a::b::c, d = ::
     * and n = 2, the matches are at 1 and 4, and the result is a::b.
     */
    private static String nthPart(String h, String d, int n) {
        int i = 0;
        for (int j = 0; j < n; j++) {
            i = h.indexOf(d, i + 1);
            if (i == -1) {
                return "";
            }
        }
        return h.substring(0, i);
    }

    private static class SingletonHelper {
        private static final AdobeAnalytics instance = new AdobeAnalytics();
    }

}
