// The content server stand-in's activity log: start, cancel and end an activity; the end earns tickets.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Logs get growing ids; ending one adds its tickets to the user's points (the total the app shows). The end also
 * answers the stars the user last gave the activity (the ratings TicketApis keeps, as a percentage) and the ticket
 * machine's "more" (GameTrackerDTO.moreBtn) as the data has the activity: more books for a storybook of books.json,
 * more animations (the theater) for a movie of theater.json, more games for any other.
 */
public final class ActivityApis {

    /** Tickets an ended activity earns. */
    static final int TICKETS_PER_ACTIVITY = 5;
    /** The ticket machine's "more" (its page or screen): books, games, animations. */
    static final int MORE_BOOKS = 1;
    static final int MORE_GAMES = 3;
    static final int MORE_ANIMATIONS = 10;

    /** Each server's logs, by id. */
    private static final Map<StubServer, Map<Long, JsonObject>> LOGS = new WeakHashMap<>();

    private ActivityApis() {
    }

    static void register(StubServer s) {
        JsonObject books = StubServer.data("books.json").getAsJsonObject();
        Map<Long, JsonObject> logs = new HashMap<>();
        LOGS.put(s, logs);
        s.apis.put(StubServer.ENDPOINTS.get("activity_start"), call -> {
            JsonObject login = call.login();
            JsonObject log = new JsonObject();
            log.addProperty("log_id", logs.size() + 1L);
            log.addProperty("cid", call.arg(0));
            log.addProperty("gameid", call.arg(1));
            log.addProperty("groupid", call.arg(5));
            log.addProperty("user", s.accounts.currentUser.get(call.form.get("token")));
            log.addProperty("state", "started");
            log.add("login", login);
            logs.put(logs.size() + 1L, log);
            JsonObject payload = new JsonObject();
            payload.addProperty("log_id", log.get("log_id").getAsLong());
            return payload;
        });
        s.apis.put(StubServer.ENDPOINTS.get("activity_cancel"), call -> {
            log(call, logs).addProperty("state", "cancelled");
            return new JsonObject();
        });
        s.apis.put(StubServer.ENDPOINTS.get("activity_end"), call -> {
            JsonObject log = log(call, logs);
            log.addProperty("state", "ended");
            JsonObject user = SessionApis.account(log.getAsJsonObject("login"), log.get("user").getAsString());
            int total = user.get("points").getAsInt() + TICKETS_PER_ACTIVITY;
            user.addProperty("points", total);
            int today = (user.has("todaypoints") ? user.get("todaypoints").getAsInt() : 0) + TICKETS_PER_ACTIVITY;
            user.addProperty("todaypoints", today);
            JsonObject payload = new JsonObject();
            payload.addProperty("cid", number(log.get("cid").getAsString()));
            payload.addProperty("gameid", log.get("gameid").getAsString());
            payload.addProperty("points", TICKETS_PER_ACTIVITY);
            payload.addProperty("total", total);
            payload.addProperty("rating", rating(user, log.get("cid").getAsString()));
            payload.addProperty("groupid", number(log.get("groupid").getAsString()));
            payload.addProperty("todaypoints", today);
            payload.addProperty("morebtn", more(log.get("cid").getAsString(), books));
            payload.addProperty("log_id", log.get("log_id").getAsLong());
            return payload;
        });
    }

    /** The state ("started", "cancelled" or "ended") of the server's log with this id, or null. */
    public static String state(StubServer s, long id) {
        JsonObject log = LOGS.get(s).get(id);
        return log == null ? null : log.get("state").getAsString();
    }

    /** The caller's started log named by the first argument. */
    private static JsonObject log(StubServer.Call call, Map<Long, JsonObject> logs) throws StubServer.Failure {
        JsonObject login = call.login();
        JsonObject log = logs.get(number(call.arg(0)));
        if (log == null || log.getAsJsonObject("login") != login || !"started".equals(log.get("state").getAsString())) {
            throw new StubServer.Failure(100002, "No such activity");
        }
        return log;
    }

    /** The stars (1 to 5) the user last gave this activity, as a percentage; 0 when none were given. */
    private static int rating(JsonObject user, String cid) {
        int stars = 0;
        for (JsonElement e : TicketApis.list(user, "activity_feedback")) {
            JsonObject feedback = e.getAsJsonObject();
            if (cid.equals(feedback.get("cid").getAsString()) && feedback.get("rating").getAsInt() > 0) {
                stars = feedback.get("rating").getAsInt();
            }
        }
        return stars * 20;
    }

    /** The ticket machine's "more" for this activity, as books.json and theater.json have it. */
    private static int more(String cid, JsonObject books) {
        if (books.has(cid)) return MORE_BOOKS;
        return TheaterApis.movie(cid) != null ? MORE_ANIMATIONS : MORE_GAMES;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
