package com.talnoria.esocialbike.mobileapp.social;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for Facebook's Graph server, which the host cannot reach. The served SDK opens each
 * Graph connection in GraphRequest.Companion.createConnection; this shadow lets it do so on the
 * same address, but the connection it opens answers "me" with the profile a test sets (JSON as
 * Graph sends it) and any other path with a Graph error. The SDK itself writes the request and
 * reads the answer. Use with {@code @Config(shadows = StandInGraph.class)}.
 */
@Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
public class StandInGraph {

    /** The Graph "me" object of the user whose token the SDK holds; null answers an error. */
    public static String me;

    @RealObject
    private Object companion;

    @Implementation
    protected HttpURLConnection createConnection(URL url) throws IOException {
        URL graph = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile(), new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return answer(u);
            }
        });
        return reflector(CompanionReflector.class, companion).createConnection(graph);
    }

    private static HttpURLConnection answer(URL url) {
        boolean found = me != null && url.getPath().endsWith("/me");
        String body = found ? me : "{\"error\":{\"message\":\"Unknown path components\",\"type\":\"OAuthException\",\"code\":2500}}";
        return new HttpURLConnection(url) {
            @Override
            public int getResponseCode() {
                return found ? HTTP_OK : HTTP_BAD_REQUEST;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public InputStream getErrorStream() {
                return getInputStream();
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    @ForType(className = "com.facebook.GraphRequest$Companion")
    interface CompanionReflector {

        @Direct
        HttpURLConnection createConnection(URL url);
    }
}
