/*
 * Runs the end-of-activity ticket reward screen and then offers a menu of follow-up actions. The
 * host calls startAnimation once the earned count is set, and the ticket animation plays one pass
 * per earned ticket. Each pass raises the on-screen counter and plays a ticket sound. When the
 * animation ends, the counter pane is swapped for the menu. The menu buttons leave the screen,
 * replay, rate, save a favorite, or open a section chosen by the group id in mMoreBtn. The views,
 * the animation and mTimer belong to one view lifecycle: they are built in onCreateView and
 * onActivityCreated and torn down in onDestroyView.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.basics.BasicsActivity;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.learningPath.LearningPathActivity;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupActivityFeedback;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.shopping.ShoppingActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebClient;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Many fields it reads come from BaseTicketMachine: ticketAnimation, ratingPercent, mMoreBtn,
 * mMoreBtnURL, cId, ticketsJustEarned and ticketJustEarnedCounter.
 */
public class TicketMachineFragment extends BaseTicketMachine {

    private static String TAG = TicketMachineFragment.class.getName();

    private FrameLayout ticketCounterContainer;
    private TextView ticketCounterNumber;
    private LinearLayout ticketMachineMenuContainer;
    private ImageView continueButton;
    private ImageView playAgainButton;
    private ImageView addToFavoritesButton;
    private ImageView moreButton;
    private TextView moreButtonLabel;
    private ImageView activityFeedbackButton;
    private ImageView shoppingButton;
    private ImageView learningPathButton;
    private TextView ticketsEarned;
    private ImageView ticket;
    private UserDTO masterAccountUserDTO;
    private RatingBar starRating;
    /**
     * Runs the delayed sound replays on a background thread, and onCreateView creates a new one
     * for each view. A java.util.Timer cannot schedule tasks again after cancel, which
     * onDestroyView calls.
     */
    private Timer mTimer;


    /**
     * static method to create new instance of the fragment
     *
     * @return new instance of this fragment
     */
    public static TicketMachineFragment newInstance() {
        return new TicketMachineFragment();
    }

    /**
     * init method for this fragment
     */
    private void init() {

        // The animation and its listener are created after onCreateView. The listener drives every
        // counter update, so startAnimation depends on this having run.
        ticketAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ticket_animation);

        ticketAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both clips are keyed by the fragment tag, so onAnimationEnd and onDestroyView
                // can release or detach them by that same tag.
                MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticketbox, ABCSoundPlayer.SoundType.EFFECT);
                MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticket1, ABCSoundPlayer.SoundType.EFFECT);

                Runnable showFirstNumber = new Runnable() {
                    @Override
                    public void run() {
                        updateTicketsEarnedView();
                    }
                };
                // A Handler built with no arguments uses the looper of the calling thread, here
                // the UI thread. The first number therefore appears about 100 ms after the first
                // pass begins, together with the first ticket sound.
                new Handler().postDelayed(showFirstNumber, 100);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticketbox);
                MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticket1);
                // Runs only after the last repeat. It folds the just-earned tickets into the
                // stored total, then replaces the counter pane with the menu.
                updateTicketCountWithTotal();
                showMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The task runs on the Timer thread, not the UI thread. It releases ticket1 and
                // then plays it again, so each pass restarts the clip from the beginning.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task can fire after the view is gone, so it does nothing when
                        // getTag() returns null.
                        if (getTag() != null) {
                            MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticket1);
                            MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticket1, ABCSoundPlayer.SoundType.EFFECT);
                        }
                    }
                }, 100);

                // The count advances before the view refreshes. The view shows
                // ticketJustEarnedCounter + 1, so the visible number stays one ahead of the
                // counter.
                incrementTicketCount();
                updateTicketsEarnedView();
            }
        });

        // Setting the rating here passes fromUser as false, so the rating listener does not submit
        // feedback for it.
        starRating.setRating(ratingPercent);
        generateMoreButton(mMoreBtn);
    }

    /*
        OVERRIDES
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ticket_machine_fragment, container, false);
        // A fresh Timer is needed for each new view, because the one from the previous view was
        // cancelled in onDestroyView.
        mTimer = new Timer();
        ticketMachineMenuContainer = (LinearLayout) v.findViewById(R.id.ticketMachineMenuContainer);
        continueButton = (ImageView) v.findViewById(R.id.continueButton);
        playAgainButton = (ImageView) v.findViewById(R.id.playAgainButton);
        addToFavoritesButton = (ImageView) v.findViewById(R.id.addToFavoritesButton);
        moreButton = (ImageView) v.findViewById(R.id.moreButton);
        moreButtonLabel = (TextView) v.findViewById(R.id.moreButtonLabel);
        activityFeedbackButton = (ImageView) v.findViewById(R.id.activityFeedbackButton);
        shoppingButton = (ImageView) v.findViewById(R.id.shoppingButton);
        learningPathButton = (ImageView) v.findViewById(R.id.learningPathButton);
        starRating = (RatingBar) v.findViewById(R.id.starRating);

        ticketsEarned = (TextView) v.findViewById(R.id.ticketsEarned);
        ticket = (ImageView) v.findViewById(R.id.ticket);

        //Feedback pane views
        ticketCounterContainer = (FrameLayout) v.findViewById(R.id.short_ticketCounterContainer);
        ticketCounterNumber = (TextView) v.findViewById(R.id.ticketCounterNumber);
        // The counter pane starts visible with 0 and the menu starts hidden. startAnimation resets
        // both again for each run.
        ticketCounterNumber.setText("0");

        ticketCounterContainer.setVisibility(View.VISIBLE);
        ticketMachineMenuContainer.setVisibility(View.GONE);

        setListeners();
        // Only a change made by the user submits feedback. The float rating is truncated by the
        // int cast, so 3.5 stars is sent as 3.
        starRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    ABCActivityController.submitActivityFeedback("", Integer.toString(cId), (int) rating);
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init runs before super.onActivityCreated. It needs starRating and the menu views, which
        // onCreateView has already assigned.
        init();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        // Teardown order matters. Sounds are detached first, then the animation is cancelled so no
        // more repeat callbacks fire, then the timer stops pending replays, and finally the
        // animation reference is dropped.
        MediaController.getInstance().detachByTag(getTag());
        ticketAnimation.cancel();
        mTimer.cancel();
        ticketAnimation = null;
        super.onDestroyView();
    }

    private void updateTicketsEarnedView() {

        // Shows the counter plus one, because the first pass shows 1 before any increment. With 3
        // tickets: the start shows 1, the first repeat shows 2, the second repeat shows 3.
        ticketCounterNumber.setText(String.valueOf(ticketJustEarnedCounter + 1));
    }

    /**
     * Hides the ticket image too, which is why startAnimation makes it visible again before a
     * replay.
     */
    private void showMenu() {
        ticketMachineMenuContainer.setVisibility(View.VISIBLE);
        ticketCounterContainer.setVisibility(View.GONE);
        ticket.setVisibility(View.GONE);

    }

    /**
     * Override baseTicketMachine class method to show container contents
     */
    @Override
    public void startAnimation() {
        ticketCounterContainer.setVisibility(View.VISIBLE);
        ticketMachineMenuContainer.setVisibility(View.GONE);
        // The headline text is set in both branches, so "You just earned 0 ticket!" still shows
        // above the menu when nothing was earned.
        ticketJustEarnedDisplay();
        if (ticketsJustEarned > 0) {
            ticketJustEarnedCounter = 0;
            ticketCounterNumber.setText(String.valueOf(ticketJustEarnedCounter));
            ticketCounterContainer.setVisibility(View.VISIBLE);
            ticketMachineMenuContainer.setVisibility(View.GONE);
            // Repeat count is the number of extra passes, so the total number of passes equals
            // ticketsJustEarned. For example, 4 tickets gives a repeat count of 3 and 4 passes.
            ticketAnimation.setRepeatCount(ticketsJustEarned - 1);
            // showMenu hid the ticket at the end of an earlier run on this view.
            ticket.setVisibility(View.VISIBLE);
            ticket.startAnimation(ticketAnimation);
        } else {
            // With no tickets earned there is no animation to end, so the menu is shown at once.
            ticketMachineMenuContainer.setVisibility(View.VISIBLE);
            ticketCounterContainer.setVisibility(View.GONE);
            ticket.setVisibility(View.GONE);
        }
    }

    /**
     * Override baseTicketMachine class method to hide container
     */
    @Override
    public void resetUI() {
        // The views are null until onCreateView assigns them, so calls made before that do
        // nothing.
        if (ticketCounterContainer != null && ticketMachineMenuContainer != null && ticketCounterNumber != null) {
            ticketCounterContainer.setVisibility(View.GONE);
            ticketMachineMenuContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setGameInfo(GameTrackerDTO gameTrackerDTO) {
        super.setGameInfo(gameTrackerDTO);
        // Either this or init can run last. Both refresh the More button, so it matches the latest
        // mMoreBtn once the views exist.
        generateMoreButton(mMoreBtn);
    }

    /**
     * Sets the text of the tickets
     */
    private void ticketJustEarnedDisplay() {

        // The prefix "You just earned " is 16 characters long, which is where the size span below
        // begins.
        String ticketsEarnedTodayText = "You just earned " + ticketsJustEarned;
        String ticketText = " ticket!";

        // Only counts above 1 get the plural, so both 0 and 1 use " ticket!".
        if (ticketsJustEarned > 1) {
            ticketText = " tickets!";
        }

        SpannableString spannableString = new SpannableString(ticketsEarnedTodayText + ticketText);
        // Enlarges just the number by 1.5 times. For 12 tickets, "You just earned 12" has length
        // 18, so the span covers characters 16 to 18, which is "12".
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 16, ticketsEarnedTodayText.length(), 0);
        ticketsEarned.setText(spannableString);
    }

    /**
     * Sets the various listeners to the onscreen buttons
     */
    private void setListeners() {

        // Each button hides the panes before leaving, so a reused view does not flash the old
        // state.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUI();
                getActivity().onBackPressed();
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The casts here and below require the host activity to be a GenericShellActivity.
                // Play again hides the machine and reloads the activity fragment.
                resetUI();
                ((GenericShellActivity) getActivity()).ticketMachineHide();
                ((GenericShellActivity) getActivity()).reloadFragment();
            }
        });

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The master account is read fresh on each click, so a session change since the
                // view was created is respected.
                masterAccountUserDTO = SessionController.getInstance().getMasterAccountUser();
                if (masterAccountUserDTO.isLibraryAccount()) {
                    NavigationHelper.actionNotSupported((GenericActivity)getActivity(), getActivity().getString(R.string.library_action_not_available_title), getActivity().getString(R.string.library_action_not_available_body));
                } else {
                    // The POST goes to the configured addToFavorites URL. Its response body is
                    // ignored and it has no error listener.
                    StringRequest jsObjRequest = new StringRequest(Request.Method.POST, Config.getInstance().constructUrl(getString(R.string.addToFavorites)), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, null) {
                        // Volley calls getParams when it builds the POST body. The values are read
                        // at that point, not when the button is tapped.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("userid", SessionController.getInstance().getCurrentUser().userId);
                            params.put("cid", Integer.toString(cId));
                            params.put("link", WebClient.currentUrl);
                            return params;
                        }
                    };

                    // Access the RequestQueue through your singleton class.
                    VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
                    // The confirmation popup is shown right after the request is queued, without
                    // waiting for the server reply.
                    PopupAddedToFavorites addedToFavorites = PopupAddedToFavorites.newInstance();
                    addedToFavorites.show(getActivity().getSupportFragmentManager(), null);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUI();
                ((GenericShellActivity) getActivity()).ticketMachineHide();

                // GROUP_ID_ANIMATIONS matches the animations image and label. The activity is
                // finished only when every fragment is a movie player or this fragment. Any other entry,
                // including a null one (null instanceof is false), leads to replacing the content
                // with the theater page.
                if (mMoreBtn == GameTrackerDTO.GROUP_ID_ANIMATIONS) {
                    boolean fromTheater = true;
                    List<Fragment> frags = getActivity().getSupportFragmentManager().getFragments();
                    for (Fragment frag : frags) {
                        if (!(frag instanceof ShoppingTheaterMoviePlayerFragment) && !(frag instanceof TicketMachineFragment)) {
                            fromTheater = false;
                            break;
                        }
                    }
                    if (fromTheater) {
                        getActivity().finish();
                    } else {
                        ((GenericShellActivity) getActivity()).fragReplaceContentFragment(new ShoppingTheaterFragment());
                    }
                } else if(mMoreBtn == GameTrackerDTO.GROUP_ID_BASICS){
                    // CLEAR_TOP brings an existing BasicsActivity forward and removes the
                    // activities above it in the task.
                    Intent intent = new Intent(getActivity(), BasicsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                } else {
                    // Every group other than animations and basics opens mMoreBtnURL in a web page
                    // inside the shell, including books, songs, games and unknown ids.
                    WebFragment webFragment = WebFragment.builder()
                            .initUrl(mMoreBtnURL)
                            .build();
                    ((GenericShellActivity) getActivity()).fragReplaceContentFragment(webFragment);
                }
            }
        });

        activityFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unauthorized users must pass the password popup first. The feedback popup opens
                // only from onPasswordValid, and a cancelled popup shows nothing.
                if(!SessionController.getInstance().currentUserIsAuthorized()) {
                    PopupPassword popupPassword = PopupPassword.newInstance();
                    popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                        @Override
                        public void onPasswordValid() {
                            PopupActivityFeedback
                                    .newInstance(Integer.toString(cId))
                                    .show(getActivity().getSupportFragmentManager());
                        }
                    });
                    popupPassword.show(getActivity().getSupportFragmentManager(), null);
                } else {
                    PopupActivityFeedback
                            .newInstance(Integer.toString(cId))
                            .show(getActivity().getSupportFragmentManager());
                }
            }
        });

        shoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUI();

                Intent intent;
                // Demo accounts get the limited parent intent instead of the shopping screen. The
                // learning path button follows the same rule.
                if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
                    intent = NavigationHelper.getLimitedParentIntent();
                } else {
                    intent = new Intent(getActivity(), ShoppingActivity.class);
                }
                startActivity(intent);
                // After starting the new screen, a back press closes the ticket machine behind it.
                getActivity().onBackPressed();
            }
        });

        learningPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUI();

                Intent intent;
                if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
                    intent = NavigationHelper.getLimitedParentIntent();
                } else {
                    intent = new Intent(getActivity(), LearningPathActivity.class);
                }

                startActivity(intent);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * The views are null before onCreateView, so an early call from setGameInfo is skipped and
     * init applies the label later.
     */
    private void generateMoreButton(int groupId){
        if(moreButton != null && moreButtonLabel != null) {
            moreButtonLabel.setText(getMoreButtonLabel(groupId));
            moreButton.setImageResource(getMoreButtonImage(groupId));
        }
    }

    /**
     * Maps a group id to the image for the More button. Any id not listed falls through to the
     * games image.
     */
    private int getMoreButtonImage(int groupId){
        int drawable;
        switch(groupId){
            case GameTrackerDTO.GROUP_ID_BOOKS: drawable = R.drawable.ticket_machine_more_books;
                break;
            case GameTrackerDTO.GROUP_ID_SONGS: drawable = R.drawable.ticket_machine_more_music;
                break;
            case GameTrackerDTO.GROUP_ID_GAMES: drawable = R.drawable.ticket_machine_more_games;
                break;
            case GameTrackerDTO.GROUP_ID_ART: drawable = R.drawable.ticket_machine_more_art;
                break;
            case GameTrackerDTO.GROUP_ID_PUZZLES: drawable = R.drawable.ticket_machine_more_puzzles;
                break;
            case GameTrackerDTO.GROUP_ID_ANIMATIONS: drawable = R.drawable.ticket_machine_more_animations;
                break;
            // GROUP_ID_PRINTABLES and GROUP_ID_BASICS have labels but no image case here, so they
            // show the games image.
            default: drawable = R.drawable.ticket_machine_more_games;
                break;
        }
        return drawable;
    }

    /**
     * Covers more groups than the image switch. Any unknown id gets the generic "more" label,
     * which may then sit beside the games image.
     */
    private int getMoreButtonLabel(int groupId){
        int label;
        switch(groupId){
            case GameTrackerDTO.GROUP_ID_BOOKS: label = R.string.ticket_machine_more_books;
                break;
            case GameTrackerDTO.GROUP_ID_SONGS: label = R.string.ticket_machine_more_songs;
                break;
            case GameTrackerDTO.GROUP_ID_GAMES: label = R.string.ticket_machine_more_games;
                break;
            case GameTrackerDTO.GROUP_ID_ART: label = R.string.ticket_machine_more_art;
                break;
            case GameTrackerDTO.GROUP_ID_PUZZLES: label = R.string.ticket_machine_more_puzzles;
                break;
            case GameTrackerDTO.GROUP_ID_ANIMATIONS: label = R.string.ticket_machine_more_animations;
                break;
            case GameTrackerDTO.GROUP_ID_BASICS: label = R.string.ticket_machine_more_basics;
                break;
            case GameTrackerDTO.GROUP_ID_PRINTABLES: label = R.string.ticket_machine_more_printables;
                break;
            default: label = R.string.ticket_machine_more;
                break;
        }
        return label;
    }
}
