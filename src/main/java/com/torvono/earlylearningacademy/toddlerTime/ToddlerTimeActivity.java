/*
 * Hosts the toddler-time area. It shows a ToddlerTimeFragment only when loading was not stopped
 * and the intent has no data, and it sets "toddler" as the last area on resume.
 */
package com.torvono.earlylearningacademy.toddlerTime;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class ToddlerTimeActivity extends GenericShellActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!stopActivityLoading && getIntent().getData() == null ) {

            // Choose to add the Fragment.
            fragReplaceContentFragment(new ToddlerTimeFragment());
        }
    }

    @Override
    public void onResume() {
        // This is set before super.onResume(), so the value is already in place when the
        // superclass code runs.
        mLastArea = "toddler";
        super.onResume();
    }
}
