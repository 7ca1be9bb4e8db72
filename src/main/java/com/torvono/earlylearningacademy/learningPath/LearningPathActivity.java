/*
 * Hosts a web fragment that loads the learning path page and reloads it whenever a local
 * "actionSessionUpdated" broadcast arrives. The fragment and its receiver are created together in
 * onCreate. The receiver is registered in onResume and removed in onPause, so reloads happen only
 * while the activity is in the foreground.
 */
package com.torvono.earlylearningacademy.learningPath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * The learning path activity
 *
 */
public class LearningPathActivity extends GenericShellActivity{
    private static final String TAG = LearningPathActivity.class.getName();

    private BroadcastReceiver userUpdatedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // stopActivityLoading comes from the base class; when it is set, neither the fragment nor
        // the receiver is built.
        if (!stopActivityLoading) {
            //create and place our webfragment
            final WebFragment webFragment = WebFragment.builder()
                    .initUrl(getString(R.string.learningPath))
                    .build();

            // The receiver captures this webFragment, so a broadcast reloads the fragment placed
            // on screen here.
            userUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //reload the view.
                    webFragment.reload();
                }
            };

            fragReplaceContentFragment(webFragment);
        }
    }

    @Override
    public void onResume() {
        mLastArea = "learning_path";
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        userUpdatedReceiver,
                        new IntentFilter("actionSessionUpdated")
                );
        super.onResume();
    }

    @Override
    public void onPause() {
        // This removal is paired with the registration in onResume, so each resume adds exactly
        // one registration.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(userUpdatedReceiver);
        super.onPause();
    }
}
