// The content server stand-in's homes: the parent homepage, the teacher change and the usage statistics.
package stubserver;

import com.google.gson.JsonObject;

/**
 * The parent homepage answers from data/homes.json: a parent gets the assessment center when the login has one
 * ("member" has access, any other value only the button), otherwise the parents' what's new (a child's or a
 * teacher's homepage_build is ShellApis'). The statistics are the user's points and the tickets earned today (kept
 * by ActivityApis).
 */
final class HomeApis {

    private HomeApis() {
    }

    static void register(StubServer s) {
        JsonObject homes = StubServer.data("homes.json").getAsJsonObject();
        s.apis.put(StubServer.ENDPOINTS.get("homepage_build_parent"), call -> {
            JsonObject login = call.login();
            JsonObject info = new JsonObject();
            info.addProperty("showButton", login.has("assessment_center"));
            info.addProperty("hasAccess", login.has("assessment_center")
                    && "member".equals(login.get("assessment_center").getAsString()));
            JsonObject payload = new JsonObject();
            payload.add("assessmentCenterInfo", info);
            payload.add("whatsNewInfo", homes.getAsJsonObject("whatsNew").get("parent").deepCopy());
            return payload;
        });
        s.apis.put(StubServer.ENDPOINTS.get("teacher_change"), call -> {
            JsonObject login = call.login();
            JsonObject teacher = SessionApis.account(login, call.arg(0));
            if (teacher == null || !"teacher".equals(teacher.get("type_of_account").getAsString())) {
                throw new StubServer.Failure(100002, "No such teacher");
            }
            s.accounts.currentUser.put(call.form.get("token"), call.arg(0));
            JsonObject session = SessionApis.session(login);
            session.addProperty("id", call.arg(0));
            return session;
        });
        s.apis.put(StubServer.ENDPOINTS.get("user_get_usage_statistics"), call -> {
            JsonObject user = SessionApis.account(call.login(), call.arg(0));
            if (user == null) throw new StubServer.Failure(100002, "No such user");
            JsonObject current = new JsonObject();
            current.addProperty("tickets", user.get("points").getAsInt());
            JsonObject daily = new JsonObject();
            daily.addProperty("ticketsEarned", user.has("todaypoints") ? user.get("todaypoints").getAsInt() : 0);
            JsonObject payload = new JsonObject();
            payload.add("current", current);
            payload.add("daily", daily);
            return payload;
        });
    }
}
