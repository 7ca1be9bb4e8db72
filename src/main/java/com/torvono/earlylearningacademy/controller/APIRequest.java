/*
 * Holds what APIController.makeRequest needs to send one POST: the resolved URL, the arguments as
 * JSON array text, the listener, file attachments and the retry flag. The constructors join
 * relative URLs to the API host and replace a null listener with a default one. APIController
 * reads the getters to build its params, to choose a multipart request when attachments exist and
 * to call back. Attachments and the retry flag are read when the request is sent, which can be
 * later if it was queued.
 */
package com.torvono.earlylearningacademy.controller;

import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see com.torvono.earlylearningacademy.controller.APIController#makeRequest(APIRequest)
 */
public class APIRequest {

	private final String mUrl;
	private final String mArguments;
	private final APIController.Listener mListener;
	/**
	 * Maps a form field key to a file path; adding the same key again replaces the path.
	 */
	private final Map<String, String> mAttachment = new HashMap<>();

    private boolean mIsRetryEnabled = true;
	
	public APIRequest(String pUrl, JSONArray pArguments) {
		mUrl = getValidUrl(pUrl);
		// The array's toString is stored as is; a null array throws NullPointerException here.
		mArguments = pArguments.toString();
		mListener = getValidListener(null);
	}

    public APIRequest(String pUrl, String[] pArguments, APIController.Listener pListener) {
		mUrl = getValidUrl(pUrl);
        // Null arguments give an empty string, which APIController still sends as "arguments",
        // since it skips only null.
        mArguments = constructArgumentJSON(pArguments);
		mListener	= getValidListener(pListener);
	}

    public APIRequest(String pUrl, String[] pArguments, JSONObject pJSONObject, APIController.Listener pListener) {
		mUrl = getValidUrl(pUrl);
        StringBuilder strBuilder = new StringBuilder(constructArgumentJSON(pArguments));
        // Example: ["a"] gets ",{...}" inserted before the closing bracket, giving ["a",{...}]; []
        // has length 2 and gets no comma, giving [{...}]; null arguments leave the builder empty,
        // and the else branch wraps the object alone.
        if (strBuilder.length() > 0) {
            // An empty array "[]" takes the object without a leading comma
            strBuilder.insert(strBuilder.length() - 1, (strBuilder.length() > 2 ? "," : "") + pJSONObject.toString());
        }
        else {
            strBuilder.append("[").append(pJSONObject.toString()).append("]");
        }

        mArguments = strBuilder.toString();
		mListener	= getValidListener(pListener);
	}

    private String getValidUrl(String pUrl) {
        // URLs without an http or https scheme are taken as paths on the API host.
        if (!URLUtil.isNetworkUrl(pUrl))
            return APIController.getInstance().getAPIHost(pUrl);

        return pUrl;
    }

    private APIController.Listener getValidListener(APIController.Listener pListener) {
        // Callers may pass in null; a default listener is created then.
        if (pListener == null) {
            return new APIController.Listener() {};
        }
        return pListener;
    }

    /**
     * Constructs a JSON array of String arguments
     *
     * @param pArguments - List of string arguments
     * @return String
     */
    private String constructArgumentJSON(String[] pArguments) {
        StringBuilder strBuilder = new StringBuilder();

        if (pArguments != null) {
            // Append the beginning argument array list
            strBuilder.append("[");
            // Append string arguments to the array list
            for (String arg : pArguments) {
                // Each argument is quoted as is, with no escaping; for example {"a","b"} builds
                // ["a","b"].
                strBuilder.append("\"");
                strBuilder.append(arg);
                strBuilder.append("\",");
            }
            // Delete extra comma
            if (pArguments.length > 0) {
                // The trailing comma exists only when at least one argument was added; an empty
                // array builds [].
                strBuilder.deleteCharAt(strBuilder.length()-1);
            }
            // Append the end of the array lsit
            strBuilder.append("]");
            strBuilder.trimToSize();
        }

        return strBuilder.toString();
    }
	
	public String getArguments() {
		return mArguments;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void addAttachment(String pKey, String pPath) {
		mAttachment.put(pKey, pPath);
	}
	
	public void clearAttachments() {
		mAttachment.clear();
	}
	
	public Map<String, String> getAttachments() {
		// Returns a copy, so callers changing the map do not alter the request.
		return new HashMap<>(mAttachment);
	}
	
	public boolean hasAttachment() {
		return !mAttachment.isEmpty();
	}
	
	public APIController.Listener getListener() {
		return mListener;
	}

    public boolean isRetryEnabled() {
        return mIsRetryEnabled;
    }

    public void setRetryEnabled(boolean isRetryEnabled) {
        this.mIsRetryEnabled = isRetryEnabled;
    }
}
