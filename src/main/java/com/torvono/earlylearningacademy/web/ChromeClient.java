/*
 * Reacts to a WebView's events: once load progress passes 85 it hides the host GenericActivity's
 * loading screen, and it writes each console message to the debug log with its line and source.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Web Chrome Client that hides the loading screen once a page is mostly loaded
 * and logs console messages
 */
public class ChromeClient extends WebChromeClient
{

	private static final String TAG = ChromeClient.class.getName();
	private final Context context;
	private final boolean updateHeader;
    

    public ChromeClient(Context context, boolean updateHeader)
	{
        this.context = context;
        this.updateHeader = updateHeader;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
	{
        // Progress runs from 0 to 100, so every update from 86 upward calls hideLoadingScreen,
        // which can happen several times per page; the context must be a GenericActivity or the
        // cast throws.
        if (newProgress > 85)
		{
            if (updateHeader)
			{

            }
            ((GenericActivity) context).hideLoadingScreen();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
	{
        if (updateHeader)
		{

        }
    }

    @Override
    public boolean onConsoleMessage (ConsoleMessage cm)
	{
        Logger.d (TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId() );
        // Returning true marks the message as handled by this client.
        return true;
    }

}
