/*
 * Runs the server side of one learning activity at a time. startABCActivity stores the start
 * parameters, can track a start analytics event, and sends a start request through APIController.
 * Its success callback stores the returned activityLogId in mGameId and broadcasts the raw
 * response under ACTION_START_ACTIVITY. endABCActivity and cancelABCActivity later send mGameId to
 * the end or cancel endpoint, so they depend on that reply having arrived. The instance fields
 * params, mGameId and mActivityCompleted link the three calls; sGoTo and the last area are static
 * and shared by every instance.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.ticketMachine.GameTrackerDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebClient;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * ABCActivityController 
 * main frontend class for playing activities through APIController
 */

public class ABCActivityController {
	
	private static final String TAG = ABCActivityController.class.getSimpleName();
	
    /**
     * Both local broadcasts carry the raw server response string under KEY_ACTIVITY_RESULT.
     */
    public static final String ACTION_START_ACTIVITY = "actionStartActivity";
    public static final String ACTION_END_ACTIVITY = "actionEndActivity";
    public static final String KEY_ACTIVITY_RESULT = "keyActivityResult";
    
    
	/**
	 * Set by every start and never reset in this class, so it stays true after an end or cancel.
	 */
	private boolean mActivityInitialized;
	/**
	 * Set when an end request is queued and kept through clearCurrentActivity, so a repeated end
	 * is ignored until the next start.
	 */
	private boolean mActivityCompleted;
	
    private String mCId;
    /**
     * Server activity log id from the start reply; 0 means no id is known, either before that
     * reply or after a clear.
     */
    private long mGameId;
    
    /**
     * Static, so every controller instance shares it; it sets the learning mode of both the start
     * and the complete events.
     */
    private static String sCurrentActivityLastArea;
    /**
     * Static copy of the latest start's goTo; clearCurrentActivity leaves it in place.
     */
    private static String sGoTo;

    /**
     * Parameters of the current start; null before any start and after clearCurrentActivity, which
     * endABCActivity reads as nothing to end.
     */
    private Params params;
    
    /**
     * The start request sends every string field except goTo, which only feeds sGoTo; trackEvent
     * turns on the start and complete analytics events.
     */
    public static class Params {
    	public String cId;
    	public String gameId;
    	public String goTo;
    	public String pathId;
    	public String groupId;
    	public String instance;
    	public String level;
    	public String lastarea;
    	public String lessonId;
    	public boolean trackEvent;
    }
    
    public static String getCurrentActivityLastArea() {
    	return sCurrentActivityLastArea;
    }
    
    public static void setCurrentActivityLastArea(String lastArea) {
    	sCurrentActivityLastArea = lastArea;
    }
    
    public static String getGoTo() {
    	return sGoTo;
    }
    
    public String getCId() {
    	return mCId;
    }
	
	/**
	 * Clearing first and then assigning the new params lets the reply listener compare its
	 * captured params with the field and ignore an id that belongs to an older start. Until the
	 * reply arrives mGameId is 0, so an end sends "0" and a cancel sends nothing.
	 */
	public void startABCActivity(Params params) {
		Logger.d(TAG, "startABCActivity() cId = " + params.cId);
		// Drop any activity still in progress
		clearCurrentActivity();

		this.params = params;
		sGoTo = params.goTo;
		mCId = params.cId;
		// Reset so that endABCActivity can run once for this new activity.
		mActivityCompleted = false;
		mActivityInitialized = true;
		
		if(params.trackEvent) {
			// Create an activity start event
			Event event = new Event("@activityStart", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
			event.addContextData("cid", mCId);
			event.setLearningMode(AnalyticsController.areaToLearningMode(sCurrentActivityLastArea));
			event.addContextData("activity start", "+1");
			event.addContextData("lessonid", params.lessonId);
			
			// And track the event
			AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
		}

		final APIController.Listener apiListener = new APIController.Listener() {
		    @Override
		    public void onSuccess(String response) {
		        Gson gson = new Gson();
		        GameTrackerDTO activityDTO  = gson.fromJson(response, GameTrackerDTO.class);
		        // Kept only while this start is the current one, not after a later start replaced it.
		        if (ABCActivityController.this.params == params) mGameId = activityDTO.activityLogId;
		        Logger.d(TAG, "startABCActivity() onSuccess mGameId = " + mGameId);

		        // Send the callback
	            Intent i = new Intent(ACTION_START_ACTIVITY);
	            i.putExtra(KEY_ACTIVITY_RESULT, response);
	            // Sent whether or not the params check above passed, so a superseded start still
	            // broadcasts its response.
	            LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).sendBroadcast(i);
            }

		    @Override
		    public void onFailure(GenericFailureDTO error) {
		           // On failure mGameId stays 0 and no ACTION_START_ACTIVITY broadcast is sent.
		           Logger.d(TAG, "startABCActivity() onFailure " + error.message);
		    }
		};
		
		// APIRequest receives the values in this order; goTo and trackEvent are not sent.
		String[] args = {params.cId, params.gameId, params.instance, params.level, params.lastarea, params.groupId, params.pathId, params.lessonId};
 	    APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().startActivityURL, args, apiListener);
		APIController.getInstance().makeRequest(request);

	}
		
	
	/**
	 * passedGameID lets the success callback clear only if the id has not changed. For example, a
	 * cancel for id 42 is sent, a new start then sets 57 before the reply, and the reply sees 57
	 * != 42 and keeps the new activity.
	 */
	public void cancelABCActivity() {
		
		final long passedGameID = mGameId;
		
		Logger.d(TAG, "cancelABCActivity() mGameId = " + mGameId);
		
		// With an invalid session the activity is dropped locally at once. That sets mGameId to 0,
		// which also skips the server cancel below.
		if(!SessionController.getInstance().isSessionValid()) clearCurrentActivity();
		
		if (mGameId > 0) {
			
			final APIController.Listener apiListener = new APIController.Listener() {
				@Override
				public void onSuccess(String response) {
					
					Logger.d(TAG, "cancelABCActivity() onSuccess mGameId = " + mGameId + ", passedGameID = " + passedGameID);

					if (mGameId == passedGameID) clearCurrentActivity();
					
				}
				@Override
				public void onFailure(GenericFailureDTO error) {
					// On failure the activity stays current, so a later end still sends this id.
					Logger.d(TAG, "cancelActivity Failure " + error.message);
				}
			};
			
			String[] args = {Long.toString(mGameId)};
			APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().cancelActivityURL, args, apiListener);
			APIController.getInstance().makeRequest(request);
		}
	}
	
	/**
	 * Runs at most once per start: mActivityCompleted blocks repeat calls until startABCActivity
	 * resets it. Without a current activity (none started, or it was cancelled) it does nothing.
	 */
	public void endABCActivity() {
		Logger.d(TAG, "endABCActivity() mGameId = " + mGameId);
		
		// Captured so the success callback can tell whether another activity was started while
		// this end was in flight.
		final long passedGameID = mGameId;
		
		// A non-null params is the test for a current activity. The id is not checked, so "0" is
		// sent if the start reply has not come back yet.
		if (!mActivityCompleted && params != null) {
			if(params.trackEvent) {
				Event event = new Event("@activityComplete", AnalyticsController.AnalyticsType.UNKNOWN, Event.EventType.ACTION);
				
				event.addContextData("cid", mCId);
				event.setLearningMode(AnalyticsController.areaToLearningMode(sCurrentActivityLastArea));
				event.addContextData("activity complete", "+1");
				event.addContextData("lessonid", params.lessonId);
				
				AnalyticsController.trackEvent(event, EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
			}
			final APIController.Listener apiListener = new APIController.Listener() {
				@Override
				public void onSuccess(String response) {
					Logger.d(TAG, "endABCActivity() onSuccess mGameId = " + mGameId);

					// Clear before sending broadcast, unless a new activity has replaced the ended one
					if (mGameId == passedGameID) clearCurrentActivity();
					
			        // Receivers of ACTION_END_ACTIVITY already see getGameId() as 0, or the new activity's.
			        Intent i = new Intent(ACTION_END_ACTIVITY);
			        i.putExtra(KEY_ACTIVITY_RESULT, response);
			        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).sendBroadcast(i);	
					
				}
				@Override
				public void onFailure(GenericFailureDTO error) {
					// Only logged, and mActivityCompleted is already true, so this activity cannot
					// be ended again until a new start.
					Logger.d(TAG, "endActvity Failure " + error.message);
				}
			};
			
			String[] args = {Long.toString(mGameId)}; 
			APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().endActivityURL, args, apiListener);
			APIController.getInstance().makeRequest(request);
			// Set after queueing rather than in the callback, so repeat calls are blocked at once
			// while the request is still in flight.
			mActivityCompleted = true;
		}
	}
	
    /**
     * Posts form fields straight through the Volley queue without APIController. The response is
     * ignored, and with no error listener a failure gets no handling here.
     */
    public static void submitActivityFeedback(final String message, final String cId, final int rating) {
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                Config.getInstance().constructUrl(CalleRelApplication.getInstance().getApplicationContext().getString(R.string.submitActivityFeedback)),
                new Response.Listener<String>() {
                    @Override
                	public void onResponse(String response) {
                    }
                },null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the body, so userid and link are read at
                // send time. This local shadows the outer params field.
                Map<String, String>  params = new HashMap<String, String >();
                params.put("userid", SessionController.getInstance().getCurrentUser().userId);
                params.put("cid", cId);
                params.put("link", WebClient.currentUrl);
                params.put("message", message);
                params.put("site", "Android");
                params.put("rating", String.valueOf(rating));
                return params;
            }
         };
         VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
     }
	
	/**
	 * True after any start, including one that was later ended or cancelled.
	 */
	public boolean isActivityInitialized() {
		return mActivityInitialized;
	}
	
	/**
	 * Stays true after a clear; only startABCActivity sets it back to false.
	 */
	public boolean isActivityCompleted() {
		return mActivityCompleted;
	}
	
	/**
	 * Setting mGameId to 0 makes cancelABCActivity skip the server call, and setting params to
	 * null makes endABCActivity do nothing.
	 */
	private void clearCurrentActivity() {
		Logger.d(TAG, "clearCurrentActivity() mGameId = " + mGameId);
		mGameId = 0;
		params = null;
		// Don't clear activity completed so that we don't resubmit too many
	}
	
	/**
	 * Returns 0 when no server id is known.
	 */
	public long getGameId() {
		return mGameId;
	}
}
