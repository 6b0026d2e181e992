package ru.pelraro.mrgservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service's server for tests, on 127.0.0.1: it records each request and answers it with the
 * replies set for its path, in turn (the last one stays). Other paths get 404. The OAuth path
 * hands out a token.
 */
public final class TestServer {
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String authorization;
        public final String contentType;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Deque<Object[]>> replies = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    public final String url;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reply("/oauth/token/", 200, "{\"access_token\":\"server-token\",\"expires_in\":3600,\"access_token_expire\":3600}");
    }

    /**
     * Adds a reply for the path, after those set before.
     */
    public TestServer reply(String path, int code, String body) {
        return reply(path, code, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds a reply for the path with a body of any bytes (an image, say); a HEAD request gets no body.
     */
    public TestServer reply(String path, int code, byte[] body) {
        replies.computeIfAbsent(path, p -> new ConcurrentLinkedDeque<>()).add(new Object[]{code, body});
        return this;
    }

    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Waits, running the main looper, until the path got the given number of requests; returns the last.
     */
    public Request await(String path, int count) throws Exception {
        TestGame.await(() -> requests(path).size() >= count);
        return requests(path).get(count - 1);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange, body);
        // Recorded before the reply, so a test that reads it once the reply arrived finds it.
        requests.add(request);
        Deque<Object[]> queue = replies.get(request.path);
        Object[] reply = queue == null ? new Object[]{404, "{}".getBytes(StandardCharsets.UTF_8)} : queue.size() > 1 ? queue.poll() : queue.peek();
        byte[] bytes = (byte[]) reply[1];
        boolean head = request.method.equals("HEAD");
        exchange.sendResponseHeaders((Integer) reply[0], head ? -1 : bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            if (!head) {
                output.write(bytes);
            }
        }
    }
}
