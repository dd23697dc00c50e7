package ru.sylarix.ilock.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the key share server (ShareService), on 127.0.0.1. POST /key stores the posted key JSON under a
 * new token and answers 201 with {"token":..., "model": <the key>}; GET /key?token=T answers 200 with the same
 * envelope, or 404 for a token it doesn't hold. Keys live in memory while it runs.
 * Start by hand: java stubs/hosts/ru/sylarix/ilock/hosts/ShareStandInServer.java [port]
 */
public final class ShareStandInServer {

    private final HttpServer server;
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public ShareStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/key", this::handle);
        server.start();
    }

    /** The value for the system property ilock.share.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{") || !body.endsWith("}")) {
                answer(ex, 400, "");
                return;
            }
            String token = UUID.randomUUID().toString();
            keys.put(token, body);
            answer(ex, 201, envelope(token, body));
        } else if ("GET".equals(ex.getRequestMethod())) {
            String token = query != null && query.startsWith("token=") ? query.substring(6) : null;
            String key = token == null ? null : keys.get(token);
            if (key == null) answer(ex, 404, "");
            else answer(ex, 200, envelope(token, key));
        } else {
            answer(ex, 405, "");
        }
    }

    private static String envelope(String token, String model) {
        return "{\"token\":\"" + token + "\",\"model\":" + model + "}";
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ShareStandInServer server = new ShareStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8228);
        System.out.println("Share server stand-in at " + server.baseUrl() + " (-Dilock.share.baseUrl=" + server.baseUrl() + ")");
    }
}
