// The content server stand-in's homepage: a child's things to do and what's new (homepage_build).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * homepage_build answers the current user's things to do (the entries of homepage.json for the
 * level of the user's learning path, and those for every level) and the news for the user's kind
 * of account (none for a child), in the shapes of studentHome/ThingsToDoDTO and WhatsNewDTO.
 */
final class ShellApis {

    private ShellApis() {
    }

    static void register(StubServer s) {
        JsonObject homepage = StubServer.data("homepage.json").getAsJsonObject();
        s.apis.put(StubServer.ENDPOINTS.get("homepage_build"), call -> {
            JsonObject login = call.login();
            JsonObject user = SessionApis.account(login, s.accounts.currentUser.get(call.form.get("token")));
            JsonElement path = user == null ? null : user.get("path_info");
            String level = path != null && path.isJsonObject() ? path.getAsJsonObject().get("level").getAsString() : null;
            JsonArray things = new JsonArray();
            for (JsonElement e : homepage.getAsJsonArray("thingsToDo")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("levels")
                        || level != null && item.getAsJsonArray("levels").contains(new JsonPrimitive(level))) {
                    JsonObject thing = new JsonObject();
                    thing.add("imageUrl", item.get("imageUrl"));
                    thing.add("url", item.get("url"));
                    things.add(thing);
                }
            }
            JsonElement news = user == null ? null
                    : homepage.getAsJsonObject("whatsNew").get(user.get("type_of_account").getAsString());
            JsonObject whatsNew = news != null ? news.getAsJsonObject().deepCopy() : new JsonObject();
            if (news == null) {
                whatsNew.add("news_ids", new JsonArray());
                whatsNew.add("newsInfo", new JsonObject());
            }
            JsonObject payload = new JsonObject();
            payload.add("thingsToDo", things);
            payload.add("whatsNewInfo", whatsNew);
            return payload;
        });
    }
}
