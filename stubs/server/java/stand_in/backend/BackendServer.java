// Stand-in for the app's backend: a small HTTPS server that answers the app's API calls
// from the data files in stubs/server/data. It is not part of the app.
package stand_in.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point: {@code main} or {@link #start()} / {@link #stop()} from a test. Settings are read
 * from system properties {@code backend.<name>}, then from {@code <home>/data/backend.properties}
 * ({@code <name>}), then defaults: home=stubs/server, port=443, data=target/backend-data,
 * keystore (required), keystore.password=changeit, truststore (only used when keys are made),
 * appId, secret, font, host, pay=src/main/assets/Pay.xml.
 *
 * The HTTP layer is a minimal HTTP/1.1 reader over an SSLServerSocket, not
 * com.sun.net.httpserver: the app sends raw JSON in query strings (eventStat's metaJson) and that
 * server rejects such request lines with 400 before any handler runs.
 */
public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Properties FILE_SETTINGS = new Properties();
    private static ServerSocket serverSocket;
    private static ExecutorService pool;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(setting("port", "443"));
        if (start(port)) {
            System.out.println("backend stand-in listening on https://127.0.0.1:" + port + "/ (data " + home() + ")");
        } else {
            System.out.println("backend stand-in already running on port " + port);
        }
    }

    public static boolean start() throws IOException {
        return start(Integer.parseInt(setting("port", "443")));
    }

    /** Starts the server; returns false when something already listens on the port (found running). */
    public static synchronized boolean start(int port) throws IOException {
        if (serverSocket != null || isListening(port)) {
            return false;
        }
        try {
            Keys.ensure(setting("keystore", null), setting("truststore", null), setting("keystore.password", "changeit"));
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers(), null, null);
            // Listens on the loopback address only, so just clients on this machine can connect,
            // unlike the real backend, which phones reach over the network.
            serverSocket = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot set up TLS: " + e, e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend-stand-in-accept");
        acceptor.start();
        return true;
    }

    public static synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        serverSocket = null;
        pool = null;
    }

    private static boolean isListening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static javax.net.ssl.KeyManager[] keyManagers() throws Exception {
        String path = setting("keystore", null);
        if (path == null) {
            throw new IOException("set -Dbackend.keystore=<keystore file> (see stubs/server/README.md)");
        }
        char[] password = setting("keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(path.endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        return kmf.getKeyManagers();
    }

    // ---- settings and data ----

    static synchronized String setting(String name, String def) {
        String v = System.getProperty("backend." + name);
        if (v != null) {
            return v;
        }
        if (FILE_SETTINGS.isEmpty()) {
            File f = new File(home(), "data/backend.properties");
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    FILE_SETTINGS.load(in);
                } catch (IOException ignored) {
                }
            }
        }
        return FILE_SETTINGS.getProperty(name, def);
    }

    static File home() {
        return new File(System.getProperty("backend.home", "stubs/server"));
    }

    /** The folder where feedback, events, clicks and orders are appended. */
    static File storeDir() {
        File dir = new File(setting("data", "target/backend-data"));
        dir.mkdirs();
        return dir;
    }

    /** Reads a data file fresh on each call, so edits show up without a restart. */
    static JsonElement data(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(home(), "data/" + name).toPath());
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
    }

    // ---- one request ----

    /** What a handler sees: path without the leading slash, the merged query and form parameters, the host, the body. */
    static final class Req {
        String method;
        String path;
        String host;
        String body;
        final Map<String, String> params = new HashMap<>();

        String p(String name) {
            return params.get(name);
        }

        String p(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String lang() {
            return p("lang", "en");
        }

        /** Absolute URL on this server's own host for a "files/..." reference. */
        String url(String rel) {
            return "https://" + host + "/" + rel;
        }
    }

    /** An answer: status, content type and body. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(JsonElement e) {
            return new Res(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(Socket s) {
        try {
            s.setSoTimeout(20000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            Req req = new Req();
            req.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            if (target.startsWith("https://") || target.startsWith("http://")) {
                target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            }
            int q = target.indexOf('?');
            req.path = decode(q < 0 ? target : target.substring(0, q)).replaceAll("^/+", "");
            req.host = headers.containsKey("host") ? headers.get("host") : setting("host", "api.camera-backend.example");
            if (q >= 0) {
                parseForm(target.substring(q + 1), req.params);
            }
            String contentType = headers.getOrDefault("content-type", "");
            String text = new String(body, StandardCharsets.UTF_8);
            req.body = text;
            Res res;
            try {
                if (contentType.contains("json") && text.trim().startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                        req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else if (body.length > 0) {
                    parseForm(text, req.params);
                }
                res = Endpoints.route(req);
            } catch (Exception e) {
                JsonObject err = new JsonObject();
                err.addProperty("code", "-2");
                err.addProperty("msg", "server error: " + e);
                res = new Res(500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + res.type + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(req.method)) {
                out.write(res.body);
            }
            out.flush();
        } catch (Exception e) {
            // a broken connection only loses that request
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        return c == -1 && buf.size() == 0 ? null : new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                copy(in, buf, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, buf, Integer.parseInt(headers.get("content-length")));
        }
        return buf.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] b = new byte[8192];
        while (n > 0) {
            int r = in.read(b, 0, Math.min(b.length, n));
            if (r < 0) {
                break;
            }
            out.write(b, 0, r);
            n -= r;
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Percent-decoding that never fails: a '%' not followed by two hex digits is kept as is. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '+') {
                out.write(' ');
            } else if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Copies a data tree for one request: "files/..." strings become URLs on the request's host,
     * "md5:files/..." strings become the MD5 of that file as served, and an object holding only
     * language keys (en, zh_CN, zh_TW) becomes the text for the request's lang.
     */
    static JsonElement resolve(JsonElement e, Req r) throws IOException {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolve(x, r));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() > 0 && isLangMap(o)) {
                return new JsonPrimitive(pickLang(o, r.lang()));
            }
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                c.add(en.getKey(), resolve(en.getValue(), r));
            }
            return c;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("files/")) {
                return new JsonPrimitive(r.url(s));
            }
            if (s.startsWith("md5:")) {
                byte[] file = FileMaker.bytes(s.substring(4));
                return new JsonPrimitive(file == null ? "" : FileMaker.md5(file));
            }
        }
        return e;
    }

    private static boolean isLangMap(JsonObject o) {
        for (String k : o.keySet()) {
            if (!k.equals("en") && !k.startsWith("zh")) {
                return false;
            }
        }
        return true;
    }

    /** Exact match (zh_TW), then the language alone (zh -> zh_CN), then English. */
    static String pickLang(JsonObject o, String lang) {
        if (o.has(lang)) {
            return o.get(lang).getAsString();
        }
        String base = lang.split("[_-]")[0];
        for (String k : o.keySet()) {
            if (k.startsWith(base)) {
                return o.get(k).getAsString();
            }
        }
        return o.has("en") ? o.get("en").getAsString() : o.entrySet().iterator().next().getValue().getAsString();
    }
}
