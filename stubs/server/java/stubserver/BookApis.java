// The content server stand-in's storybooks: the page layout a read-to-me book is played with.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * GET /html5/storybooks/book?cid=<book>[,<group>]&type=json answers the book's layout (books.json) with its
 * image and video paths made into CDN URLs; an unknown book answers null.
 */
final class BookApis {

    static final String BOOK_PAGE = "/html5/storybooks/book";

    private BookApis() {
    }

    static void register(StubServer s) {
        JsonObject books = StubServer.data("books.json").getAsJsonObject();
        s.routes.put("GET " + BOOK_PAGE, (query, form) -> {
            String cid = query.getOrDefault("cid", "").split(",")[0];
            if (!books.has(cid) || !"json".equals(query.get("type"))) {
                return JsonNull.INSTANCE;
            }
            JsonObject layout = books.getAsJsonObject(cid).getAsJsonObject("layout").deepCopy();
            for (Map.Entry<String, JsonElement> e : layout.entrySet()) {
                if (e.getKey().endsWith("Path")) {
                    e.setValue(new JsonPrimitive(s.url() + "/cdn" + e.getValue().getAsString()));
                }
            }
            return layout;
        });
    }
}
