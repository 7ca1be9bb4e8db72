package com.torvono.earlylearningacademy.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;

/**
 * Login main page implemented in fragments.
 *
 */
public class LoginActivity extends GenericActivity implements APIInitListener, CalleRelApplication.BackgroundListener {

    private FrameLayout mLoginFragmentContainer;
	
	public  final static String EXTRA_KEY_MESSAGE = "message";
	private String mMessage;
	private APIInitHelper mAPIInitHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enumeration is requested before the orientation check, so it runs even when
        // stopActivityLoading ends up true.
        mAPIInitHelper = new APIInitHelper(this, this);
        mAPIInitHelper.requestEnumerate();
      //just set our parent preferred orientation
        stopActivityLoading |= setPreferredOrientation();
        if (!stopActivityLoading) {
            setContentView(R.layout.login_activity);
            mLoginFragmentContainer = (FrameLayout) findViewById(R.id.loginFragmentContainer);

            // This pairs with removeBackgroundListener in onDestroy.
            CalleRelApplication.get().addBackgroundListener(this);

            // Set Content
            setContent();
        }
    }

    @Override
    public boolean isSessionRequired() {
        // A session is only required until the API has been set.
        return !APIController.getInstance().isAPIset();
    }


    @Override
    public void onNewIntent(Intent intent) {
       super.onNewIntent(intent);

        // setIntent makes getExtras read the new intent's message instead of the one that first
        // started the activity.
        setIntent(intent);
       setContent();
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	CalleRelApplication.get().removeBackgroundListener(this);
    }

	private void setContent() {
		getExtras();
		
		// Each call builds a new LoginFragment, which replaces any earlier one in the container.
		LoginFragment loginFragment = LoginFragment.newInstance(mMessage);
      
        //add or replace with a new view

        getSupportFragmentManager()
        .beginTransaction()
        .replace(mLoginFragmentContainer.getId(), loginFragment)
        .commit();
	}

	private void getExtras() {
		// Without extras, the message is the empty string. If extras exist but have no "message"
		// key, getString returns null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            mMessage = extras.getString(EXTRA_KEY_MESSAGE);
		}else {
			mMessage = "";
		}
	}

    /*
        Below overridden methods are for APIInitHelper, which prepares the backend
        access before performing actions such as logging in the user
     */
    @Override
    public boolean tryReLogin() {
        return true;
    }

    @Override
    public boolean isEnterApplication() {
        return true;
    }

    @Override
    public void onInitLoginError() {
        //empty, we don't need to do anything here
    }

    @Override
    public void onInitLoginSuccess() {
        //empty, we don't need to do anything here
    }

    @Override
    public void onInitSuccess() {
        //empty, we don't need to do anything here
    }

    @Override
    public void onInitError(String message) {
        //empty, we don't need to do anything here
    }

    /**
     * Method called when the session goes into the foreground
     * When the session goes into the foreground, request the API enumeration again.
     */
    @Override
    public void onBecameForeground() {
        // The helper created in onCreate is reused to enumerate the API again after the app
        // returns to the foreground.
        mAPIInitHelper.requestEnumerate();
    }

    /**
     * Method called when the session goes in the background
     *
     */
    @Override
    public void onBecameBackground() {
        //do nothing for now, as the user has navigated away from the app
    }
}
