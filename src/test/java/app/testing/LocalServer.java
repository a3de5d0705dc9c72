/*
 * Tests set answers by path, the code under test finds this server through the base URL property,
 * and tests read back what was sent with requestsTo. The server's handler thread adds to the
 * request list while the test thread reads it, so both the answers map and the list are concurrent
 * collections. Each instance sets and clears the same system property, so creating a second server
 * repoints the base URL while the first is open.
 */
package app.testing;

import com.hyprmx.android.sdk.utility.HyprMXProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad server for tests: an HTTP server on 127.0.0.1 that answers each path with the status and
 * body set for it (404 otherwise) and records every request. Starting it points the library's base
 * URL setting at it.
 */
public final class LocalServer implements Closeable {
    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        /**
         * Raw query string, or null when the URL has none.
         */
        public final String query;
        /**
         * Body decoded as UTF-8, empty for a request without one.
         */
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final class Answer {
        final int code;
        final byte[] body;

        Answer(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();
    /**
     * Every request lands here in arrival order, including ones answered with 404.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)));
            // Answers match on the path alone, so a query string does not change which answer is
            // sent.
            Answer answer = answers.get(exchange.getRequestURI().getPath());
            if (answer == null) {
                answer = new Answer(404, new byte[0]);
            }
            // With HttpExchange a length of -1 means no body follows, so a 404 or an empty answer
            // sends none; otherwise the exact length is declared.
            exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        });
        server.start();
        System.setProperty(HyprMXProperties.BASE_URL_PROPERTY, url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalServer answer(String path, int code, String body) {
        return answer(path, code, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String path, int code, byte[] body) {
        answers.put(path, new Answer(code, body));
        return this;
    }

    /** The requests made to the path, in order. */
    public List<Request> requestsTo(String path) {
        // A copy, so the caller can iterate it while further requests arrive.
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
        // Cleared so that code run afterwards does not send requests to this stopped server.
        System.clearProperty(HyprMXProperties.BASE_URL_PROPERTY);
    }
}
