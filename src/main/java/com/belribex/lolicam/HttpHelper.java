/*
 * Performs blocking HTTP GET and form-style POST requests with HttpURLConnection and hands the
 * results to a ResponseHandler, either on the calling thread or on a new thread for each call.
 * Each request passes through openConnection for the shared headers, then method-specific setup,
 * then getResponseStream for gzip unwrapping, then the handler's parse and finally onResponse with
 * the status code. Any IOException during setup or connection goes to onError instead. copyStream
 * and readString move response bytes into a file or a UTF-8 string for the two ready-made
 * handlers, and both close the response stream.
 */
package com.belribex.lolicam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpHelper {
    /**
     * Reads the whole stream to its end and decodes it as UTF-8; copyStream closes the input
     * whether or not reading succeeds.
     */
    static String readString(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyStream(input, output);
        return new String(output.toByteArray(), "UTF-8");
    }

    /**
     * Both streams are always closed, and close errors are ignored. The buffered output is flushed
     * before closing, so a failed final write throws instead of losing the last partial buffer.
     * Returns the byte count.
     */
    static int copyStream(InputStream input, OutputStream output) throws Exception {
        // Wrapping only when not already buffered avoids a second buffer layer; closing the
        // wrapper also closes the caller's stream.
        if (!(input instanceof BufferedInputStream)) {
            input = new BufferedInputStream(input);
        }

        if (!(output instanceof BufferedOutputStream)) {
            output = new BufferedOutputStream(output);
        }

        // Reads in 8 KiB chunks, and count sums the lengths actually read, so a 20,000-byte body
        // arrives as 8192, 8192 and 3616.
        byte[] buffer = new byte[8192];
        int count = 0;

        int read;
        try {
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                count += read;
            }

            output.flush();
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                ;
            }

            try {
                output.close();
            } catch (Exception e) {
                ;
            }
        }

        return count;
    }

    /**
     * Starts a new, unpooled thread per call, so the handler callbacks run on that thread rather
     * than the caller's. No query parameters are added.
     */
    public static void getAsync(final String strUrl, final HttpHelper.ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                HttpHelper.doGet(strUrl, null, handler);
            }
        }).start();
    }

    public static void doGet(String strUrl, Map<String, String> params, HttpHelper.ResponseHandler handler) {
        String query = buildQuery(params);
        if (query.length() != 0) {
            strUrl = strUrl + "?" + query;
        }

        int code;
        InputStream inUrl;
        try {
            HttpURLConnection connection = openConnection(strUrl);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            code = connection.getResponseCode();
            // With HttpURLConnection, a status of 400 or above makes getInputStream throw, so such
            // responses reach onError rather than onResponse.
            inUrl = getResponseStream(connection);
        } catch (IOException e) {
            if (handler != null) {
                handler.onError(e);
            }

            return;
        }

        // The handler's parse consumes the stream and is responsible for it; both ready-made
        // handlers close it through copyStream. Without a handler, the stream is closed here.
        if (handler != null) {
            Object response = handler.parse(inUrl);
            handler.onResponse(code, response);
        } else {
            try {
                inUrl.close();
            } catch (IOException e) {
                ;
            }
        }

    }

    /**
     * The form values are joined by buildQuery and sent as the POST body, not in the URL.
     */
    public static void postFormAsync(String strUrl, Map<String, String> params, HttpHelper.ResponseHandler handler) {
        String query = buildQuery(params);
        postAsync(strUrl, query, handler);
    }

    public static void postAsync(final String strUrl, final String query, final HttpHelper.ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                HttpHelper.doPost(strUrl, query, handler);
            }
        }).start();
    }

    /**
     * query must be non-null because its bytes are taken directly. Content-Length is the UTF-8
     * byte count, not the character count: "n=é" is 3 characters but 4 bytes.
     */
    public static void doPost(String strUrl, String query, HttpHelper.ResponseHandler handler) {
        int code;
        DataOutputStream os = null;
        InputStream inUrl;
        try {
            HttpURLConnection connection = openConnection(strUrl);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            byte[] bytes = query.getBytes("UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            connection.connect();
            // The body is written after connect(), and getResponseCode then waits for the server's
            // reply.
            os = new DataOutputStream(connection.getOutputStream());
            os.write(bytes);
            os.flush();
            code = connection.getResponseCode();
            inUrl = getResponseStream(connection);
        } catch (IOException e) {
            if (handler != null) {
                handler.onError(e);
            }

            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    ;
                }
            }

        }

        if (handler != null) {
            Object response = handler.parse(inUrl);
            handler.onResponse(code, response);
        }

    }

    /**
     * Since every request asks for gzip through Accept-Encoding, a body the server marks as gzip
     * is unwrapped here; any other encoding is passed through as received.
     */
    private static InputStream getResponseStream(HttpURLConnection conn) throws IOException {
        InputStream input = null;
        String encoding = conn.getContentEncoding();
        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            input = new GZIPInputStream(conn.getInputStream());
        } else {
            input = conn.getInputStream();
        }

        return (InputStream) input;
    }

    /**
     * Every request gets the same headers, including the form Content-Type, even for GET. The
     * protocol check only selects the cast; both branches open the connection the same way.
     */
    private static HttpURLConnection openConnection(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn;
        if (url.getProtocol().toLowerCase(Locale.US).equals("https")) {
            // HTTPS uses the platform's default certificate and hostname checks
            conn = (HttpsURLConnection) url.openConnection();
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.addRequestProperty("Accept-Encoding", "gzip");
        return conn;
    }

    /**
     * Keys and values are appended as given, with no URL encoding, in the map's iteration order.
     * {a=1, b=2} builds "a=1&b=2&", and the trailing "&" is removed. A null or empty map yields
     * "", which doGet treats as having no query.
     */
    private static String buildQuery(Map<String, String> params) {
        String query = "";
        if (params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder();
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                builder.append((String) entry.getKey());
                builder.append("=");
                builder.append((String) entry.getValue());
                builder.append("&");
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            query = builder.toString();
            return query;
        } else {
            return query;
        }
    }

    /**
     * parse runs before onResponse on the same thread, and its return value becomes the result;
     * when the connection fails, onError is called in place of both.
     */
    public interface ResponseHandler<T> {
        T parse(InputStream stream);

        void onResponse(int status, T result);

        void onError(IOException exception);
    }

    /**
     * Subclasses supply onResponse and onError. The result is the File written, or null when
     * copying fails, so onResponse must accept a null result. An existing file at the path is
     * overwritten.
     */
    public abstract static class FileResponseHandler implements HttpHelper.ResponseHandler {
        private String filePath;

        public FileResponseHandler(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public final Object parse(InputStream stream) {
            return this.saveToFile(stream);
        }

        private File saveToFile(InputStream stream) {
            try {
                HttpHelper.copyStream(stream, new FileOutputStream(filePath));
                return new File(filePath);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The result is the UTF-8 body text, or null when reading fails; subclasses supply onResponse
     * and onError.
     */
    public abstract static class StringResponseHandler implements HttpHelper.ResponseHandler {
        public StringResponseHandler() {
        }

        @Override
        public final Object parse(InputStream stream) {
            return readText(stream);
        }

        private static String readText(InputStream stream) {
            try {
                return HttpHelper.readString(stream);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
