/*
 * Lists theater movies in a grid and opens a player activity for the tapped movie. onCreateView
 * finds the views and wires the click handler, then calls getData. getData reads the movie list
 * from a JSON asset, binds it through the adapter and starts the intro animation. A background
 * sound is registered under this fragment's tag in onCreate and resumed with the same tag and URL
 * in onResume.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;

public class ShoppingTheaterFragment extends GenericFragment {
    GridView moviesGridView;
    ImageView theaterIntro;
    private Animation theaterIntroAnimation;
    private ShoppingTheaterFragmentAdapter moviesAdapter;
    private ShoppingTheaterFragmentDTO shoppingTheaterDTO;

    /**
     * Background Audio
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment tag and the URL together identify this sound. onResume passes the same
        // pair, so both must change together.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.shoppingFragmentTheaterBackgroundAudioURL),
                ABCSoundPlayer.SoundType.BACKGROUND,
                null);
    }


    @Override
    protected void configureAnalytics() {
        // The base call takes the "theater" area name. A single load event is then queued for each
        // analytics type.
        super.configureAnalytics("theater");

        Event tmpEvent = new Event(
        "native member::native shop plaza::native theater::native theater video list");
        tmpEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
        // Set after the ADOBE and LEGACY copies are made, so only the SWRVE copy is taken with
        // this descriptor.
        tmpEvent.setDescriptor("UI.theater.load");
        mEventList.add(tmpEvent.copyFor(AnalyticsController.AnalyticsType.SWRVE));

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_theater_fragment, container, false);
        theaterIntro = (ImageView) rootView.findViewById(R.id.theaterIntro);
        moviesGridView = (GridView) rootView.findViewById(R.id.moviesGridView);
        // The grid position indexes straight into shoppingTheaterDTO.movies. This works because
        // the adapter shows the movies in array order and has no stable item ids.
        moviesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent moviePlayerIntent = new Intent(getActivity(),
                        ShoppingTheaterMoviePlayerActivity.class);
                // The movie's numeric id is passed as a String extra named "movieId". The player
                // activity forwards all extras to its fragment.
                String movieId = Integer.toString(shoppingTheaterDTO.movies[position].id);
                moviePlayerIntent.putExtra("movieId", movieId);
                getActivity().startActivity(moviePlayerIntent);
            }
        });
        // Called only after both views are found, because getData binds the grid and animates
        // theaterIntro.
        getData();
        return rootView;
    }

    public void getData() {
        Gson gson = new Gson();
        String movieTheaterDataFile = "json/movie_theater.json";
        // Gson maps the asset text onto ShoppingTheaterFragmentDTO. The adapter and the click
        // handler both read the movies array parsed here.
        shoppingTheaterDTO = gson.fromJson(Utils.getStringFromAsset(movieTheaterDataFile), ShoppingTheaterFragmentDTO.class);
        moviesAdapter = new ShoppingTheaterFragmentAdapter(getActivity(), shoppingTheaterDTO.movies);
        moviesGridView.setAdapter(moviesAdapter);
        theaterIntroAnimation();
    }

    public void theaterIntroAnimation() {
        // The intro image plays the animation once. When it ends, onAnimationEnd sets the image to
        // GONE so it stops covering the grid and takes no layout space.
        theaterIntroAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.theater_intro_animation);
        theaterIntroAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                theaterIntro.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        theaterIntro.startAnimation(theaterIntroAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the sound registered in onCreate, using the same tag and URL key.
        MediaController.getInstance().resume(getTag(),
                getString(R.string.shoppingFragmentTheaterBackgroundAudioURL));
    }
}
