// The content server stand-in's theater: the movies of data/theater.json, each with its video and timed lyrics.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;

/** Answers a movie's page as JSON (?cid=<id>&type=json): its video on the server's CDN and its lyrics. */
final class TheaterApis {

    private static final JsonObject THEATER = StubServer.data("theater.json").getAsJsonObject();

    private TheaterApis() {
    }

    static void register(StubServer s) {
        s.routes.put("GET /html5/abc/sitemap/movie", (query, form) -> {
            JsonObject movie = movie(query.get("cid"));
            if (movie != null && "json".equals(query.get("type"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("videoURL", s.url() + "/cdn" + movie.get("video").getAsString());
                answer.add("lyrics", movie.get("lyrics"));
                return answer;
            }
            // no answer at all: the app sees the request fail
            throw new FileNotFoundException("No movie " + query.get("cid"));
        });
    }

    /** The movie of data/theater.json with this id, or null. */
    static JsonObject movie(String cid) {
        for (JsonElement e : THEATER.getAsJsonArray("movies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(cid)) return e.getAsJsonObject();
        }
        return null;
    }
}
