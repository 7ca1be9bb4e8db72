/*
 * Starts the movie player. On a launch whose intent has no data URI and carries extras, it passes
 * those extras, including "movieId", as arguments to a new player fragment. Otherwise it adds no
 * content fragment.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.GenericShellActivity;

public class ShoppingTheaterMoviePlayerActivity extends GenericShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!stopActivityLoading){
            if(getIntent().getData() == null){
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    ShoppingTheaterMoviePlayerFragment moviePlayerFragment = new ShoppingTheaterMoviePlayerFragment();
                    // The player fragment receives the whole extras Bundle as its arguments, so
                    // any extra the caller adds reaches it.
                    moviePlayerFragment.setArguments(extras);
                    fragReplaceContentFragment(moviePlayerFragment);
                }
            }
        }
    }
}
