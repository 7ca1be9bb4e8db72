package com.torvono.earlylearningacademy.analytics;

import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy analytics implementation<br>
 *
 * Event descriptor is of the format "category::action" <br>
 * In batch mode a limited number of events (10) are batched up in a SQLite db and then send to our servers<br>
 * Otherwise every event is logged to our servers as soon as it's invoked<br>
 *
 * Developer notes:
 * "tracker timestamp delta" :
 * 	The timestamp difference in "milliseconds" between the server timestamp and the local device time<br>
 * 	This delta value is added to the event timestamp just before it is stored
 */
class LegacyAnalytics extends ABCAnalytics implements AnalyticsController.StorableAnalytics {

	private static final String TAG = LegacyAnalytics.class.getName();

	private final AnalyticsDbHelper mDbHelper;

	private LegacyAnalytics() {
		mDbHelper = new AnalyticsDbHelper(CalleRelApplication.getInstance().getApplicationContext());
	}

	/**
	 * SingletonHelper to hold singleton instance of this class.
	 * Static Initializer only when sInstance is used using SingletonHelper
	 */
	private static class SingletonHelper {
		private static final LegacyAnalytics instance = new LegacyAnalytics();
	}

	/**
	 * Get singleton instance of LegacyAnalytics class
	 *
	 * @return instance, singleton instance to LegacyAnalytics
	 */
	public static LegacyAnalytics getInstance() {
		return SingletonHelper.instance;
	}

	@Override
	public void process(Event event) {
		if (isValid(event)) {
			configure(event);
			if (isBatchMode()) {
				// In batch mode the event is stored first and sent only once the stored count
				// reaches the limit of 10.
				store(event);
				if (isBatchReady()) {
					sendStored();
				}
			} else {
				send(event);
			}
		}
	}

	@Override
	protected void configure(Event event) {
		super.configure(event);
		// Learning mode goes into the context data only when its text is non-empty.
		if (!Utils.isEmpty(event.getLearningMode().getText())) {
			event.addContextData("learning mode", event.getLearningMode().getText());
		}
	}

	@Override
	protected void send(Event event) {
		List<Event> events = new ArrayList<>();
		events.add(event);
		send(events);
	}

	@Override
	protected void send(List<Event> events) {
		// Nothing is sent while the API is not set. In non-batch mode the event is then lost.
		if (!APIController.getInstance().isAPIset() || events == null || events.isEmpty()) {
			return;
		}

		APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().logEventUrl, getJsonArray(events));
		APIController.getInstance().makeRequest(request);
	}

	protected boolean isValid(Event event) {
		return (event != null && !Utils.isEmpty(event.getDescriptor()));
	}


	@Override
	public boolean isBatchMode() {
		return AnalyticsController.LEGACY_BATCH_MODE;
	}

	@Override
	public void store(Event event) {
		SharedPref sharedPref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), "com.torvono.earlylearningacademy.preferences");
		// Stored time is device time plus the server delta. For example, a device time of
		// 1,000,000 ms and a delta of -500 gives 999,500.
		event.setTime(System.currentTimeMillis() + sharedPref.getLongPref("trackerTimestampDelta", 0L));
		mDbHelper.addEvent(event);
	}

	@Override
	public List<Event> load() {
		return mDbHelper.getEvents();
	}

	@Override
	public int getStorageLimit() {
		return 10;
	}

	@Override
	public int getStoredCount() {
		return mDbHelper.getEventCount();
	}

	@Override
	public void sendStored() {
		// Stored events stay in the database until the API is set and the network is connected.
		if (APIController.getInstance().isAPIset() && NetworkStatusBroadcastReceiver.isNetworkConnected()) {
			List<Event> events = load();
			if (!events.isEmpty()) {
				send(events);
				// Every row is deleted once the request has been made; the outcome of the request
				// is not checked here.
				mDbHelper.deleteEvents();
			}
		}
	}

	public boolean isBatchReady() {
		// For example, 10 unsent rows against a limit of 10 makes the batch ready.
		return (getStoredCount() >= getStorageLimit());
	}

	/* Just a convenience method to get json object from an event */
	private static JSONObject getJsonObject(Event event) {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("master_account_member_id", event.getMasterAccountUserId());
			jObj.put("member_id", event.getUserId());
			jObj.put("track_cookie", APIController.getInstance().getTrackerCookie().value);
			// Converts milliseconds to fractional seconds, so 1500 ms becomes 1.5.
			jObj.put("time", event.getTime()/1000.0);
			jObj.put("url", getDescriptor(event));
			jObj.put("kvp", new JSONObject(event.getContextData()));
			jObj.put("user_agent", Config.getUserAgent());
		} catch (JSONException ignore) {
			// A null result makes getJsonArray skip this event.
			jObj = null;
		}
		return jObj;
	}

	//used to get the right descriptor for event
	private static String getDescriptor(Event event) {
		// A descriptor without "::" that does not start with "@" gets an "@" prefix. "foo" becomes
		// "@foo", while "cat::act" and "@foo" stay as they are.
		return (!event.getDescriptor().contains("::") && !event.getDescriptor().startsWith("@")
				? "@" + event.getDescriptor()
				: event.getDescriptor());
	}

	/* Just a convenience method to get json array from list of events */
	private static JSONArray getJsonArray(List<Event> events) {
		JSONArray jArray = new JSONArray();
		//put the events in an array
		for (Event event : events) {
			JSONObject jObj = getJsonObject(event);
			if (jObj != null) {
				jArray.put(jObj);
			}
		}
		//then wrap that in another array
		JSONArray jArrayWrapper = new JSONArray();
		// The payload is an array holding one array of events, as in [[{...},{...}]].
		jArrayWrapper.put(jArray);
		return jArrayWrapper;
	}
}
