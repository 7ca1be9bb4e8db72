/*
 * Hosts the zoo section inside the shared shell activity. On a fresh start with no intent data it
 * shows the zoo home fragment, and it records "zoo" as the last area on each resume. The back
 * button goes first to an AnimalFragment on top, which can consume it.
 */
package com.torvono.earlylearningacademy.zoo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;

/**
 *
 * ActivityClass for Zoo Section
 */
public class ZooActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default fragment is skipped when stopActivityLoading is set or the intent carries
        // data.
        if (!stopActivityLoading && getIntent().getData() == null) {
            fragReplaceContentFragment(new ZooFragment());
        }
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so anything the base class does there already sees "zoo".
        mLastArea = "zoo";
        super.onResume();
    }

    /**
     * If an AnimalFragment is on top, let it handle the back button press.
     */
    @Override
    public void onBackPressed() {
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(contentFragmentContainer.getId());
        if (contentFragment instanceof AnimalFragment) {
            // A false return means the fragment did not handle the press, so the default back
            // behaviour runs.
            if (!((AnimalFragment) contentFragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
