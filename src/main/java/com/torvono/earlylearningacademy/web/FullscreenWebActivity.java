/*
 * Shows the page from the "url" extra full screen in a WebFragment, optionally setting the
 * orientation from the "orientation" extra first, and closes itself when the URL is missing or
 * empty.
 */
package com.torvono.earlylearningacademy.web;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Utils;

public class FullscreenWebActivity extends GenericActivity
{
    private static String TAG = FullscreenWebActivity.class.getName();

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize activity values
        Bundle extras = getIntent().getExtras();

        // set specific orientation
        if (extras != null && extras.containsKey("orientation"))
        {
            // Applied only when the extra is present.
            setSpecifiedOrientation(extras.getString("orientation"));
        }

        // Set the content view of the web view
        setContentView(R.layout.generic_full_screen_frame_layout);

        // Setup the view and associated elements
        if (extras != null && extras.containsKey("url"))
        {
            String url = extras.getString("url");
            if (!Utils.isEmpty(url))
            {
                // replace drops any fragment already in the container; the new WebFragment has
                // keyboard JS injection and double-tap blocking turned on.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.efl_regpath_content,
                                WebFragment.builder()
                                        .initUrl(url)
                                        .injectKeyboardJS(true)
                                        .blockDoubleTap(true)
                                        .build())
                        .commit();
            }
            else
            {
                // An empty URL finishes the activity without adding a fragment.
                finish();
            }
        }
        else
        {
            // A missing extras bundle or "url" key also finishes the activity at once.
            finish();
        }
    }
}
