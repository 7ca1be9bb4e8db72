/*
 * Opens the teacher screens in the shared activity shell, starting on the classroom profiles
 * unless loading is stopped or the intent carries data.
 */
package com.torvono.earlylearningacademy.teacherHome;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

/**
 * The activity to handle the display of the teacher's fragments.
 */
public class TeacherHomeActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With stopActivityLoading set or a data URI on the intent, no content fragment is placed
        // here.
        if (!stopActivityLoading && getIntent().getData() == null) {
            fragReplaceContentFragment(new ClassroomLoginFragment());
        }
    }
}
