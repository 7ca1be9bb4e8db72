// The content server stand-in's session endpoints: log in, log in again with a token, change user; and the site's
// forgot-password form and the reg path survey's last step.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/** Answers a login as the app's LoginDTO: the login's accounts, each with its cookie, the master first. */
final class SessionApis {

    /** RegpathActivity's page (R.string.regpathSurvey), and its last step (the app shows four). */
    static final String REGPATH_SURVEY = "/html5/regpath/survey";
    static final String REGPATH_LAST_STEP = "4";

    private SessionApis() {
    }

    static void register(StubServer s) {
        s.apis.put(StubServer.ENDPOINTS.get("member_login"), call -> {
            JsonObject login = s.accounts.find(call.arg(0), call.arg(1));
            if (login == null) {
                throw new StubServer.Failure(StubServer.ERROR_INVALID_CREDENTIALS, "Wrong e-mail or password");
            }
            call.token = s.accounts.issue(login);
            JsonObject session = session(login);
            s.accounts.currentUser.put(call.token, session.get("master_id").getAsString());
            return session;
        });
        s.apis.put(StubServer.ENDPOINTS.get("member_revalidate"), call -> {
            JsonObject login = call.login();
            call.token = call.form.get("token");
            JsonObject session = session(login);
            s.accounts.currentUser.putIfAbsent(call.token, session.get("master_id").getAsString());
            session.addProperty("id", s.accounts.currentUser.get(call.token));
            return session;
        });
        s.apis.put(StubServer.ENDPOINTS.get("user_change"), call -> {
            JsonObject login = call.login();
            if (account(login, call.arg(0)) == null) {
                throw new StubServer.Failure(100002, "No such user");
            }
            if (call.arg(1) != null && !call.arg(1).equals(login.get("password").getAsString())) {
                throw new StubServer.Failure(StubServer.ERROR_INVALID_CREDENTIALS, "Wrong password");
            }
            s.accounts.currentUser.put(call.form.get("token"), call.arg(0));
            return new JsonObject();
        });
        // the site's form (R.string.forgotPassword): status OK when a login has the e-mail (the mail goes out),
        // else ERR
        s.routes.put("POST /html5/ajax/forgot_password.php", (query, form) -> {
            JsonObject answer = new JsonObject();
            boolean known = "xml".equals(form.get("subby")) && s.accounts.known(form.get("login"));
            answer.addProperty("status", known ? "OK" : "ERR");
            return answer;
        });
        // the survey posts each step, naming the new parent by its id; after the last the login has registered, so it
        // is routed to the parent home from then on (the page then calls registrationComplete, which logs in again)
        s.routes.put("POST " + REGPATH_SURVEY, (query, form) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", false);
            for (JsonElement e : s.accounts.logins) {
                JsonObject login = e.getAsJsonObject();
                if (account(login, form.get("userid")) == null) continue;
                if (REGPATH_LAST_STEP.equals(form.get("step"))
                        && "LOCATION_PARENT_REGPATH".equals(login.get("go_to").getAsString())) {
                    login.addProperty("go_to", "LOCATION_PARENT_HOME");
                }
                answer.addProperty("success", true);
            }
            return answer;
        });
    }

    /** The account with this id among the login's accounts, or null. */
    static JsonObject account(JsonObject login, String id) {
        for (JsonElement e : login.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject session(JsonObject login) {
        JsonObject payload = login.deepCopy();
        payload.remove("email");
        payload.remove("password");
        String master = payload.getAsJsonArray("accounts").get(0).getAsJsonObject().get("id").getAsString();
        payload.addProperty("master_id", master);
        payload.addProperty("id", master);
        for (JsonElement e : payload.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            JsonObject cookie = new JsonObject();
            cookie.addProperty("type", account.get("id").getAsString().equals(master) ? "plog" : "ulog");
            cookie.addProperty("value", UUID.nameUUIDFromBytes(account.get("id").getAsString().getBytes()).toString());
            cookie.addProperty("path", "/");
            account.add("cookie", cookie);
        }
        return payload;
    }
}
