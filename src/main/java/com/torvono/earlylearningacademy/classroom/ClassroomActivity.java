/*
 * Shell activity that shows ClassroomFragment unless loading was stopped or the intent carries a
 * data URI, and marks the classroom as the last area on resume.
 */
package com.torvono.earlylearningacademy.classroom;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class ClassroomActivity extends GenericShellActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!stopActivityLoading && getIntent().getData() == null) {
            fragReplaceContentFragment(new ClassroomFragment());
        }
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume(), so the base resume code already sees it.
        mLastArea = "classroom";

        super.onResume();
    }
}
