// The content server stand-in's analytics log and recording uploads: log_event keeps the events it is sent, and
// user_set_card_audio / user_set_activity_audio keep the audio files (multipart POSTs).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** What each server was sent; tests read it through {@link #of(StubServer)}. */
public final class AnalyticsApis {

    /** An uploaded recording: the endpoint's type, the arguments [userId, cid, uri, pageSection] and the file. */
    public static final class Upload {
        public final String type;
        public final String userId;
        public final String cid;
        public final String uri;
        public final String pageSection;
        public final byte[] audio;

        Upload(String type, StubServer.Call call, byte[] audio) {
            this.type = type;
            this.userId = call.arg(0);
            this.cid = call.arg(1);
            this.uri = call.arg(2);
            this.pageSection = call.arg(3);
            this.audio = audio;
        }
    }

    private static final Map<StubServer, AnalyticsApis> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Each log_event call's events, in the order they came. */
    public final List<JsonArray> batches = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    private AnalyticsApis() {
    }

    public static AnalyticsApis of(StubServer s) {
        return SERVERS.get(s);
    }

    /** Every event logged so far, in order. */
    public List<JsonObject> events() {
        List<JsonObject> all = new ArrayList<>();
        synchronized (batches) {
            for (JsonArray batch : batches) {
                for (JsonElement e : batch) all.add(e.getAsJsonObject());
            }
        }
        return all;
    }

    static void register(StubServer s) {
        AnalyticsApis kept = new AnalyticsApis();
        SERVERS.put(s, kept);
        StubServer.ENDPOINTS.put("user_set_card_audio", "/Member/User/setCardAudio");
        StubServer.ENDPOINTS.put("user_set_activity_audio", "/Member/User/setActivityAudio");

        // arguments: [[{master_account_member_id, member_id, track_cookie, time, url, kvp, user_agent}, ...]]
        s.apis.put(StubServer.ENDPOINTS.get("log_event"), call -> {
            JsonArray batch = call.args.size() == 1 && call.args.get(0).isJsonArray()
                    ? call.args.get(0).getAsJsonArray() : null;
            if (batch == null) throw new StubServer.Failure(100002, "No events");
            for (JsonElement e : batch) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("url")) {
                    throw new StubServer.Failure(100002, "An event without a url");
                }
            }
            kept.batches.add(batch);
            JsonObject payload = new JsonObject();
            payload.addProperty("logged", batch.size());
            return payload;
        });
        for (String type : new String[] {"user_set_card_audio", "user_set_activity_audio"}) {
            s.apis.put(StubServer.ENDPOINTS.get(type), call -> {
                JsonObject login = call.login();
                if (SessionApis.account(login, call.arg(0)) == null) {
                    throw new StubServer.Failure(100002, "No such user");
                }
                byte[] audio = call.files.get("audio");
                if (audio == null || audio.length == 0) throw new StubServer.Failure(100002, "No audio");
                kept.uploads.add(new Upload(type, call, audio));
                JsonObject payload = new JsonObject();
                payload.addProperty("cid", call.arg(1));
                return payload;
            });
        }
    }

    /** A multipart/form-data body as a Call: its text parts are the form, its file parts go to call.files. */
    static StubServer.Call multipart(StubServer s, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int start = at + boundary.length();
            int next = text.indexOf(boundary, start);
            if (next < 0 || text.startsWith("--", start)) break;
            int head = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, head);
            byte[] content = text.substring(head + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        StubServer.Call call = s.new Call(form);
        call.files.putAll(files);
        return call;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
