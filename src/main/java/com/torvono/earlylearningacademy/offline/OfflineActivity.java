/*
 * Shows the offline screen: an OfflineFragment inside the shell, with a navigation bar that holds
 * only a home entry. Pressing home checks the network again. With a connection it sets the
 * connection mode to online, then opens the student home if an API is set and the session is
 * valid, the login screen if the session is not valid, or the intro if no API is set. Without a
 * connection it swaps in a fresh OfflineFragment. The listener is attached to the navigation on
 * every resume.
 */
package com.torvono.earlylearningacademy.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.studentHome.StudentHomeActivity;
import com.torvono.earlylearningacademy.utils.Config;

public class OfflineActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragReplaceContentFragment(new OfflineFragment());
    }

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Check for network connection, redirect to proper homeScreen
            if (NetworkStatusBroadcastReceiver.isNetworkConnected()) {
                // Set to ONLINE whenever a connection is detected, before any of the three destinations
                // is launched.
                Config.CONNECTION_MODE = Config.ONLINE;
                if (APIController.getInstance().isAPIset()) {

                    if (SessionController.isSessionValid()) {
                        // CLEAR_TOP reuses an existing student home lower in the task and closes
                        // the activities above it; finish then removes this offline screen.
                        Intent intent = new Intent(OfflineActivity.this, StudentHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        NavigationHelper.launchLogin(OfflineActivity.this, null);
                    }

                } else {
                    NavigationHelper.launchIntro(OfflineActivity.this);
                }
            } else {
                // While the network is still down, the only response is to rebuild the offline
                // content.
                fragReplaceContentFragment(new OfflineFragment());
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Attached again on each resume, so the navigation's home entry routes through the
        // listener above whenever this screen is in front.
        getNavigation().setHomeClickListener(homeClickListener);
    }


    @Override
    public boolean isSessionRequired() {
        return false;
    }

    @Override
    public boolean isConnectionRequired() {
        return false;
    }

    @Override
    protected void setDefaultNavigation() {
        // One navigation entry, "home", with an empty second array.
        navigation = new ABCNavigation(this, new String[]{"home"}, new String[0]);
        menuContainer.addView(navigation);


        // Update the margin for navigation only
        menuContainer.measure(0, 0);
        setLeftMargin(menuContainer.getMeasuredWidth());

    }

    @Override
    public void notifyConnectionChange(boolean isConnected) {
        super.notifyConnectionChange(isConnected);
    }

}
