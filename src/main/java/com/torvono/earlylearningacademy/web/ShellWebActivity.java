/*
 * Opens the "url" extra in a WebFragment inside the app shell and finishes when no URL is given,
 * unless GenericShellActivity set stopActivityLoading. On each resume with an expired master
 * account it locks the navigation: with assessments, the home, about-me and back buttons all open
 * the expired-account popup; otherwise the home listener is cleared and the menu is hidden.
 */
package com.torvono.earlylearningacademy.web;

import android.os.Bundle;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;

public class ShellWebActivity extends GenericShellActivity
{
    private static final String TAG = ShellWebActivity.class.getSimpleName();

    /**
     * Read from the "hasAssessments" extra with false as default; it stays false when loading was
     * stopped.
     */
    private boolean hasAssessment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When stopActivityLoading is set, no extras are read and the activity is neither filled
        // nor finished here.
        if ( !stopActivityLoading )
        {
            Bundle extras = getIntent().getExtras();

            // Setup the view and associated elements
            if (extras != null && extras.containsKey("url"))
            {
                String url = extras.getString("url");
                hasAssessment = extras.getBoolean("hasAssessments", false);
                Logger.d(TAG, "Opening url in app shell: " + url);
                fragReplaceContentFragment(WebFragment.builder()
                        .initUrl(url)
                        .injectKeyboardJS(true)
                        .build());
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, not only the first, so the lock is applied again each time.
        super.onResume();
        // Locks the navigation if the account is expired
        if ( SessionController.getInstance().getMasterAccountUser().isExpiredAccount() )
        {
            ABCNavigation nav = getNavigation();

            if ( hasAssessment )
            {
                // One listener shared by three buttons; each click builds a new WebFragment for
                // the expired-account page and shows it at DisplayHelper's popup size.
                View.OnClickListener assessmentLockoutListener =  new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Show the expired account popup instead of navigating
                        WebFragment frag = WebFragment.builder().initUrl(getString(R.string.popupExpiredAccount)).build();
                        showPopup(frag, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                    }
                };

                nav.setHomeClickListener(assessmentLockoutListener);
                nav.setAboutMeClickListener(assessmentLockoutListener);
                nav.setBackClickListener(assessmentLockoutListener);
                nav.hideMenuOptions();
            }
            else
            {
                // Without assessments no popup is offered; home gets a null listener, and both the
                // menu and its options are hidden.
                nav.setHomeClickListener(null);
                nav.hideMenu();
                nav.hideMenuOptions();
            }



        }
    }
}
