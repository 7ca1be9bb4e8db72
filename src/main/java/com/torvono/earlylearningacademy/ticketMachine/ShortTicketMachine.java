package com.torvono.earlylearningacademy.ticketMachine;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * The "short" ticket machine: a compact drawer that only counts the tickets just earned up into
 * the user's total, one ticket animation per ticket, with no menu. It can be reopened from the
 * ticket machine tab, which counts again from zero.
 */
public class ShortTicketMachine extends BaseTicketMachine {

    private static final String TAG = ShortTicketMachine.class.getName();

    private FrameLayout ticketCounterContainer;
    private TextView ticketCounterNumber;
    private TextView ticketsEarned;
    private ImageView ticket;

    /**
     * static method to create new instance of the fragment
     *
     * @return new instance of this fragment
     */
    public static ShortTicketMachine newInstance() {
        return new ShortTicketMachine();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.short_ticket_machine_fragment, container, false);
        ticketCounterContainer = (FrameLayout) v.findViewById(R.id.short_ticketCounterContainer);
        ticketCounterNumber = (TextView) v.findViewById(R.id.ticketCounterNumber);
        ticketsEarned = (TextView) v.findViewById(R.id.ticketsEarned);
        ticket = (ImageView) v.findViewById(R.id.ticket);

        ticketAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ticket_animation);
        ticketAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticketbox, ABCSoundPlayer.SoundType.EFFECT);
                MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticket1, ABCSoundPlayer.SoundType.EFFECT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // One run per ticket: each repeat counts the ticket of the run that just ended.
                MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticket1);
                MediaController.getInstance().playFromLocal(getTag(), getActivity(), R.raw.ticket1, ABCSoundPlayer.SoundType.EFFECT);
                incrementTicketCount();
                ticketCounterNumber.setText(String.valueOf(ticketJustEarnedCounter));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Also reached when the animation is cancelled (onPause), so the full count and
                // total are shown whichever way it ends.
                MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticketbox);
                MediaController.getInstance().releaseFromLocal(getTag(), R.raw.ticket1);
                ticketJustEarnedCounter = ticketsJustEarned;
                ticketCounterNumber.setText(String.valueOf(ticketJustEarnedCounter));
                ticket.setVisibility(View.GONE);
                updateTicketCountWithTotal();
            }
        });

        resetUI();
        return v;
    }

    @Override
    public void onDestroyView() {
        MediaController.getInstance().detachByTag(getTag());
        ticketAnimation.cancel();
        ticketAnimation = null;
        super.onDestroyView();
    }

    /**
     * Counts from zero: the ticket animation runs once per ticket earned. With no tickets only the
     * sentence shows.
     */
    @Override
    public void startAnimation() {
        // The drawer can open before the transaction that adds this fragment has run.
        if (ticketAnimation == null) {
            Logger.w(TAG, "startAnimation: no view yet");
            return;
        }
        resetUI();
        ticketCounterContainer.setVisibility(View.VISIBLE);
        ticketsEarned.setText(getTicketsEarnedText());
        if (ticketsJustEarned > 0) {
            ticket.setVisibility(View.VISIBLE);
            // Runs once plus the repeat count, e.g. 3 tickets give 2 repeats and three runs.
            ticketAnimation.setRepeatCount(ticketsJustEarned - 1);
            ticket.startAnimation(ticketAnimation);
        }
    }

    /**
     * Stops a running count and shows zero. Views may not exist yet. Clearing a running animation
     * ends it first, which pushes the full total.
     */
    @Override
    public void resetUI() {
        if (ticket != null) {
            ticket.clearAnimation();
            ticketCounterNumber.setText("0");
            ticket.setVisibility(View.GONE);
            ticketCounterContainer.setVisibility(View.GONE);
        }
        ticketJustEarnedCounter = 0;
    }

    /**
     * "You just earned 3 tickets!", with the number drawn 1.5 times larger.
     */
    private SpannableString getTicketsEarnedText() {
        String prefix = getString(R.string.short_ticket_machine_earned);
        String number = String.valueOf(ticketsJustEarned);
        String suffix = getString(ticketsJustEarned == 1 ? R.string.short_ticket_machine_ticket : R.string.short_ticket_machine_tickets);
        SpannableString spannableString = new SpannableString(prefix + number + suffix);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), prefix.length(), prefix.length() + number.length(), 0);
        return spannableString;
    }
}
