/*
 * Stand-in for the servers this app talks to (the app's backend, the web SDK's, the face SDK's and
 * the record SDK's), which can't be had here: one small HTTP server on loopback, state in memory.
 * Each backend is a handler chosen by the request's Host header (the app.net.ServerSetting
 * interceptor keeps the code's host name there). Started by the launch harness and by tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {
    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, HttpHandler> backends = new LinkedHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server (once per JVM) with every backend, and points the app's setting at it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
            // one line per backend: host suffix of the code's fixed host -> handler
            running.route("statics.mall.example", new StaticsBackend());
            running.route("mall.example", new AppBackend());
            running.route(RecordBackend.HOST, new RecordBackend());
            for (String host : CfaBackend.HOSTS) running.route(host, new CfaBackend());
            FaceBackend.register(running);
        }
        System.setProperty("app.server", running.url());
        return running;
    }

    public static synchronized StandInServer get() {
        return running;
    }

    /** Requests whose Host ends with hostSuffix go to handler. */
    public synchronized void route(String hostSuffix, HttpHandler handler) {
        backends.put(hostSuffix, handler);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends HttpHandler> T backend(String hostSuffix) {
        return (T) backends.get(hostSuffix);
    }

    /** Requests being answered now (the launch harness waits for them). */
    public int busy() {
        return busy.get();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler = null;
        synchronized (this) {
            for (Map.Entry<String, HttpHandler> entry : backends.entrySet()) {
                if (host.endsWith(entry.getKey())) {
                    handler = entry.getValue();
                    break;
                }
            }
        }
        try {
            if (handler == null) {
                Http.send(exchange, 404, "text/plain", ("no backend for " + host).getBytes("UTF-8"));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
            busy.decrementAndGet();
        }
    }
}
