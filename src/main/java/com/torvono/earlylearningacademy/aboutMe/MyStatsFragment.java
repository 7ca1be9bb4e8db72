/*
 * Shows the session's cached statistics as soon as the view is built, then asks the server for
 * fresh ones once the activity exists and redraws with the reply. Both paths end in updateStats,
 * which reads the single userUsageStatisticsDTO field. The text views must therefore be bound in
 * onCreateView before either path runs. A successful reply also replaces the session cache, so the
 * next visit starts from the newer numbers.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.Logger;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * My Stats screen, opened by name from the About Me hub's aofl link. It shows the current user's
 * usage statistics (total tickets and tickets earned today): the session's cached copy at once,
 * then the server's, as MyTicketsFragment does.
 */
public class MyStatsFragment extends GenericFragment {
    private static final String TAG = MyStatsFragment.class.getSimpleName();

    private TextView totalTickets;
    private TextView ticketsEarnedToday;

    private UserUsageStatisticsDTO userUsageStatisticsDTO;

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("about me");

        // One event is built and then copied for both the ADOBE and LEGACY analytics types, so the
        // two report the same page name and learning mode.
        Event event = new Event("native member::native about me::native stats::native my stats");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.ADOBE));
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_stats_fragment, container, false);

        TextView title = (TextView) view.findViewById(R.id.myStatsTitle);
        title.setText(R.string.my_stats_title);
        totalTickets = (TextView) view.findViewById(R.id.myStatsTotalTickets);
        ticketsEarnedToday = (TextView) view.findViewById(R.id.myStatsTicketsToday);

        // Before the first fetch the session may hold no statistics; updateStats then shows zeros.
        userUsageStatisticsDTO = SessionController.getInstance().getCurrentUserUsageStatisticsDTO();
        updateStats();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        APIController.Listener listener = new APIController.Listener() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                // The parsed reply replaces the field even when it is null, so the next
                // updateStats falls back to zeros.
                userUsageStatisticsDTO = gson.fromJson(response, UserUsageStatisticsDTO.class);

                // Only a non-null reply overwrites the session cache, so a reply that parses to
                // nothing leaves the cached statistics for other screens.
                if (userUsageStatisticsDTO != null) {
                    SessionController.getInstance().setCurrentUserUsageStatisticsDTO(userUsageStatisticsDTO);
                }

                updateStats();
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // A failure is only logged; the screen keeps whatever it drew from the cache.
                Logger.e(TAG, "An error occured fetching MyStats: " + failure);
            }
        };
        // The current user's id is the request's only argument. The request is sent every time the
        // activity is created, so each visit refreshes the numbers.
        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().userGetUsageStatistics, new String[]{ SessionController.getInstance().getCurrentUser().userId }, listener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Shows zeros until statistics are known. Numbers are grouped US-style, e.g. "12,345".
     */
    private void updateStats() {
        // The network callback can arrive after detach.
        if (getActivity() == null) {
            Logger.w(TAG, "Attempted to update stats while not attached to activity.");
            return;
        }

        int total = 0;
        int today = 0;
        if (userUsageStatisticsDTO != null) {
            total = userUsageStatisticsDTO.current.tickets;
            today = userUsageStatisticsDTO.daily.ticketsEarned;
        }
        // Locale.US fixes the grouping separator to a comma whatever the device locale is.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // The formatted number is inserted into the string resource's template rather than shown
        // alone.
        totalTickets.setText(getString(R.string.my_stats_total_tickets, format.format(total)));
        ticketsEarnedToday.setText(getString(R.string.my_stats_tickets_today, format.format(today)));
    }
}
