package com.torvono.earlylearningacademy.aboutMe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

/**
 * Shell activity for the About Me screen; deep links that carry data choose their own content.
 */
public class AboutMeActivity extends GenericShellActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate can set this flag, and when it is set no fragment is added.
        if (stopActivityLoading) return;

        Intent someIntent = getIntent();
        Uri data = someIntent.getData();

        // We only want to load fragment if the intent carries no data.
        if (data == null) {
            fragReplaceContentFragment(new AboutMeFragment());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri data = intent.getData();

        // We only want to reset to the main screen if the intent carries no data and it's not exception action
        if(data == null && !"actionException".equals(intent.getAction())) {
            // A null name with the inclusive flag pops the whole back stack, leaving the fragment
            // added in onCreate.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ticketMachineHide();
        }
    }
}
