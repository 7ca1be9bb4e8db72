/*
 * Hosts the shopping map. On a launch whose intent has no data URI, it loads ShoppingFragment into
 * the content area.
 */
package com.torvono.earlylearningacademy.shopping;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class ShoppingActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!stopActivityLoading){
            if(getIntent().getData() == null) {
                fragReplaceContentFragment(new ShoppingFragment());
            }
        }
    }


    @Override
    public void onResume() {
        // Assigned before super.onResume so the base resume logic already sees "theater".
        mLastArea = "theater";
        super.onResume();
    }
}
