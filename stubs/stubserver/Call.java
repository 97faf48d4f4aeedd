// Stand-in for the app's own backend: one parsed HTTP request.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A request as the handlers see it. Parameters come from the query string, from a JSON object
 * body and from the text fields of a multipart body, merged into one object (a body value wins over
 * a query value of the same name). Gzip bodies (Content-Encoding: gzip) are inflated first.
 */
final class Call {

    /**
     * One file part of a multipart body.
     */
    static final class Part {
        final String name;
        final String fileName;
        final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    final String method;
    /** Path without the leading slash and without the query, e.g. "api/user/login". */
    final String path;
    final Headers headers;
    final byte[] body;
    final JsonObject params = new JsonObject();
    /** The JSON body when it is not an object (e.g. an array), else null. */
    JsonElement jsonBody;
    final Map<String, Part> files = new LinkedHashMap<>();
    /** Values of the template segments ({{bikeId}}, %1, %2) and of the extra trailing segments. */
    final List<String> vars = new ArrayList<>();

    Call(String method, String rawPath, String rawQuery, Headers headers, InputStream in) throws IOException {
        this.method = method.toUpperCase(Locale.ROOT);
        String p = rawPath == null ? "" : rawPath;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        this.path = p;
        this.headers = headers;
        byte[] data = readAll(in);
        String encoding = headers.getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip") && data.length > 0) {
            data = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
        }
        this.body = data;
        parseQuery(rawQuery);
        parseBody();
    }

    private void parseQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.addProperty(key, value);
        }
    }

    private void parseBody() {
        if (body.length == 0) {
            return;
        }
        String type = headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(type);
            return;
        }
        String text = text().trim();
        if (!text.startsWith("{") && !text.startsWith("[")) {
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseQuery(text);
            }
        } else {
            try {
                JsonElement element = JsonParser.parseString(text);
                if (element.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                } else {
                    jsonBody = element;
                }
            } catch (RuntimeException ignored) {
                // not JSON: the handlers read the raw body
            }
        }
    }

    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = headerValue(partHeaders, "name");
            String fileName = headerValue(partHeaders, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Part(name, fileName, data));
                } else {
                    params.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String attribute) {
        String key = " " + attribute + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + attribute + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    //----------------------------------------------------------------------------------------------
    //    Parameters
    //----------------------------------------------------------------------------------------------

    /**
     * The first of the names that has a non-blank value, as text; null when none has.
     */
    String str(String... names) {
        for (String name : names) {
            JsonElement e = params.get(name);
            if (e == null || e.isJsonNull()) {
                continue;
            }
            String value = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            if (!value.trim().isEmpty() && !"null".equals(value)) {
                return value.trim();
            }
        }
        return null;
    }

    Integer integer(String... names) {
        Double d = number(names);
        return d == null ? null : (int) Math.round(d);
    }

    Long longValue(String... names) {
        Double d = number(names);
        return d == null ? null : Math.round(d);
    }

    Double number(String... names) {
        String s = str(names);
        if (s == null) {
            return null;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * true for true / "true" / 1, false for false / "false" / 0; null when absent.
     */
    Boolean bool(String... names) {
        String s = str(names);
        if (s == null) {
            return null;
        }
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s);
    }

    JsonElement element(String name) {
        JsonElement e = params.get(name);
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[") || s.startsWith("{")) {
                try {
                    return JsonParser.parseString(s);
                } catch (RuntimeException ignored) {
                    return e;
                }
            }
        }
        return e;
    }

    /**
     * Values of a list parameter: a JSON array, or a comma separated text.
     */
    List<String> list(String... names) {
        List<String> out = new ArrayList<>();
        for (String name : names) {
            JsonElement e = element(name);
            if (e == null || e.isJsonNull()) {
                continue;
            }
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (!item.isJsonNull()) {
                        out.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                    }
                }
            } else {
                for (String item : e.getAsString().split(",")) {
                    if (!item.trim().isEmpty()) {
                        out.add(item.trim());
                    }
                }
            }
            if (!out.isEmpty()) {
                break;
            }
        }
        return out;
    }

    /**
     * The user the request is about or made by: the userId / requestUserId parameters, else the
     * id in front of the Authorization header ("userId:signature"; the signature is not checked).
     */
    String userId() {
        String id = str("requestUserId", "userId", "userid");
        return id != null ? id : authUserId();
    }

    /**
     * The caller as named by the Authorization header, else by requestUserId / userId.
     */
    String callerId() {
        String id = authUserId();
        return id != null ? id : str("requestUserId", "userId", "userid");
    }

    private String authUserId() {
        String auth = header("Authorization");
        if (auth == null || auth.isEmpty()) {
            String q = str("Authorization");
            auth = q;
        }
        if (auth == null) {
            return null;
        }
        int colon = auth.indexOf(':');
        String id = colon > 0 ? auth.substring(0, colon).trim() : null;
        return id == null || id.isEmpty() || "null".equals(id) ? null : id;
    }

    String var(int index) {
        return index < vars.size() ? vars.get(index) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
