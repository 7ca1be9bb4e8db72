// The content server stand-in's popup answers: what a user answered to the app feedback and rate-the-app popups;
// and the system messages the init answer carries.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Keeps each answer with its login (under "popup_answers", with its type). The popup a login is asked at login
 * (its "popup") is asked no more once it is answered with noshow or rated set.
 */
public final class PopupApis {

    /** The system property naming a run's own system messages file, read in place of data/messages.json. */
    public static final String MESSAGES = "stubserver.messages";

    private PopupApis() {
    }

    static void register(StubServer s) {
        s.apis.put(StubServer.ENDPOINTS.get("popup_response"), call -> {
            JsonObject login = call.login();
            String type = call.arg(0);
            if (type == null || call.args.size() < 2 || !call.args.get(1).isJsonObject()) {
                throw new StubServer.Failure(100002, "No popup answer");
            }
            JsonObject answer = call.args.get(1).getAsJsonObject().deepCopy();
            answer.addProperty("type", type);
            if (!login.has("popup_answers")) login.add("popup_answers", new JsonArray());
            login.getAsJsonArray("popup_answers").add(answer);
            String asked = type.equals("feedback") ? "MESSAGE_POPUP_FEEDBACK"
                    : type.equals("rateapp") ? "MESSAGE_POPUP_RATE" : null;
            if (login.has("popup") && login.get("popup").getAsString().equals(asked)
                    && (flag(answer, "noshow") || flag(answer, "rated"))) {
                login.remove("popup");
            }
            return new JsonObject();
        });
    }

    /** The answers given under the login with this e-mail, oldest first. */
    public static JsonArray answers(StubServer s, String email) {
        for (JsonElement e : s.accounts.logins) {
            JsonObject login = e.getAsJsonObject();
            if (login.get("email").getAsString().equalsIgnoreCase(email)) {
                return login.has("popup_answers") ? login.getAsJsonArray("popup_answers") : new JsonArray();
            }
        }
        return new JsonArray();
    }

    /**
     * The system messages ({"message": {"inform": [...], "restrict": [...]}}) of data/messages.json, or of the file
     * the system property stubserver.messages names; read at each init.
     */
    static JsonObject systemMessages() {
        String file = System.getProperty(MESSAGES);
        if (file == null) return StubServer.data("messages.json").getAsJsonObject();
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean flag(JsonObject answer, String name) {
        return answer.has(name) && answer.get(name).getAsInt() == 1;
    }
}
