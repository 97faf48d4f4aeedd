/*
 * Volley request that sends an optional string body as JSON, gzipping it when the caller's headers
 * ask for gzip Content-Encoding, and parses the response into responseClass with Gson. Response
 * bodies marked gzip are inflated first, then decoded with the charset from the response headers.
 * Undecodable gzip, an unsupported charset or malformed JSON each become a ParseError for the
 * error listener. Parsed results reach the caller's listener through deliverResponse. Priority
 * defaults to NORMAL until setPriority is called, and the cache key is whatever the caller passed.
 */
package com.talnoria.esocialbike.mobileapp.lib.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class VolleyRestRequest<T> extends Request<T> {

    public static final String VOLLEY_REST_REQUEST = "VolleyRestRequest";
    public static final String CONTENT_ENCODING = "Content-Encoding";

    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    /**
     * Sent as the request headers and also consulted by getBody. When null, Volley's default
     * headers are sent and the body is never gzipped.
     */
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private Priority priority;
    private String body;
    private static final String JSON_CONTENT_TYPE =
            String.format("application/json; charset=%s", "utf-8");
    /**
     * Returned unchanged by getCacheKey, so requests given the same key share one cache entry.
     */
    private String cacheKey;

    public VolleyRestRequest(int method,
                             String URL,
                             Class<T> responseClass,
                             Map<String, String> headers,
                             String body,
                             String cacheKey,
                             Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        super(method, URL, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
        this.body = body;
        this.cacheKey = cacheKey;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        // Stays empty when body is null, so a request without a body sends zero bytes.
        byte[] outputInBytes = new byte[0];

        try {
            if (body != null) {
                //Check if there is the gzip header.
                if (headers != null && headers.get(CONTENT_ENCODING) != null && "gzip".equalsIgnoreCase(headers.get(CONTENT_ENCODING))) {
                    // Chosen only when the caller's Content-Encoding header equals gzip ignoring
                    // case, so "GZIP" also matches.
                    outputInBytes = compressRequest(body);
                } else {
                    outputInBytes = body.getBytes("utf-8");
                }
            }
        } catch (IOException e) {
            TalnoriaLogger.logError(VOLLEY_REST_REQUEST, "Unsupported Encoding while trying to get the bytes of "
                    + body + " using gzip ", e);
            try {
                // Fallback when compression threw: the uncompressed UTF-8 bytes are sent instead.
                outputInBytes = body.getBytes("utf-8");
            } catch (UnsupportedEncodingException ex) {
                TalnoriaLogger.logError(VOLLEY_REST_REQUEST, "Unsupported Encoding while trying to get the bytes of "
                        + body + " using " + "utf-8", ex);
            }
        }

        return outputInBytes;
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Caller headers replace Volley's defaults entirely rather than being merged with them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getPostBodyContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : Priority.NORMAL;
    }

    /**
     * True if the HTTP response has the Content-Encoding: gzip header.
     */
    private boolean hasGzipEncoding(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        // The value is compared ignoring case. A missing, empty or null header map means the body
        // is treated as plain.
        return headers != null &&
                !headers.isEmpty() &&
                headers.containsKey(CONTENT_ENCODING) &&
                "gzip".equalsIgnoreCase(headers.get(CONTENT_ENCODING));
    }

    /**
     * Compresses the request string using gzip.
     *
     * @param data
     *
     * @return byte array of the compressed input string.
     *
     * @throws IOException
     */
    public static byte[] compressRequest(String data) throws IOException {
        // The input length is only a capacity hint; the buffer grows as needed. getBytes() here
        // uses the platform default charset, unlike the explicit UTF-8 in getBody.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length());
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data.getBytes());
        // Closing the gzip stream writes its trailer. Reading bos before this point would give an
        // incomplete archive.
        gzip.close();
        byte[] compressed = bos.toByteArray();
        bos.close();
        return compressed;
    }

    protected static byte[] decompressResponse(byte[] response) throws IOException {
        GZIPInputStream gzis = null;
        ByteArrayOutputStream outbuf = null;
        byte[] data = null;
        int n;
        ByteArrayInputStream in = null;
        try {
            byte[] buffer = new byte[8192];

            in = new ByteArrayInputStream(response);
            gzis = new GZIPInputStream(in);
            outbuf = new ByteArrayOutputStream();

            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the gzip
            // stream.
            while ((n = gzis.read(buffer, 0, buffer.length)) != -1) {
                outbuf.write(buffer, 0, n);
            }
            data = outbuf.toByteArray();
        } finally {
            if (outbuf != null) {
                outbuf.close();
            }
            if (in != null) {
                in.close();
            }
            // Closing the byte-array streams first does no harm, since their close methods have no
            // effect.
            if (gzis != null) {
                gzis.close();
            }
        }

        return data;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = null;

        try {
            // Try to decompress it.
            if (hasGzipEncoding(response)) {
                try {
                    byte[] decompressedBytes = decompressResponse(response.data);
                    // parseCharset takes the charset from Content-Type and falls back to
                    // ISO-8859-1 when none is given.
                    json = new String(decompressedBytes, HttpHeaderParser.parseCharset(response.headers));
                } catch (IOException e) {
                    // Undecodable gzip data is reported to the error listener as a parse error.
                    return Response.error(new ParseError(e));
                }
            } else {
                json = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            }
            // Gson yields null for empty input, which becomes a successful null result.
            // parseCacheHeaders derives the cache entry's expiry from the response headers.
            return Response.success(
                    gson.fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Read by getPriority; passing null falls back to NORMAL.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Compresses the request bytes using gzip.
     *
     * @param data
     *
     * @return byte array of the compressed input.
     *
     * @throws IOException
     */
    public static byte[] compressRequest(byte[] data) throws IOException {
        // Same steps as the String overload, but the bytes are compressed as given, with no
        // charset conversion.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        gzip.close();
        byte[] compressed = bos.toByteArray();
        bos.close();
        return compressed;
    }
}
