package com.torvono.earlylearningacademy.controller;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericResponseDTO;
import com.torvono.earlylearningacademy.listeners.ErrorListener;
import com.torvono.earlylearningacademy.listeners.ResponseListener;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.login.EndpointsDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.systemAction.SystemActionDTO;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIController
 */
public class APIController {

	/**
	 * getName gives the fully qualified class name, unlike APIInitHelper's simple-name tag.
	 */
	private static final String TAG = APIController.class.getName();

	// AUTHENTICATION ERRORS
	private static long ERROR_AUTHENTICATION = 100000;
	/**
	 * The leading zeros make 000, 001 and 002 octal literals, equal to decimal 0, 1 and 2. The
	 * codes are therefore 100000, 100001, 100002, 100200, 100201 and 100304. An offset such as 008
	 * would not compile.
	 */
	public static long ERROR_INVALID_CREDENTIALS = ERROR_AUTHENTICATION + 000;
	public static long ERROR_INVALID_TOKEN = ERROR_AUTHENTICATION + 001;
	public static long ERROR_UNIQUE_ID = ERROR_AUTHENTICATION + 002;
	public static long ERROR_ACTION_INVALID = ERROR_AUTHENTICATION + 200;
	public static long ERROR_INVALID_TOKEN_WIFI = ERROR_AUTHENTICATION + 201;
	public static long ERROR_UNSUPPORTED_ACCOUNT = ERROR_AUTHENTICATION + 304;

    // Navigation data keys
    public static String GOTO_KEY_MAPS = "GOTO_KEY_MAPS";
    public static String POPUP_KEY_MAPS = "POPUP_KEY_MAPS";

	// Define IO controller
	private final SharedPref prefs;

	// API Domains and Endpoints
	private EndpointsDTO.Domains domains;
	private EndpointsDTO.Endpoints endpoints;
    private CookieDTO trackerCookie;

    // Map location data
    private Map<String, Object> locationMap;
    // Map popup messages
    private Map<String, Object> popupMap;

	// Queue and Associated Controls
	private boolean waitingForResponse = false;
	private final List<Map.Entry<APIRequest, Map<String, String>>> requestQueue = new ArrayList<>();

	//System action messages.
	private List<SystemActionDTO.Action.SystemActionMessageDTO> systemActionMessages;

	// Token
	private String currentToken;


	/**
	 * The holder class is initialized on the first call only, and JVM class initialization makes
	 * that creation happen once across threads.
	 */
	public static APIController getInstance() {
		return SingletonHelper.instance;
	}

	private static class SingletonHelper {
		private static final APIController instance = new APIController();
	}


	/**
	 * currentToken is still null here, so the stored lastToken is always loaded.
	 */
	private APIController() {
		prefs = new SharedPref(CalleRelApplication.getInstance().getApplicationContext());

		if (!isTokenSet()) {
			currentToken = prefs.getStringPref("lastToken", "");
		}
	}

	/**
	 * These URL builders return an empty string until setAPI has stored domains. They join the two
	 * strings as given and add no separator.
	 */
	public String getSiteHost(String url) {
		if (domains != null) return domains.siteURL + url;
		return "";
	}

	public String getCDN(String url) {
		if (domains != null) return domains.cdnURL + url;
		return "";
	}

	public String getRealCDN(String url) {
		if (domains != null) return domains.realCdnURL + url;
		return "";
	}

	public String getCDNContent(String url) {
		if (domains != null) return domains.cdnContentURL + url;
		return "";
	}

	public String getAPIHost(String url) {
		if (domains != null) return domains.apiURL + url;
		return "";
	}

    public String getMemberHost(String url) {
        if (domains != null) return domains.memberURL + url;
        return "";
    }

	public EndpointsDTO.Endpoints getEndpoints() {
		return endpoints;
	}

    public CookieDTO getTrackerCookie() {
        return trackerCookie;
    }

    /**
     * Reads and sets the tracker cookie from shared prefs. If the cookie does not exist or exists,
     * but is expired, this method will store the cookie in the endpoints response.
     *
     * @param endpointsDTO - Endpoint response data
     */
    private void setTrackerCookie(EndpointsDTO endpointsDTO) {
        // A stored cookie that has not expired wins over the one in the endpoints response and
        // replaces it in endpointsDTO. The response cookie is persisted only when nothing is
        // stored or the stored one has expired.
        Gson gson = new Gson();
        boolean refreshStoredCookie = false;
        // Get the cookie from prefs
        String storedTrackerCookie = prefs.getStringPref("trackerCookie", "");
        if (Utils.isEmpty(storedTrackerCookie)) {
            refreshStoredCookie = true;
        }
        else {
            // Create a cookie DTO out of it
            CookieDTO storedCookieDTO = gson.fromJson(storedTrackerCookie, CookieDTO.class);
            // Check if we should use the stored cookie (if it is expired, use the new cookie)
            if (Utils.hasCookieExpired(storedCookieDTO)) {
                refreshStoredCookie = true;
            }
            else {
                // Use the stored cookie rather than the one returned from endpoints
                endpointsDTO.trackerCookie = storedCookieDTO;
            }
        }

        // See if we should refresh the stored cookie
        if (refreshStoredCookie) {
            storedTrackerCookie = gson.toJson(endpointsDTO.trackerCookie);
            prefs.setPref("trackerCookie", storedTrackerCookie);
        }

        // Keep the cookie in this controller
        trackerCookie = endpointsDTO.trackerCookie;
    }

	public List<SystemActionDTO.Action.SystemActionMessageDTO> getSystemActionMessages() {
		// Never returns null, so callers can iterate without a check.
		return this.systemActionMessages == null ? Collections.<SystemActionDTO.Action.SystemActionMessageDTO>emptyList() : this.systemActionMessages;
	}

	public void makeRequest(APIRequest request) {
		this.makeRequest(request, null);
	}

	/**
	 * Queues an API request.
	 * <p/>
	 * A request can be added to the queue while a request is in progress.
	 * When the current request completes, it will automatically initiate
	 * the execution of the next request.
	 *
	 * @param request - The API request object
	 */
	public void makeRequest(APIRequest request, Map<String, String> addlParams) {

		// Only one request is in flight at a time. Later ones wait in FIFO order and are started
		// from the response callbacks. Each request is queued with its addlParams.
		if (this.waitingForResponse) {
			this.requestQueue.add(new AbstractMap.SimpleEntry<>(request, addlParams));
			Logger.d(TAG, "APIController.makeRequest(): Request already in process... request number: " + this.requestQueue.size());
			return;
		}

		// Get the volley queue
		RequestQueue volleyQueue = VolleySingleton.getInstance().getRequestQueue();
		final String requestUrl = request.getUrl();
		// Auth parameters are built when the request is actually sent. A queued request therefore
		// picks up a token stored by the response before it.
		final Map<String, String> params = new HashMap<> ();

		// Define content auth and tokens
		contentAuth(params);

		// Add any arguments to the API request
		if (request.getArguments() != null) {
			params.put("arguments", request.getArguments());
		}


		// Define the platform
		params.put("platform", CalleRelApplication.platformName);
		params.put("platform_version", CalleRelApplication.appVersion);

		// Add any additional parameters
		if (addlParams != null)
			params.putAll(addlParams);

		// Debug the parameters
		Logger.d(TAG, "------------ API Request ------------");
		Logger.d(TAG, "request: " + requestUrl);
		Logger.d(TAG, "args: " + request.getArguments());
		// Only the key names are logged, so token and content hash values are left out of the log.
		Logger.d(TAG, "params: " + params.keySet());
		Logger.d(TAG, "attachments: " + request.getAttachments());
		Logger.d(TAG, "token set: " + isTokenSet());

		// Define a response listener
		final Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Logger.d(TAG, "------------ API Response ------------");
					Logger.d(TAG, "Response: " + response);

					Gson gson = new Gson();
					// The response is parsed twice. JSONObject gives the raw payload and layout
					// text, and Gson gives the typed fields. Text that is not a JSON object lands
					// in the catch below.
					JSONObject json = new JSONObject(response);
					final GenericResponseDTO responseDTO = gson.fromJson(response, GenericResponseDTO.class);

					// Set any auth
					setApiAuth(responseDTO);

					// Define the response type
					if (responseDTO.success) {
						// Trigger the success event
						Logger.d(TAG, "SUCCESS");
                        String layoutJson = null;
                        if (json.opt("layout") != null) {
                            layoutJson = json.opt("layout").toString();
                        }
						// JSONObject.get throws JSONException when a key is absent, so a success
						// response without payload is routed to onError by the catch below.
						// Without layout, the listener gets null.
						request.getListener().onSuccess(json.get("payload").toString(), layoutJson);
					}
					else {
						// Report the failure
						GenericFailureDTO failureDTO = responseDTO.payload.failure;
						Logger.d(TAG, "FAILURE code:" + failureDTO.code);
						Logger.d(TAG, "FAILURE message:" + failureDTO.message);

						// An invalid token, or an invalid action without a token, ends the session
						if (failureDTO.code == ERROR_INVALID_TOKEN || (failureDTO.code == ERROR_ACTION_INVALID && !isTokenSet())) {
							endAPISession();
                            CalleRelApplication.handleException(response, true);
						}
                        else if (failureDTO.code == ERROR_INVALID_TOKEN_WIFI) {
                            SessionController.getInstance().logout(null);
                            NavigationHelper.launchNonMember(CalleRelApplication.getInstance().getApplicationContext());
                        }
						else {
							request.getListener().onFailure(failureDTO);
						}
					}

				}
				catch (JsonSyntaxException | JSONException jsonE){
                    Logger.d(TAG, "JSON Error: " + jsonE.toString());
                    request.getListener().onError(jsonE);
                }
				finally {
					// The flag must be cleared before the dequeued call, also when a callback
					// throws. Otherwise makeRequest would put the request back into the list and
					// nothing would be sent.
					waitingForResponse = false;
					if (!requestQueue.isEmpty()) {
						Map.Entry<APIRequest, Map<String, String>> next = requestQueue.remove(0);
						makeRequest(next.getKey(), next.getValue());
					}
				}
			}
		};

		// Define an error listener
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d(TAG, "------------ Network Error ------------");
				Logger.d(TAG, "Error response: " + error.toString());

				// Let's fire the error event and advance in the queue.
				waitingForResponse = false;
				if (!requestQueue.isEmpty()) {
					Map.Entry<APIRequest, Map<String, String>> next = requestQueue.remove(0);
					makeRequest(next.getKey(), next.getValue());
				}

				request.getListener().onError(error);
				// Only timeouts are reported to analytics, together with the request URL.
				if (error instanceof TimeoutError) {
					Event analyticsEvent = new Event("@error", AnalyticsController.AnalyticsType.LEGACY, Event.EventType.STATE);
					analyticsEvent.addContextData("apiUrl", requestUrl);
					analyticsEvent.addContextData("apiError", error.toString());
					AnalyticsController.trackEvent(analyticsEvent);
				}

			}
		};

        // Build the request
        PostRequest postRequest;
        // With attachments, params go into the multipart body. Otherwise getParams supplies them
        // as the POST form fields.
        if (request.hasAttachment()) {
            postRequest= new MultipartRequest(requestUrl, responseListener, errorListener, request.isRetryEnabled(), request.getAttachments(), params);
        }
        else {
            postRequest = new PostRequest(requestUrl, responseListener, errorListener, request.isRetryEnabled()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
        }

        // The flag is cleared only in the two Volley callbacks above.
        waitingForResponse = true;
        volleyQueue.add(postRequest);
	}

	/**
     * Process generic apiResponseDTO
     *
	 * @param responseDTO - Endpoints response data
	 */
	private void setApiAuth(GenericResponseDTO responseDTO) {
		// Check to see if token is returned
		if (!Utils.isEmpty(responseDTO.token) || (responseDTO.payload != null && !Utils.isEmpty(responseDTO.payload.token))) {
			// A top-level token takes precedence over payload.token. When neither is present, the
			// stored token is left unchanged.
			String token;
			 if (!Utils.isEmpty(responseDTO.token)) {
				 token = responseDTO.token;
			 }
			 else {
				 token = responseDTO.payload.token;
			 }
			 // Check to see if token is empty
			if (!Utils.isEmpty(token)) {
				prefs.setPref("lastToken", token);
				currentToken = token;
			}
		}

		// Process contentHash
		if (responseDTO.payload != null && !Utils.isEmpty(responseDTO.payload.contentHash)) {
			// contentAuth later reads this stored secret to sign each request.
			String contentHash = responseDTO.payload.contentHash;
			if (!Utils.isEmpty(contentHash)) {
				prefs.setPref("contentHash", contentHash);
				Logger.d(TAG, "CONTENT_HASH - add to prefs");
			}
		}
	}

	/**
	 * After this call, requests carry no token and no content_token or content_hash.
	 */
	public void endAPISession() {
		Logger.d(TAG, "endAPISession");
		// Invalidate login credentials
		prefs.setPref("lastToken", "");
		prefs.setPref("contentHash", "");
		currentToken = null;
	}

	/**
	 * lastToken is reloaded from prefs, replacing any in-memory token. analyticsInfo is optional.
	 */
	public void setAPI(EndpointsDTO info) {
		domains = info.domains;
		endpoints = info.endpoints;
		currentToken = prefs.getStringPref("lastToken", "");
		setTrackerTimestampDelta(info.serverTimestamp);
        setTrackerCookie(info);
		if (info.analyticsInfo != null) setAnalyticsTimeZoneOffset(info.analyticsInfo.analyticsTimeZoneOffset);
	}

	/**
	 * Sets the server's time stamp delta in the shared preferences.
	 *
	 * @param serverTimestamp - Server timestamp in seconds
	 */
	private void setTrackerTimestampDelta(String serverTimestamp) {
		if (!Utils.isEmpty(serverTimestamp)) {
			// Calculate the server time stamp delta
			long serverTime;
			try{
				serverTime = Long.parseLong(serverTimestamp);

				// Validate server
				if (serverTime == 0) {
					return;
				}
			}
			catch (NumberFormatException nfe) {
				return;
			}
			// The server time is in seconds and the device time in milliseconds. Example: server
			// 1000 s and device 999000 ms give a delta of +1000 ms. A zero or unparseable
			// timestamp keeps the previously stored delta.
			long calculatedTimestampDelta = (serverTime * 1000) - System.currentTimeMillis();

			// Set the delta in the shared preferences
			prefs.setPref("trackerTimestampDelta", calculatedTimestampDelta);
		}

	}


	/**
	 * Stores the analytics time zone offset
	 *
	 * @param analyticsTimeZoneOffset - Time zone offset
	 */
	private void setAnalyticsTimeZoneOffset(String analyticsTimeZoneOffset) {
		if (!Utils.isEmpty(analyticsTimeZoneOffset)) {
			// Calculate the offset value
			long analyticsTimeZoneOffsetValue;
			try {
				// An unparseable offset leaves the previously stored value unchanged.
				analyticsTimeZoneOffsetValue = Long.parseLong(analyticsTimeZoneOffset);
			}
			catch (NumberFormatException nfe) {
				return;
			}

			// Set the offset in the shared preferences
			prefs.setPref("analyticsTimeZoneOffset", analyticsTimeZoneOffsetValue);
		}
	}


	public void setSystemAction(List<SystemActionDTO.Action.SystemActionMessageDTO> messages) {
		this.systemActionMessages = messages;
	}

	public Boolean isTokenSet() {
		return !Utils.isEmpty(currentToken);
	}

	public Boolean isAPIset() {
		return domains != null && endpoints != null;
	}

	public void setLocationMap(Map<String, Object> locationDataMap) {
		locationMap = locationDataMap;
	}
	/**
	 * setLocationMap must have been called first, or this throws NullPointerException. An unknown
	 * key returns null, and a value that is not a String throws ClassCastException.
	 */
	public String getLocation(String key) {
		return (String) locationMap.get(key);
	}

	public void setPopupMap(Map<String, Object> popupDataMap) {
		popupMap = popupDataMap;
	}
	/**
	 * Same rules as getLocation, with setPopupMap.
	 */
	public String getPopupMessage(String key) {
		return (String) popupMap.get(key);
	}

	/**
	 * Define parameters for current auth state
	 *
	 * @param params - Map parameters
	 */
	private void contentAuth(Map<String, String> params) {
		try {
			if (isTokenSet()) {
				params.put("token", currentToken);
			}

			// Content token and hash
			String contentHashSecret = prefs.getStringPref("contentHash", "");

			// Only add if we have a contentHashSecret
			if (!Utils.isEmpty(contentHashSecret)) {
				// A fresh 30-character token is used per request, and only the token and the hash
				// are sent, never the secret. The SHA-512 digest is 64 bytes, so content_hash is
				// 128 lowercase hex characters.
				String contentToken = Utils.randomStringWithAllowedChars(30);
				String contentHash = String.valueOf(Hex.encodeHex(DigestUtils.sha512(contentHashSecret.concat(contentToken))));
				params.put("content_token", contentToken);
				params.put("content_hash", contentHash);
			}
		}
		catch (Exception e) {
			// On failure the request is still sent, without the content fields and possibly
			// without the token.
			Logger.e(TAG, "Unable to generate contentHash.", e);
		}

	}


	/**
	 * Return error resource strings based off error codes
	 *
	 * @param errorCode Long
	 * @return String
	 */
	public static String getErrorResource(long errorCode) {
		if (errorCode == ERROR_INVALID_CREDENTIALS)
			return "login_error";
		else if (errorCode == ERROR_UNSUPPORTED_ACCOUNT)
			return "account_not_available_body";
		else if (errorCode == ERROR_UNIQUE_ID)
			return "error";
		// Any other code, including ERROR_INVALID_TOKEN, maps to the generic retry message.
		return "error_try_again";
	}


	/**
	 * Every callback has a default, so subclasses override only what they need.
	 */
	public static abstract class Listener implements ResponseListener, ErrorListener{

		@Override
		public void onSuccess(String response) {
		}

		@Override
		public void onSuccess(String response, String layoutJson) {
			// The two-argument form forwards here, so overriding either one receives successes.
			onSuccess(response);
		}

		@Override
		public void onFailure(GenericFailureDTO failure) {
		}

		@Override
		public void onError(Exception ex) {
			String errorMsg = ex.getMessage();

			if (Utils.isEmpty(errorMsg)) {
				// Some exceptions carry no message, such as a Volley TimeoutError, so the class
				// name is reported instead.
				errorMsg = ex.getClass().getSimpleName();
			}

			CalleRelApplication.handleException(errorMsg, false);
		}
	}

}
