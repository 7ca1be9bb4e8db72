/*
 * Decides which server-defined system messages this device should see and shows them.
 * showSystemRestrictiveMessage parses the JSON response with Gson, hands the "inform" list to
 * APIController for later, and opens SystemDisplayActivity for the first eligible "restrict"
 * entry. showSystemInformativeMessage reads the stored inform list back and shows a popup for the
 * first entry that passes both the eligibility and repeat checks. Eligibility compares the
 * required API version, app version code and OS SDK level against each entry's ranges, and repeat
 * limits use a per-identifier display count and last-shown time kept in SharedPref.
 */
package com.torvono.earlylearningacademy.systemAction;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.MarketHelper;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemActionHelper {

    private static final String TAG = SystemActionHelper.class.getName();

    /**
     * Returns true only when a restrictive screen was started; in that case the calling activity
     * has already been finished. A response that Gson parses to null, or one without an action or
     * message map, returns false and stores nothing.
     */
    public static boolean showSystemRestrictiveMessage(FragmentActivity activity, String response) {
        Gson gson = new Gson();
        SystemActionDTO systemActionDTO = gson.fromJson(response, SystemActionDTO.class);
        if (systemActionDTO != null && systemActionDTO.action != null
                && systemActionDTO.action.messages != null) {

            //Save INFORM messages
            List<SystemActionDTO.Action.SystemActionMessageDTO> informMessages =
                    systemActionDTO.action.messages.get(SystemActionDTO.INFORM_KEY);
            if (informMessages != null && informMessages.size() > 0) {
                // Inform messages are stored for showSystemInformativeMessage; an empty or absent
                // list leaves any earlier stored list in place.
                APIController.getInstance().setSystemAction(informMessages);
            }

            //Launch RESTRICT message
            List<SystemActionDTO.Action.SystemActionMessageDTO> restrictMessages =
                    systemActionDTO.action.messages.get(SystemActionDTO.RESTRICT_KEY);
            // A missing restrict list becomes empty, so the loop is skipped and the method falls
            // through to false.
            if (restrictMessages == null) restrictMessages = Collections.emptyList();

            // Entries are checked in list order and only the first eligible one is shown. Restrict
            // messages have no display-count or frequency check, so an eligible entry is shown on
            // every call.
            for (final SystemActionDTO.Action.SystemActionMessageDTO message : restrictMessages) {
                if (eligibleForMessage(message)){
                    trackMessage("restrictive", message.identifier);
                    Intent i = new Intent(activity, SystemDisplayActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing SystemDisplayActivity in the task
                    // is reused with the activities above it cleared, instead of a second copy
                    // being stacked.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("identifier", message.identifier);
                    i.putExtra("title", message.title);
                    i.putExtra("message", message.message);
                    i.putExtra("imageUrl", message.imageBg);
                    activity.startActivity(i);
                    // The caller is finished so that leaving the restrictive screen does not
                    // return the user to it.
                    activity.finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows at most one popup per call: the first stored inform message that is both eligible and
     * due for repeat, after which the loop breaks. It reads the list that
     * showSystemRestrictiveMessage stored through APIController.
     */
    public static void showSystemInformativeMessage(final FragmentActivity activity) {
        List<SystemActionDTO.Action.SystemActionMessageDTO> informMessages =
                APIController.getInstance().getSystemActionMessages();

        for (final SystemActionDTO.Action.SystemActionMessageDTO message : informMessages) {
            if (eligibleForMessage(message) && eligibleForMessageRepeat(message)) {
                trackMessage("informative", message.identifier);
                String affirm = activity.getString(R.string.update);
                final PopupMessage popupMessage = PopupMessage.newInstance(message.title, message.message, true, affirm);
                popupMessage.setOnAffirmListener(new PopupMessage.OnAffirmListener() {
                    @Override
                    public void onAffirm() {
                        trackEvent("system message android:informative:"+message.identifier+":ok");
                        // An empty action only dismisses the popup. LOCATION_UPGRADE opens the
                        // store intent from MarketHelper and does nothing if there is none. Any
                        // other value is parsed as a URI and opened with ACTION_VIEW.
                        if (!Utils.isEmpty(message.action)) {
                            if (SystemActionDTO.LOCATION_UPGRADE.equals(message.action)) {
                                Intent intent = MarketHelper.getMarketIntent(activity);
                                if (intent != null){
                                    activity.startActivity(intent);
                                }
                            }
                            else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(message.action));
                                activity.startActivity(intent);
                            }
                        }
                        popupMessage.dismiss();
                    }
                });
                popupMessage.setOnDeclineListener(new PopupMessage.OnDeclineListener() {
                    @Override
                    public void onDecline() {
                        trackEvent("system message android:informative:"+message.identifier+":dismiss");
                    }
                });
                popupMessage.show(activity.getSupportFragmentManager(), null);
                String descriptor = "native member::native system message::informative::"+message.identifier;
                Event event = new Event(
                        descriptor, AnalyticsController.AnalyticsType.ADOBE, Event.EventType.STATE);
                AnalyticsController.trackEvent(event);

                // The count and timestamp are saved as soon as the popup is shown, whatever the
                // user taps, so the next eligibleForMessageRepeat call counts this display.
                updateSavedInfo(message);
                break;
            }
        }
    }

    /**
     * Records one more display of an inform message. The keys displayCount_<identifier> and
     * lastDisplayDate_<identifier> must match the ones read in eligibleForMessageRepeat. The
     * timestamp is in epoch milliseconds.
     */
    private static void updateSavedInfo(SystemActionDTO.Action.SystemActionMessageDTO inform) {
        SharedPref spref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());
        String DISPLAY_COUNT = "displayCount".concat("_"+inform.identifier);
        String LAST_DISPLAYED_DATE = "lastDisplayDate".concat("_"+inform.identifier);

        //current
        long currentTimestamp = new Date().getTime();
        int displayCount = spref.getIntPref(DISPLAY_COUNT, 0);

        //save
        spref.setPref(LAST_DISPLAYED_DATE, currentTimestamp);
        displayCount++;
        spref.setPref(DISPLAY_COUNT, displayCount);
    }

    /**
     * Check if the given version falls within the targeted version range.
     * @param targetVer -- Version to check.
     * @param minVer -- The minimum targeted version.
     * @param maxVer -- The max targeted version.
     * @return boolean -- true if no range is set, the version falls between min and max version,
     * or it is at or above min version and no max version is set.
     */
    private static boolean isTargetVer(int targetVer, int minVer, int maxVer) {
        // Examples: min 0 and max 0 (or both negative) accept any version. Min 21 and max 25
        // accept 21 through 25 and reject 26. Min 21 and max 0 fail the first test, but 23 passes
        // the second branch. A positive min with a negative max passes neither branch.
        if ((minVer <= 0 && maxVer <=0) ||
                (targetVer >= minVer && targetVer <= maxVer)){
            return true;
        }
        else if (targetVer >= minVer && maxVer == 0) {
            return true;
        }
        return false;
    }

    /**
     * Both numbers are turned into strings and compared as Version objects. The result is true
     * when Config.API_VERSION compares at or above the message's api_vers.
     */
    private static boolean isRequiredApiVersions(double requiredApi){
        Version currentApiVers = new Version(String.valueOf(Config.API_VERSION));
        Version apiVers = new Version(String.valueOf(requiredApi));
        return currentApiVers.compareTo(apiVers) >= 0;
    }

    /**
     * Check if user's system meets the necessary restrictive criteria.
     * If they are eligible for the restrictive message.
     * @param message -- The message to show
     * @return boolean -- true all eligibility is met. false if any are not met.
     */
    public static boolean eligibleForMessage(SystemActionDTO.Action.SystemActionMessageDTO message) {


        // Each check is logged on its own before they are combined, so the log shows which check
        // rejected a message.
        boolean isRequiredApiVersions = isRequiredApiVersions(message.apiVers);
        Logger.i(TAG, "eligibleForMessage() does this user meet the system required api: "+isRequiredApiVersions);

        boolean isTargetAppVersion = isTargetVer(CalleRelApplication.appVersionCode,
                message.appVersMin,
                message.appVersMax);
        Logger.i(TAG, "eligibleForMessage() is the message targetting this app version "+ CalleRelApplication.appVersionCode + " "+isTargetAppVersion);

        boolean isTargetOSVersion = isTargetVer(Build.VERSION.SDK_INT,
                message.osMin,
                message.osMax);
        Logger.i(TAG, "eligibleForMessage() is the message targetting this OS version "+ Build.VERSION.SDK_INT + " "+isTargetOSVersion);

        boolean isEligible = false;
        // The message must pass all three checks.
        if (isRequiredApiVersions && isTargetAppVersion && isTargetOSVersion){
            isEligible = true;
        }

        Logger.i(TAG, "eligibleForMessage() isEligible "+isEligible);
        return isEligible;
    }

    /**
     * Used for inform messages only. Returns true when the message has displays left and at least
     * repeat_freq hours have passed since it was last shown, using the values written by
     * updateSavedInfo.
     */
    private static boolean eligibleForMessageRepeat(SystemActionDTO.Action.SystemActionMessageDTO message) {
        String DISPLAY_COUNT = "displayCount".concat("_"+message.identifier);
        String LAST_DISPLAYED_DATE = "lastDisplayDate".concat("_"+message.identifier);

        //Objects
        SharedPref spref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());
        long currentTimestamp = new Date().getTime();
        long lastShownTimestamp = spref.getLongPref(LAST_DISPLAYED_DATE, 0L);
        // A message never shown reads count 0 and last-shown time 0, so its elapsed time is the
        // whole current epoch time and only the display maximum can block it.
        int displayCount = spref.getIntPref(DISPLAY_COUNT, 0);

        //Verify only try to show the message again if it hasn't met it's MAX display'
        boolean canShowAgain = (message.displayMax > 0 && displayCount < message.displayMax)
                ? true : false;

        //Verify the repeat frequency (in hours) has elapsed
        long differenceInMilliseconds = (currentTimestamp-lastShownTimestamp);
        // repeat_freq is in hours. With 24, a display 23 hours ago gives 82,800,000 ms, which is
        // below 86,400,000, so the message waits. A repeat_freq of 0 or less passes at once. The
        // 1000L keeps the product in long arithmetic. A display_max of 0 or less, checked above,
        // blocks the message every time.
        boolean repeatFreqElapsed = (differenceInMilliseconds >= (3600*1000L) * message.repeatFreq)
                ? true : false;

        boolean isEligible = (canShowAgain && repeatFreqElapsed) ? true : false;
        Logger.i(TAG, String.format("Message ID: %s with a repeat frequency of %d was last shown %d minutes ago. " +
                        "Eligible for repeat: %s.", message.identifier, message.repeatFreq,
                TimeUnit.MILLISECONDS.toMinutes(differenceInMilliseconds), isEligible));
        return isEligible;
    }

    /**
     * Sends an action event named "system message android:<type>:<id>" when a message is chosen
     * for display; the type is restrictive or informative.
     */
    private static void trackMessage(String type, String id) {
        Event event = new Event(
                "mobile app event", AnalyticsController.AnalyticsType.ADOBE, Event.EventType.ACTION);
        event.addContextData("mobileappeventname", "system message android:"+type+":"+id);
        AnalyticsController.trackEvent(event);
    }

    /**
     * Sends a link-click action event with the given link name; the popup's ok and dismiss
     * handlers use it.
     */
    private static void trackEvent(String linkName) {
        Event event = new Event(
                "link click", AnalyticsController.AnalyticsType.ADOBE, Event.EventType.ACTION);
        event.addContextData("linkname", linkName);
        AnalyticsController.trackEvent(event);
    }

    /**
     * Reads a bundled test JSON asset and logs the eligibility of each restrict entry for this
     * device. It shows nothing and leaves the stored counters untouched.
     */
    public static void testSystemAction() {
        String json = Utils.getStringFromAsset("json/system_action_test.json");
        Gson gson = new Gson();
        SystemActionDTO systemActionDTO = gson.fromJson(json, SystemActionDTO.class);
        List<SystemActionDTO.Action.SystemActionMessageDTO> restrictMessages =
                systemActionDTO.action.messages.get(SystemActionDTO.RESTRICT_KEY);

        for (final SystemActionDTO.Action.SystemActionMessageDTO message : restrictMessages) {
            Logger.i(TAG, "-----------------------------------------------------------");
            Logger.i(TAG, "Message: "+message.identifier+" eligible for message "+ eligibleForMessage(message));
            Logger.i(TAG, "-----------------------------------------------------------");
        }
    }
}
