// The content server stand-in's accounts (data/accounts.json) and the tokens it has issued; used by StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Each login of accounts.json has an e-mail, a password, a go_to and its accounts (UserDTO shapes, the master
 * first). The logins are kept in memory, so what a test changes lasts as long as the server.
 */
class Accounts {

    final JsonArray logins = StubServer.data("accounts.json").getAsJsonObject().getAsJsonArray("logins");
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** The user id each token is acting as: the master at login, then the one user_change names. */
    final Map<String, String> currentUser = new HashMap<>();

    /** The login with this e-mail and password, or null. */
    JsonObject find(String email, String password) {
        for (JsonElement e : logins) {
            JsonObject login = e.getAsJsonObject();
            if (login.get("email").getAsString().equalsIgnoreCase(email)
                    && login.get("password").getAsString().equals(password)) {
                return login;
            }
        }
        return null;
    }

    /** Whether a login has this e-mail. */
    boolean known(String email) {
        for (JsonElement e : logins) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /** A new token for this login. */
    String issue(JsonObject login) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        return token;
    }

    /** The login this token was issued for, or null. */
    JsonObject check(String token) {
        return token == null ? null : tokens.get(token);
    }
}
