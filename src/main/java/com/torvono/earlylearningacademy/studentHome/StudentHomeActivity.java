package com.torvono.earlylearningacademy.studentHome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

/**
 * This activity represents student home, where the user should enter if getIntent does not have additional setup data.
 */
public class StudentHomeActivity extends GenericShellActivity {

    private static final String TAG = StudentHomeActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load the student home fragment if getIntent does not have initial setup data
        if (!stopActivityLoading && getIntent().getData() == null) {
            // The home fragment is placed only when loading was not stopped and the intent carries
            // no data.
            fragReplaceContentFragment(new StudentHomeFragment());
        }

    }

    @Override
    public void onResume() {
        // This is set before super.onResume() so the area is already in place while the base class
        // resumes.
        mLastArea = "student_home";
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that carry data or have the "actionException" action keep the current back stack
        // and ticket machine.
        super.onNewIntent(intent);

        // received a new intent that does not contain setup data
        if (intent.getData() == null && !"actionException".equals(intent.getAction())) {
            // pop the whole back stack
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // hide the ticket machine
            ticketMachineHide();
        }
    }

}
