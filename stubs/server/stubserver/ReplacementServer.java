/*
 * Stand-in for the app's backend hosts and the rewards SDK's API, which can't be had here: one small HTTP server on
 * 127.0.0.1 and a free port that keeps its state in memory. Tests and the start command run it in the same JVM and
 * point the app at it through the system property "ryder.server".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class ReplacementServer {

    public static final String PROPERTY = "ryder.server";

    private static ReplacementServer instance;

    public final RyderApi ryder = new RyderApi();
    public final SdkApi sdk = new SdkApi();
    private final HttpServer server;

    private ReplacementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/v3/", exchange -> serve(exchange, true));
        server.createContext("/", exchange -> serve(exchange, false));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once per JVM and points the app's setting at it. */
    public static synchronized ReplacementServer start() throws IOException {
        if (instance == null) {
            instance = new ReplacementServer();
        }
        System.setProperty(PROPERTY, instance.baseUrl());
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange, boolean isSdk) throws IOException {
        Reply reply;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // multipart bodies carry files: ISO-8859-1 keeps every byte
            String body = read(exchange.getRequestBody(), type != null && type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authentication-Token"), type, body);
            reply = isSdk ? sdk.handle(request) : ryder.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"message\":\"" + e + "\"}");
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.status == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    /** One request as the handlers see it. */
    public static class Request {
        public final String method, path, query, token, contentType, body;

        Request(String method, String path, String query, String token, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One answer: status, body and its type. */
    public static class Reply {
        public final int status;
        public final String body, contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Reply json(int status, String body) {
            return new Reply(status, body, "application/json; charset=utf-8");
        }

        public static Reply html(String body) {
            return new Reply(200, body, "text/html; charset=utf-8");
        }
    }
}
