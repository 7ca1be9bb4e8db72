// The content server stand-in's site forms around the ticket machine and the pet park: add an activity to a user's
// favourites, a user's feedback on an activity, a pet park reward.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * Form posts to site paths (the app's strings addToFavorites, submitActivityFeedback, petParkRewards), naming the
 * user by its id. What they record is kept with that user's account (under "favorites", "activity_feedback" and
 * "pet_items", with "pet_exp" counting the rewards), and read back by recorded(); an activity's end answers the
 * stars its user last gave it (ActivityApis).
 */
public final class TicketApis {

    static final String ADD_TO_FAVORITES = "/html5/ajax/add_to_favorites.php";
    static final String SUBMIT_ACTIVITY_FEEDBACK = "/html5/ajax/submit_feedback.php";
    static final String PET_PARK_REWARDS = "/html5/ajax/pet_park_rewards.php";

    private TicketApis() {
    }

    static void register(StubServer s) {
        s.routes.put("POST " + ADD_TO_FAVORITES, (query, form) -> {
            JsonObject user = user(s, form.get("userid"));
            if (user == null || empty(form.get("cid"))) return result(false, "No such user or activity");
            JsonObject favorite = new JsonObject();
            favorite.addProperty("cid", form.get("cid"));
            favorite.addProperty("link", form.get("link"));
            for (JsonElement e : list(user, "favorites")) {
                if (e.getAsJsonObject().get("cid").equals(favorite.get("cid"))) return result(true, "Already a favourite");
            }
            list(user, "favorites").add(favorite);
            return result(true, "Added");
        });
        s.routes.put("POST " + SUBMIT_ACTIVITY_FEEDBACK, (query, form) -> {
            JsonObject user = user(s, form.get("userid"));
            int rating = number(form.get("rating"));
            if (user == null || empty(form.get("cid")) || rating < 0 || rating > 5
                    || (rating == 0 && empty(form.get("message")))) {
                return result(false, "Nothing to record");
            }
            JsonObject feedback = new JsonObject();
            for (String key : new String[] {"cid", "link", "message", "site"}) feedback.addProperty(key, form.get(key));
            feedback.addProperty("rating", rating);
            list(user, "activity_feedback").add(feedback);
            return result(true, "Thank you");
        });
        s.routes.put("POST " + PET_PARK_REWARDS, (query, form) -> {
            JsonObject user = user(s, form.get("userid"));
            if (user == null || !"give_pet_exp".equals(form.get("action")) || empty(form.get("useditemid"))) {
                return result(false, "No such user or action");
            }
            list(user, "pet_items").add(form.get("useditemid"));
            user.addProperty("pet_exp", list(user, "pet_items").size());
            JsonObject answer = result(true, "Your pet grew");
            answer.addProperty("pet_exp", user.get("pet_exp").getAsInt());
            return answer;
        });
    }

    /** What was recorded under this key ("favorites", "activity_feedback", "pet_items") for the user with this id. */
    public static JsonArray recorded(StubServer s, String userId, String key) {
        JsonObject user = user(s, userId);
        return user == null ? new JsonArray() : list(user, key);
    }

    private static JsonObject user(StubServer s, String id) {
        for (JsonElement login : s.accounts.logins) {
            JsonObject user = SessionApis.account(login.getAsJsonObject(), String.valueOf(id));
            if (user != null) return user;
        }
        return null;
    }

    static JsonArray list(JsonObject user, String key) {
        if (!user.has(key)) user.add(key, new JsonArray());
        return user.getAsJsonArray(key);
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return answer;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
