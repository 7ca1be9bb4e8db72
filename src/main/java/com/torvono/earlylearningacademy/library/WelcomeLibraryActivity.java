package com.torvono.earlylearningacademy.library;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIInitHelper;
import com.torvono.earlylearningacademy.controller.APIInitListener;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Displays the AoL Library Welcome Page,
 * customizable by changing the string URL
 *
 */
public class WelcomeLibraryActivity extends GenericShellActivity implements APIInitListener,
		CalleRelApplication.BackgroundListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//create and place our webfragment
		WebFragment wf = WebFragment.builder()
				.initUrl(getString(R.string.library_welcome))
				.build();
		// The page URL comes from the library_welcome string resource, so the welcome page can be
		// changed without code changes.
		fragReplaceContentFragment(wf);
		//listen for the app going to the foreground/background
		CalleRelApplication.get().addBackgroundListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with addBackgroundListener in onCreate. Without it, the application would
		// keep calling a destroyed activity.
		CalleRelApplication.get().removeBackgroundListener(this);
	}
	
	/**
	 * instead of setting up standard navigation, 
	 * setup our greyed out/locked navigation
	 */
	@Override
	protected void setDefaultNavigation() {
		// Empty item arrays give a navigation bar with no usable entries, which is the locked
		// library menu.
		navigation = new ABCNavigation(this, new String[]{ }, new String[]{});
        menuContainer.addView(navigation);
        // Get the width that we need to hide
        menuContainer.measure(0, 0);
        setLeftMargin(menuContainer.getMeasuredWidth());
	}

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
		hideLoadingScreen();
	}

	@Override
	public void onInitLoginSuccess() {
		hideLoadingScreen();
	}

	@Override
	public void onInitSuccess() {
		// nothing to do on initialization success
	}

	@Override
	public void onInitError(String errorCode) {
		hideLoadingScreen();
	}

	@Override
	public void onBecameForeground() {
		// The loading screen is hidden again by onInitLoginError, onInitLoginSuccess or
		// onInitError. onInitSuccess leaves it showing.
		showLoadingScreen();
		//fire our login ping
		APIInitHelper apiInitHelper = new APIInitHelper(this, this);
		apiInitHelper.requestEnumerate();
	}

	@Override
	public void onBecameBackground() {
		//do nothing for now, as the user has navigated away from the app
	}
}
