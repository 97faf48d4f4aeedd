// Stand-in for the app's own backend: one HTTP answer.
package stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status, content type, headers and body of an answer. The app reads only the status of an
 * error; its body is a short text (see status).
 */
final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with an empty body, which the app reads as "done, nothing to read". */
    static Reply empty() {
        return new Reply(200, null, null);
    }

    static Reply status(int status) {
        // Errors carry a short text: for a bodiless error HttpURLConnection gives no error stream and
        // Volley reports a network error instead of the status.
        return status < 400 ? new Reply(status, null, null)
                : new Reply(status, "text/plain; charset=utf-8", ("HTTP " + status).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonElement json) {
        return new Reply(200, "application/json; charset=utf-8", Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
