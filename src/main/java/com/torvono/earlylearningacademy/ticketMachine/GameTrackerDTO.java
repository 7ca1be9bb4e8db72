/*
 * Holds one game result whose fields map to JSON keys through Gson SerializedName names. It turns
 * the moreBtn group number into a resource string naming a more-activities area. The eleven
 * GROUP_ID constants, 0 to 10, match the positions in metaTypes. BaseTicketMachine.setGameInfo
 * copies the ticket fields and calls getMoreActivitiesUrl.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * POJO for game tracker results returned from server APIs.
 *
 */
public class GameTrackerDTO extends JSONObject implements Serializable {
    /**
     * Default meta type IDs
     */
    public static final int GROUP_ID_NONE = 0;
    public static final int GROUP_ID_BOOKS = 1;
    public static final int GROUP_ID_SONGS = 2;
    public static final int GROUP_ID_GAMES = 3;
    public static final int GROUP_ID_ART = 4;
    public static final int GROUP_ID_PUZZLES = 5;
    public static final int GROUP_ID_PRINTABLES = 6;
    public static final int GROUP_ID_REAL_WORLD = 7;
    public static final int GROUP_ID_GROUPING = 8;
    public static final int GROUP_ID_BASICS = 9;
    public static final int GROUP_ID_ANIMATIONS = 10;

    @SerializedName("cid")
    public int cId;

    @SerializedName("gameid")
    public String gameId;

    /**
     * These are the tickets just earned; setGameInfo subtracts them from totalTickets to get the
     * count before this game.
     */
    @SerializedName("points")
    public int rewardTickets;

    @SerializedName("total")
    public int totalTickets;

    /**
     * Read as a percentage; setGameInfo scales it to five, so a rating of 80 gives 5.0 * 0.8 =
     * 4.0.
     */
    @SerializedName("rating")
    public int rating;

    @SerializedName("groupid")
    public int groupId;

    @SerializedName("todaypoints")
    public int dailyTickets;

    /**
     * Used directly as an index into metaTypes, so only the values 0 to 10 named by the constants
     * above are valid.
     */
    @SerializedName("morebtn")
    public int moreBtn;

    @SerializedName("log_id")
    public long  activityLogId;

    /**
     * Built for every instance from application resources, so CalleRelApplication must already
     * exist. Indices 0, 7, 8 and 10 hold empty strings.
     */
    private final String[] metaTypes = {
            "",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.books),
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.songs),
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.games_url),
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.art),
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.puzzles),
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.printables),
            "",
            "",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.basics),
            ""
    };

    /**
     * returns the more activities url based on moreBtn
     *
     */
    public String getMoreActivitiesUrl() {
        // For example, moreBtn 3 (GROUP_ID_GAMES) returns the games_url string and 7 returns an
        // empty string. A value below 0 or above 10 throws ArrayIndexOutOfBoundsException.
        return metaTypes[moreBtn];
    }
}
