package com.torvono.earlylearningacademy.controller;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A form POST whose fields come from getParams (subclasses override it). The response body is
 * delivered to the listener as a String. Responses are never cached.
 */
public class PostRequest extends Request<String> {

	private final Response.Listener<String> mListener;

	/**
	 * @param retryEnabled - false sends the request once; true uses Volley's default retry policy.
	 */
	public PostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, boolean retryEnabled) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		setShouldCache(false);
		if (!retryEnabled) {
			setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// The API answers JSON, so a response without a charset is read as UTF-8.
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
