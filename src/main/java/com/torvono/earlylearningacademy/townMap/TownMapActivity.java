/*
 * Hosts the town map: it places a new TownMapFragment as content unless loading was stopped or the
 * launching intent carries data.
 */
package com.torvono.earlylearningacademy.townMap;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class TownMapActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!stopActivityLoading && getIntent().getData() == null ) {

            // Choose to add the Fragment.
            fragReplaceContentFragment(new TownMapFragment());
        }
    }
}
