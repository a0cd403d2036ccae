/*
 * Stand-in for the vendor's web backend (the portal behind UrlPrefixUtils' hosts) that the app and
 * the zendeto SDK call: Controllers/mobilev2/..., Controllers/*.ashx and Firmware/<file>. That
 * server can't be had, so this is a small in-process HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver). Its state lives in memory (BackendState), seeded from
 * stubs/server/backend-data.json, and every answer is computed from the request and that state.
 *
 * Tests: BackendServer server = BackendServer.startForApp(); (a free port; sets the system property
 * melretia.baseUrl that Config.getBaseURL honours) ... server.stop(); or start() / getBaseUrl().
 * Other parts add endpoints with register(path, handler) / registerPrefix.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One endpoint. Handlers run one at a time (they hold the state's lock). */
    public interface Handler {
        void handle(Request request, Response response) throws Exception;
    }

    public static final String DATA_FILE = "stubs/server/backend-data.json";
    /** The setting that overrides the app's base URL (Config.getBaseURL). */
    public static final String BASE_URL_PROPERTY = "melretia.baseUrl";

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendState state;
    /** Exact paths (lower case, no leading slash): the portal ignores the case of its paths. */
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Path prefixes (lower case), e.g. "firmware/". */
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();

    private BackendServer(int port, BackendState state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        Endpoints.registerAll(this);
    }

    /** Starts on a free port with the default data file. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts on the given port (0 = a free one) with the default data file. */
    public static BackendServer start(int port) {
        return start(port, findDataFile());
    }

    public static BackendServer start(int port, File dataFile) {
        try {
            BackendServer server = new BackendServer(port, BackendState.load(dataFile));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** Starts on a free port and points the app at it (system property melretia.baseUrl). */
    public static BackendServer startForApp() {
        BackendServer server = start();
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public void stop() {
        if (getBaseUrl().equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The app's base URL for this server; callers append paths such as "Controllers/...". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public BackendState getState() {
        return state;
    }

    /** Registers (or replaces) the handler of one path, given relative to the base URL. */
    public void register(String path, Handler handler) {
        routes.put(normalise(path), handler);
    }

    /** Registers a handler for every path that starts with the given prefix. */
    public void registerPrefix(String prefix, Handler handler) {
        prefixRoutes.put(normalise(prefix), handler);
    }

    /** The README's start command: runs on the given port (default: a free one) until killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.getBaseUrl()
                + " (run the app with -Dmelretia.baseUrl=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    static File findDataFile() {
        String given = System.getProperty("melretia.serverData");
        if (given != null) {
            return new File(given);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File file = new File(dir, DATA_FILE);
            if (file.isFile()) {
                return file;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException(DATA_FILE + " not found above " + System.getProperty("user.dir"));
    }

    private static String normalise(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.toLowerCase(Locale.ROOT);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response = new Response();
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.route);
            if (handler == null) {
                for (Map.Entry<String, Handler> entry : prefixRoutes.entrySet()) {
                    if (request.route.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                    }
                }
            }
            if (handler == null) {
                response.status(404).text("No such endpoint: " + request.path);
            } else {
                synchronized (state) {
                    handler.handle(request, response);
                }
            }
        } catch (Exception e) {
            response.status(500).text(String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        byte[] body = response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A parsed request: query and form fields together (query first), plus multipart parts. */
    public static final class Request {
        public final String method;
        public final String path;
        final String route;
        public final String query;
        public final byte[] body;
        public final String contentType;
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        private final Map<String, byte[]> files = new LinkedHashMap<>();
        public final String basicUser;
        public final String basicPassword;
        public final String host;
        private final com.sun.net.httpserver.Headers headers;

        Request(HttpExchange exchange) throws IOException {
            headers = exchange.getRequestHeaders();
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            route = normalise(URLDecoder.decode(path, "UTF-8"));
            query = exchange.getRequestURI().getRawQuery();
            host = exchange.getRequestHeaders().getFirst("Host");
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            addPairs(query);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                addPairs(new String(body, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart();
            }
            String user = null;
            String password = null;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    user = pair.substring(0, colon);
                    password = pair.substring(colon + 1);
                }
            }
            basicUser = user;
            basicPassword = password;
        }

        /** The first value of a request header (any case); null when absent. */
        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The first value of a field (query before body); null when absent. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }

        /** Field lookup ignoring the case of the name (the callers case the same key differently). */
        public String paramIgnoreCase(String name) {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        public int intParam(String name, int fallback) {
            String value = paramIgnoreCase(name);
            try {
                return value == null ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        public Map<String, List<String>> allParams() {
            return params;
        }

        /** Multipart file parts by field name. */
        public Map<String, byte[]> files() {
            return files;
        }

        private void addPairs(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private void parseMultipart() {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                partStart += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headerEnd > 0 && headerEnd < next) {
                    String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                    int dataStart = headerEnd + 4;
                    int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
                    byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                    String name = headerValue(headers, "name");
                    if (name != null) {
                        if (headerValue(headers, "filename") != null) {
                            files.put(name, data);
                        } else {
                            params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                        }
                    }
                }
                start = next;
            }
        }

        private static String headerValue(String headers, String key) {
            String marker = " " + key + "=\"";
            int at = headers.indexOf(marker);
            if (at < 0) {
                marker = ";" + key + "=\"";
                at = headers.indexOf(marker);
            }
            if (at < 0) {
                return null;
            }
            int end = headers.indexOf('"', at + marker.length());
            return end < 0 ? null : headers.substring(at + marker.length(), end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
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

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** What a handler answers: status, content type and body. */
    public static final class Response {
        private static final Gson GSON = new com.google.gson.GsonBuilder().serializeNulls().create();
        int status = 200;
        String contentType = "text/plain; charset=utf-8";
        byte[] body = new byte[0];

        public Response status(int code) {
            status = code;
            return this;
        }

        public Response json(JsonElement json) {
            contentType = "application/json; charset=utf-8";
            body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public Response text(String text) {
            contentType = "text/plain; charset=utf-8";
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public Response binary(byte[] data) {
            contentType = "application/octet-stream";
            body = data;
            return this;
        }

        public Response bytes(byte[] data, String type) {
            contentType = type;
            body = data;
            return this;
        }
    }
}
