// Stand-in for S3 (the app's uploads) and for the files and pictures the backend links to.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

final class FileApi {

    private final Store store;

    FileApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.onRoot(RouteApi.BUCKET, "PUT", this::putObject);
        s.onRoot(RouteApi.BUCKET, "GET", this::getObject);
        s.onRoot(RouteApi.BUCKET, "DELETE", this::deleteObject);
        s.onRoot("img", "GET", c -> Reply.bytes(Media.PNG, Media.png(String.join("/", c.vars))));
        s.onRoot("files/manual", "GET", this::manual);
        s.onRoot("files/crash", "GET", this::crashPhoto);
        s.on("bikeGetImage", "GET", c -> Reply.bytes(Media.PNG, Media.png(c.str("image", "name"))));
        s.on("bikeGetLandscapeBrandImage", "GET", c -> Reply.bytes(Media.PNG, Media.png("landscape" + c.str("image", "brand", "brandId"))));
        s.on("remoteLog", "POST,PUT", this::log);
    }

    /**
     * Stores the object (S3 PutObject, also with aws-chunked signed bodies) and answers with its
     * MD5 as ETag, which the AWS client checks.
     */
    private Reply putObject(Call c) {
        if (c.vars.isEmpty()) {
            return Reply.status(400);
        }
        byte[] data = c.body;
        String sha = c.header("x-amz-content-sha256");
        String encoding = c.header("Content-Encoding");
        // Chunk signatures are skipped and only the chunk sizes are read, and the request
        // signature is never checked, unlike S3, which rejects a request or chunk whose signature
        // does not verify.
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            data = unchunk(data);
        }
        store.objects.put(RouteApi.BUCKET + "/" + String.join("/", c.vars), data);
        return Reply.empty().header("ETag", "\"" + md5(data) + "\"");
    }

    /** The stored object; a missing picture is generated, any other missing object is 404. */
    private Reply getObject(Call c) {
        String key = RouteApi.BUCKET + "/" + String.join("/", c.vars);
        byte[] data = store.objects.get(key);
        String lower = key.toLowerCase(Locale.ROOT);
        if (data == null) {
            if (lower.endsWith(".jpeg") || lower.endsWith(".jpg") || lower.endsWith(".png")) {
                // A missing picture answers 200 with a generated PNG, unlike S3, which answers 404
                // NoSuchKey for any missing key.
                return Reply.bytes(Media.PNG, Media.png(key));
            }
            return Reply.status(404);
        }
        // The Content-Type comes from the key's extension and the bytes, not from the type sent
        // with the upload, which S3 stores and returns.
        String type = lower.endsWith(".gpx") ? "application/gpx+xml" : lower.endsWith(".pdf") ? Media.PDF
                : lower.endsWith(".png") || lower.endsWith(".jpeg") || lower.endsWith(".jpg") ? AccountApi.sniff(data)
                : "application/octet-stream";
        return Reply.bytes(type, data).header("ETag", "\"" + md5(data) + "\"");
    }

    private Reply deleteObject(Call c) {
        store.objects.remove(RouteApi.BUCKET + "/" + String.join("/", c.vars));
        return Reply.status(204);
    }

    private Reply manual(Call c) {
        String name = c.var(0) == null ? "manual.pdf" : c.var(0);
        String model = name.endsWith(".pdf") ? name.substring(0, name.length() - 4) : name;
        return Reply.bytes(Media.PDF, Media.pdf(Arrays.asList("User manual", "", "Model: " + model, "",
                "1. Charge the battery before the first ride.", "2. Switch the display on with the power button.",
                "3. Choose the assist level with + and -.")));
    }

    private Reply crashPhoto(Call c) {
        if (c.vars.size() >= 2) {
            String owner = c.vars.get(0);
            String id = c.vars.get(1).replace(".jpeg", "");
            for (Store.CrashContact contact : store.crashContacts) {
                if (contact.ownerId.equals(owner) && contact.crashUserId.equals(id) && contact.photo != null) {
                    return Reply.bytes(AccountApi.sniff(contact.photo), contact.photo);
                }
            }
        }
        return Reply.bytes(Media.PNG, Media.png(String.join("/", c.vars)));
    }

    /**
     * Stores an uploaded log (fields btname, function, appversion and the file part "file").
     */
    private Reply log(Call c) {
        Call.Part file = c.files.get("file");
        if (file == null && !c.files.isEmpty()) {
            file = c.files.values().iterator().next();
        }
        if (file == null) {
            return Reply.status(400);
        }
        String name = file.fileName == null || file.fileName.isEmpty() ? "log_" + store.newUploadId() : file.fileName;
        if (store.logFiles.containsKey(name)) {
            name = store.newUploadId() + "_" + name;
        }
        store.logFiles.put(name, file.data);
        store.logs.add(Json.obj("btname", c.str("btname"), "function", c.str("function"),
                "appversion", c.str("appversion"), "fileName", name, "size", file.data.length));
        return Reply.empty();
    }

    /** The payload of an aws-chunked body ("size;chunk-signature=...\r\ndata\r\n" ... "0;..."). */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = Call.indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (lineEnd < 0) {
                break;
            }
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.ISO_8859_1);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi >= 0 ? header.substring(0, semi) : header).trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
