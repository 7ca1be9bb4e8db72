package com.torvono.earlylearningacademy.ticketMachine;

import android.view.animation.Animation;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.utils.Logger;

import java.util.EnumSet;

/**
 * This is the base class that is to be subclassed when making a ticket machine
 * There are abstract methods that must be implemented in order to provide
 * a unique experience for animating and setting defaults
 */
public abstract class BaseTicketMachine extends GenericFragment {

    private static final String TAG = BaseTicketMachine.class.getName();

    //Intent action and key for ticket total updates
    public static final String ACTION_TICKETS_UPDATED = "actionTicketsUpdated";
    public static final String KEY_TICKET_TOTAL = "keyTicketTotal";
    protected static final String FOR_ACTIVITY_RESULT = "forActivityResult";

    public static final String TYPE_LONG = "long";
    public static final String TYPE_SHORT = "short";

    protected int ticketsJustEarned;
    protected float ratingPercent;
    protected int totalTickets;
    protected int mMoreBtn = GameTrackerDTO.GROUP_ID_GAMES;
    protected String mMoreBtnURL;
    protected int cId;

    protected Animation ticketAnimation;
    protected int ticketJustEarnedCounter;
    private ABCNavigation navigation;
    private UserDTO masterAccountUserDTO;

    /**
     * Example: totalTickets 120 and ticketsJustEarned 5. The first call shows 116 and the fifth
     * shows 120. The counter is pre-incremented, so each call adds one before the total is pushed.
     */
    protected void incrementTicketCount() {
        //Total before this reward plus the tickets counted up so far
        int ticketTotal;
        ticketTotal = totalTickets - ticketsJustEarned;
        ticketTotal += ++ticketJustEarnedCounter;
        Logger.d(TAG, "Update Ticket Count: incrementTicketCount: ticketTotal " + ticketTotal);
        SessionController.getInstance().updateTicketTotal(ticketTotal);
    }

    protected void updateTicketCountWithTotal() {
        // A total of zero or less is never pushed to the session.
        if(totalTickets > 0) {
            SessionController.getInstance().updateTicketTotal(totalTickets);
        }
    }
    /**
     * Resets the state of the animation
     * Subclasses must implement the resetUI method
     *
     */
    public abstract void resetUI();

    public void setGameInfo(GameTrackerDTO gameTrackerDTO) {
        this.cId = gameTrackerDTO.cId;
        this.totalTickets = gameTrackerDTO.totalTickets;
        this.ticketsJustEarned = gameTrackerDTO.rewardTickets;
        // Scales the rating to a 0–5 range. For example, 80 becomes 4.0.
        this.ratingPercent = 5.0f * ((gameTrackerDTO.rating / 100.0f));
        // Replaces the default of GROUP_ID_GAMES. getMoreActivitiesUrl indexes an array by this
        // value, so it must be from 0 to 10.
        this.mMoreBtn = gameTrackerDTO.moreBtn;
        this.mMoreBtnURL = gameTrackerDTO.getMoreActivitiesUrl();
    }

    public void trackEvent() {

        Event event = new Event("native member::native activities::native ticket machine::native ticket machine");
        event.setLearningMode(AnalyticsController.areaToLearningMode(ABCActivityController.getCurrentActivityLastArea()));

        // What is the CID for this activity
        event.setCId(Integer.toString(cId));

        // track the event for this member...
        AnalyticsController.trackEvent(event,
                EnumSet.of(AnalyticsController.AnalyticsType.ADOBE, AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Pushes the full ticket total to the session
     */
    public void hideTicketMachine() {
        updateTicketCountWithTotal();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops a running ticket animation so it doesn't keep counting while paused.
        if (ticketAnimation != null) {
            ticketAnimation.cancel();
        }
        super.onPause();
    }

    public abstract void startAnimation();

}
