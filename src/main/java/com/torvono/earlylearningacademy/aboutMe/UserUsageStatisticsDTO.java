package com.torvono.earlylearningacademy.aboutMe;

/**
 * The user_get_usage_statistics payload: the ticket total and the tickets earned today.
 */
public class UserUsageStatisticsDTO {

    public Current current;

    public Daily daily;

    public class Current {
        public int tickets;
    }

    public class Daily {
        public int ticketsEarned;
    }
}
