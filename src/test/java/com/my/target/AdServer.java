/*
 * A test HTTP server on loopback, started by the constructor and stopped by close, so it suits
 * before/after hooks. Tests pass url() as a host, then read paths to see which requests were made
 * and in what order.
 */
package com.my.target;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A local ad server: answers each path in bodies with 200 and its body, others with 404, and records the paths asked. */
final class AdServer implements AutoCloseable {

    final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    AdServer(Map<String, String> bodies) throws IOException {
        // Port 0 lets the system choose a free port, and url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            String body = bodies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 with no body; a 200 declares exactly the UTF-8 byte
            // count of its body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
