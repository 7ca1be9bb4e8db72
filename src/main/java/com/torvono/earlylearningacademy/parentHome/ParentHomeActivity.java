/*
 * Shell activity for the parent home. It shows ParentHomeFragment on a plain launch, clears the
 * back stack on plain new intents, and fixes the header background to the green gradient.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class ParentHomeActivity extends GenericShellActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default fragment is skipped when the intent carries a data URI or
        // stopActivityLoading is set.
        if (!stopActivityLoading && getIntent().getData() == null) {
            fragReplaceContentFragment(new ParentHomeFragment());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() == null && !"actionException".equals(intent.getAction())) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; the
            // constant-first equals above also copes with a null action.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ticketMachineHide();
        }
    }

    @Override
    public void setHeader(String headerText) {
        // Every single-argument header call gets the green gradient background.
        setHeader(headerText, R.drawable.header_green_gradient);
    }
}
