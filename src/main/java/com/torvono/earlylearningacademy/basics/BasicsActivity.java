/*
 * Hosts the basics area. It shows the landing fragment only when the base shell has not set
 * stopActivityLoading and the intent carries no data URI, and it sets mLastArea to "basics" before
 * the base onResume runs.
 */
package com.torvono.earlylearningacademy.basics;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class BasicsActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!stopActivityLoading && getIntent().getData() == null) {
            fragReplaceContentFragment(new BasicsLandingFragment());
        }
    }

    @Override
    public void onResume() {
        mLastArea = "basics";
        super.onResume();
    }
}
