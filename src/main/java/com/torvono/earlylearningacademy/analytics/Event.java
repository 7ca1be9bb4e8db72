package com.torvono.earlylearningacademy.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single analytics event/action on the system; Represents a single record in our analytics persistent storage
 */
public class Event {

	/**
	 * For legacy analytics encapsulates a dotted string with key-value pairs <br/>
	 * For other analytics encapsulates event name as key
	 */
	private String mDescriptor;

	/**
	 * Key-value properties of the event
	 */
	private Map<String, Object> mContextData;

	/**
	 * The learning mode of the learning object for which the event is being logged
	 */
	private AnalyticsController.LearningMode mLearningMode;
	private String mCId;

	private String mMasterAccountType;

	private String mMasterAccountUserId;

	private String mUserId;

	private long mTime;

	/**
	 * Enum containing all the event types supported by this class
	 */
	public enum EventType {
		STATE,
		ACTION,
		UPDATE
	}

	private AnalyticsController.AnalyticsType mAnalyticsType;

	private EventType mEventType;


	/**
	 * Basic Constructor with no arguments
	 */
	public Event() {
		// An empty descriptor fails isValid in both analytics classes, so this event is not
		// processed until a descriptor is set.
		this("");
	}

	/**
	 * Constructor with a minimal initialization
	 *
	 * @param descriptor the descriptor
	 */
	public Event(String descriptor) {
		this(descriptor, AnalyticsController.AnalyticsType.UNKNOWN, EventType.STATE);
	}

	public Event(String descriptor, AnalyticsController.AnalyticsType type, EventType eventType) {
		setDescriptor(descriptor);
		mAnalyticsType = type;
		mEventType = eventType;
		// The context map is never null after construction; setContextData keeps that rule.
		mContextData = new HashMap<>();
		// default learning mode is empty
		setLearningMode(AnalyticsController.LearningMode.EMPTY);
	}

	public Event(Event event) {
		this(event.getDescriptor(), event.getAnalyticsType(), event.getEventType());
		// Replaces the map created by this(...) with a shallow copy. Keys added to the copy do not
		// reach the source event, but the value objects are shared.
		mContextData = new HashMap<>(event.getContextData());
		setLearningMode(event.getLearningMode());
		setCId(event.getCId());
		mMasterAccountType = event.getMasterAccountType();
		mMasterAccountUserId = event.getMasterAccountUserId();
		mUserId = event.getUserId();
		mTime = event.getTime();
	}

	/**
	 * Simple method to get a re-formatted copy for a different analytics type
	 *
	 * @param type the analytics type
	 * @return a new {@link Event} object formatted by copy
	 */
	public Event copyFor(AnalyticsController.AnalyticsType type) {
		// Each analytics type gets its own context map, so data one type adds during configure
		// does not show up in another type's copy.
		Event event = new Event(this);
		event.setAnalyticsType(type);
		return event;
	}

	/**
	 * Gets the analytics type
	 */
	public AnalyticsController.AnalyticsType getAnalyticsType() {
		return mAnalyticsType;
	}

	/**
	 * Method to set the analytics type
	 *
	 * @param type the analytics type identifier
	 */
	public void setAnalyticsType(AnalyticsController.AnalyticsType type) {
		mAnalyticsType = type;
	}

	/**
	 * Gets the event type
	 */
	public EventType getEventType() {
		return mEventType;
	}

	/**
	 * Method to set the event type
	 *
	 * @param type the event type identifier
	 */
	public void setEventType(EventType type) {
		mEventType = type;
	}

	/**
	 * Gets the descriptor.
	 */
	public String getDescriptor() {
		return mDescriptor;
	}

	/**
	 * Set the descriptor.
	 */
	public void setDescriptor(String descriptor) {
		// Null becomes "", so getDescriptor never returns null. Callers call contains and
		// startsWith on it without a null check.
		if (descriptor != null) {
			mDescriptor = descriptor;
		} else {
			mDescriptor = "";
		}
	}

	/**
	 * Add a key-pair value in the context data
	 */
	public void addContextData(String key, String value) {
		mContextData.put(key, value);
	}

	/**
	 * Gets the context data
	 */
	public Map<String, Object>  getContextData() {
		// Returns the live map, so a caller's changes alter this event.
		return mContextData;
	}

	/**
	 * Sets the context data.
	 */
	public void setContextData(Map<String, Object>  data) {
		if (data != null) {
			// Copies the given map so later changes to the caller's map do not reach this event.
			mContextData = new HashMap<> (data);
		} else {
			mContextData = new HashMap<>();
		}
	}

	/**
	 * Gets the context data with value of each pair as <code>String</code>
	 */
	public Map<String, String> getContextDataStr() {
		Map<String, String> contextDataStr = new HashMap<>();
		for (Map.Entry<String, Object> entry : mContextData.entrySet()) {
			// Entries with null values are dropped. For example, {"a": 1, "b": null} gives {"a":
			// "1"}.
			if (entry.getValue() != null) {
				contextDataStr.put(entry.getKey(), entry.getValue().toString());
			}
		}
		return contextDataStr;
	}

	/**
	 * Gets the account type of referenced master account
	 */
	public String getMasterAccountType() {
		return mMasterAccountType;
	}

	/**
	 * Sets the account type for referenced master account
	 */
	public void setMasterAccountType(String masterAccountType) {
		mMasterAccountType = masterAccountType;
	}

	/**
	 * Method to get the user id of the referenced master account
	 */
	public String getMasterAccountUserId() {
		return mMasterAccountUserId;
	}

	/**
	 * Sets the user id of the referenced master account
	 */
	public void setMasterAccountUserId(String userId) {
		mMasterAccountUserId = userId;
	}

	/**
	 * Gets the user id of the referenced user (currently active) under the referenced master account
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * Sets the user id of the referenced user under the referenced master account
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * Gets the learning mode
	 */
	public AnalyticsController.LearningMode getLearningMode() {
		return mLearningMode;
	}

	/**
	 * Method to set the learning mode if available
	 */
	public void setLearningMode(AnalyticsController.LearningMode mode) {
		// Null is accepted here, but configure in LegacyAnalytics calls getText() on the mode, so
		// callers should pass a non-null mode.
		mLearningMode = mode;
	}

	/**
	 * Gets the time
	 */
	public long getTime() {
		return mTime;
	}

	/**
	 * Sets the time in milliseconds
	 */
	public void setTime(long time) {
		// Milliseconds. LegacyAnalytics sends it divided by 1000.
		this.mTime = time;
	}

	/**
	 * Gets the cId
	 */
	public String getCId() {
		return mCId;
	}

	/**
	 *  Sets the cId for the learning object involved in the event
	 */
	public void setCId(String cId) {
		this.mCId = cId;
	}
}
