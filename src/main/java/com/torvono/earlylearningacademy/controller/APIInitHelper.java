/*
 * Fetches the API setup from the init URL and, when asked, restores the earlier session.
 * requestEnumerate sends one request through the APIController singleton with the single argument
 * PLATFORM_ANDROID. apiListener handles the reply: it stores the endpoints, the navigation maps
 * and the online mode, then either starts a relogin through SessionController with sessionListener
 * or reports a login error. Results go back to the APIInitListener given to the constructor, and
 * entering the application uses mActivity.
 */
package com.torvono.earlylearningacademy.controller;

import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.login.EndpointsDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.systemAction.SystemActionHelper;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIInitHelper.
 */
public class APIInitHelper {

	public static final String	TAG	= APIInitHelper.class.getSimpleName();

	private APIInitListener mAPIInitListener;
	private GenericActivity mActivity;
	private APIController mAPIController;

	/**
	 * Gets the outcome of the relogin started in apiListener; onNavigateTo enters the application
	 * only when the init listener asks for it.
	 */
	private final SessionController.Listener sessionListener = new SessionController.Listener() {
		@Override
		public void onNavigateTo(String navigateTo) {
			Logger.d(TAG, "--mAPIInitListener - onNavigateTo: "+navigateTo);
			if (mAPIInitListener.isEnterApplication()) {
				NavigationHelper.enterApplication(mActivity);
			}
		}

		@Override
		public void onSuccess(String response) {
			Logger.d(TAG, "--mAPIInitListener - onSuccess: "+response);
			mAPIInitListener.onInitLoginSuccess();
		}
		
		@Override
		public void onFailure(GenericFailureDTO failure) {
			Logger.d(TAG, "--mAPIInitListener - onFailure: "+failure);
			// Only token or action rejections count as login errors; any other failure code gets
			// no callback to the init listener.
			if (failure.code == APIController.ERROR_INVALID_TOKEN || failure.code == APIController.ERROR_ACTION_INVALID) {
				mAPIInitListener.onInitLoginError();
			}
		}
	};

	private final APIController.Listener apiListener = new APIController.Listener() {
		@Override
		public void onSuccess(String response, String layoutResponse) {
			Logger.d(TAG, "--mAPIInitListener - onSuccess: " + response);

			// When a restrictive system message is shown, handling stops here, so the endpoints
			// are not stored and no relogin is tried.
			boolean restrictiveMessageShown = SystemActionHelper.showSystemRestrictiveMessage(mActivity, response);
			if (restrictiveMessageShown) {
				return;
			}

			// Hold the current connection mode used in the session
			Config.CONNECTION_MODE = Config.ONLINE;

			Gson gson = new Gson();
			EndpointsDTO endpointsDTO = gson.fromJson(response, EndpointsDTO.class);
			// setAPI reloads the token saved in prefs, so hasLastToken below reflects a token kept
			// from an earlier session.
			mAPIController.setAPI(endpointsDTO);

            // Populate Navigation data maps
            try {
                // A missing map key makes get throw JSONException, which is only logged; if the
                // GOTO map is missing, the popup map is not set either, but the relogin steps
                // below still run.
                JSONObject layoutObject = new JSONObject(layoutResponse);
                mAPIController.setLocationMap(Utils.JsonToMap((JSONObject) layoutObject.get(APIController.GOTO_KEY_MAPS)));
                mAPIController.setPopupMap(Utils.JsonToMap((JSONObject) layoutObject.get(APIController.POPUP_KEY_MAPS)));
            }
            catch (JSONException e) {
                Logger.e(TAG, "--mAPIInitListener Error getting location and popup up maps: ", e);
            }

			boolean hasLastToken = mAPIController.isTokenSet();
			Logger.d(TAG, "--mAPIInitListener - hasLastToken: " + hasLastToken);
			Logger.d(TAG, "--mAPIInitListener - APIInitListener.tryReLogin(): " + mAPIInitListener.tryReLogin());

			// Relogin needs both the listener's consent and a stored token; without a token the
			// listener gets onInitLoginError instead.
			if (mAPIInitListener.tryReLogin()) {
				if (hasLastToken) {
					Logger.d(TAG, "--mAPIInitListener - tryReLogin: ");
					SessionController.getInstance().relogin(sessionListener);
				}
				else {
					mAPIInitListener.onInitLoginError();
				}
			}
		}
		
		@Override
		public void onFailure(GenericFailureDTO failure) {
			Logger.d(TAG, "--mAPIInitListener - onFailure: " + failure);
			mAPIInitListener.onInitError(failure.message);
		}
		
		@Override
		public void onError(Exception pException) {
			Logger.d(TAG, "--mAPIInitListener - onError: " + pException);
			mAPIInitListener.onInitError(pException.getMessage());
		}
	};
	
	public APIInitHelper(GenericActivity pActivity, APIInitListener pAPIInitListener) {
		this.mActivity = pActivity;
		this.mAPIInitListener = pAPIInitListener;
		this.mAPIController = APIController.getInstance();
	}

	public void requestEnumerate() {
		Logger.d(TAG, "--mAPIInitListener - requestEnumerate");

		// Call the endpoint
		String initUrl = Config.getInstance().getInitUrl();

		// Identify the type
		String[] args = {"PLATFORM_ANDROID"};

		// The arguments become the JSON array ["PLATFORM_ANDROID"]; a relative initUrl is joined
		// to the API host, and getAPIHost gives an empty string while no domains are set.
		APIRequest request = new APIRequest(initUrl, args, apiListener);

		// makeRequest holds this request behind any request already in flight.
		mAPIController.makeRequest(request);
	}
}
