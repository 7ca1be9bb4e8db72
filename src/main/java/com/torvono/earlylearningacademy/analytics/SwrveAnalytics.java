/*
 * Forwards analytics events to the Swrve SDK, gated by a flag read from app resources. A static
 * initializer loads the enabled flag, app id, API key and sender id once, when the class is first
 * loaded, and static getters expose them. process checks the flag and a non-empty descriptor, lets
 * configure enrich the event, then send routes it by event type. STATE and ACTION events become
 * named events and UPDATE events become user updates, both carrying the context data as strings.
 */
package com.torvono.earlylearningacademy.analytics;

import android.content.res.Resources;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.login.SubscriptionInfoDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.swrve.sdk.SwrveInstance;

/**
 * Swrve analytics implementation<br>
 */
public class SwrveAnalytics extends ABCAnalytics {

	private static final String TAG = SwrveAnalytics.class.getName();

	private static boolean isEnabled;
	private static int sSwrveAppId;
	private static String sSwrveApiKey;
	private static String sSwrveSenderId;

	/* Initialize Globals */
	static {
		initSwrve();
	}

	/**
	 * Runs during class loading, so the application instance must already exist before this class
	 * is first touched.
	 */
	private static void initSwrve() {
		Resources res = CalleRelApplication.getInstance().getResources();
		isEnabled = res.getBoolean(R.bool.swrve_enabled);
		sSwrveAppId = res.getInteger(R.integer.swrve_app_id);
		sSwrveApiKey = res.getString(R.string.swrve_api_key);
		sSwrveSenderId = res.getString(R.string.swrve_sender_id);
	}

	private SwrveAnalytics() {}

	/**
	 * SingletonHelper to hold singleton instance of this class.
	 * Static Initializer only when sInstance is used using SingletonHelper
	 */
	private static class SingletonHelper{
		private static final SwrveAnalytics instance = new SwrveAnalytics();
	}

	/**
	 * Get singleton instance of SwrveAnalytics class
	 *
	 * @return instance, singleton instance to SwrveAnalytics
	 */
	public static SwrveAnalytics getInstance() {
		return SingletonHelper.instance;
	}

	@Override
	public void process(Event event) {
		// When disabled, events are dropped before configure, so their context data is left
		// unchanged.
		if (isEnabled && isValid(event)) {
			configure(event);
			send(event);
		}
	}

	@Override
	protected void configure(Event event) {
		super.configure(event);

		// Only UPDATE events get profile fields, yet isValid still requires a non-empty descriptor
		// even though send never uses it for them.
		if (event.getEventType() == Event.EventType.UPDATE) {
			event.addContextData("userAgent", Config.getUserAgent());
			event.addContextData("master_id", event.getMasterAccountUserId());

			if (SessionController.isSessionValid()) {
				event.addContextData("account_type", SessionController.getInstance().getMasterAccountType());
				SubscriptionInfoDTO subscrInfoDTO = SessionController.getInstance().getSubscriptionInfoDTO();
				if (subscrInfoDTO != null) {
					event.addContextData("subscription_type", subscrInfoDTO.subscriptionType);
					event.addContextData("product_id", subscrInfoDTO.productId);
					event.addContextData("is_subscribed", String.valueOf(subscrInfoDTO.isSubscribed));
					event.addContextData("assessment_center", String.valueOf(subscrInfoDTO.assessmentCenterAccess));

					long timestamp = subscrInfoDTO.subscriptionDate;
					// Zero or negative dates skip the stored offset and are formatted unchanged; a
					// date of 1000 with an offset of 500 is formatted from 1500.
					if (timestamp > 0) {
						SharedPref sharedPref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), "com.torvono.earlylearningacademy.preferences");
						timestamp += sharedPref.getLongPref("analyticsTimeZoneOffset", 0L);
					}
					event.addContextData("subscribedate", Utils.getFormattedDate(timestamp,  "yyyy-MM-dd"));
				}
			}
		}
	}

	@Override
	protected void send(Event event) {

		// getContextDataStr skips null values, so a null master id or subscription field is left
		// out of what is sent.
		if (event.getEventType() == Event.EventType.STATE || event.getEventType() == Event.EventType.ACTION) {
			SwrveInstance.getInstance().event(event.getDescriptor(), event.getContextDataStr());
		} else if (event.getEventType() == Event.EventType.UPDATE) {
			SwrveInstance.getInstance().userUpdate(event.getContextDataStr());
		}
	}

	@Override
	protected boolean isValid(Event event) {
		return (event != null && !Utils.isEmpty(event.getDescriptor()));
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	public static int getAppId() {
		return sSwrveAppId;
	}

	public static String getApiKey() {
		return sSwrveApiKey;
	}

	public static String getSenderId() {
		return sSwrveSenderId;
	}
}
