package com.bravimex.arguide;

import com.ixralio.lib.core.utils.OkHttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * A local HTTP server on loopback, and the OkHttpUtil client that sends every request's host to
 * it (the URLs in the code name hosts that are not here). Answers are set per path.
 */
public final class LocalHttp {
    /**
     * Static, so one server and its counts are shared by every test in the JVM.
     */
    private static HttpServer server;
    private static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private LocalHttp() {
    }

    /** Starts the server once and hands OkHttpUtil its client, before anything else makes one. */
    public static synchronized void install() throws IOException {
        // Later calls do nothing and keep the first port and client.
        if (server != null) return;
        // Port 0 lets the system pick a free port, read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before the lookup, so requests that get a 404 are counted too. Counts are
            // never reset.
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = answers.get(path);
            // Length -1 means no body, which suits a 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        OkHttpUtil.setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only scheme, host and port change. Path and query are kept, so answers are keyed by
            // the path of the URL the code names. HTTPS becomes plain HTTP.
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
    }

    public static int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * A null body removes the answer, so the path returns 404 again.
     */
    public static void answer(String path, byte[] body) {
        if (body == null) answers.remove(path); else answers.put(path, body);
    }
}
