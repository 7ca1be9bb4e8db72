/*
 * Callbacks through which APIInitHelper reports init and relogin results and asks whether to
 * relogin or enter.
 */
package com.torvono.earlylearningacademy.controller;

public interface APIInitListener {
	public void onInitSuccess();
	public void onInitError(String pMessage);

	public void onInitLoginSuccess();
	public void onInitLoginError();
	
	public boolean tryReLogin();
	public boolean isEnterApplication();
}
