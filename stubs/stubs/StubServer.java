/*
 * Stand-in for the vendor's web API server, for tests and the start command; not part of the app.
 * A small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers the app's endpoints
 * under /api/<endpoint> and /api2/<endpoint> from the seed data in stubs/seed.json, keeping the
 * changes requests make in memory (StubApi holds the data and the answers).
 *
 * Tests: StubServer.start() (once per JVM, whatever class loader calls it) and StubServer.reset()
 * (back to the seed). Standalone: java -cp <classes>:<gson jar> stubs.StubServer
 * The port comes from the system property franchiseinsights.api (default
 * http://127.0.0.1:18765/api/). GET /stub/outbox lists the verification codes it "emailed";
 * GET /stub/accounts each account's phone on file and notifications setting.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {
    public static final String DEFAULT_API = "http://127.0.0.1:18765/api/";
    // JVM-wide slots (System properties hold any object): every class loader's copy of this class
    // finds the one running server and the reset of the copy that started it.
    static final String SERVER_KEY = "franchiseinsights.stub.server";
    static final String RESET_KEY = "franchiseinsights.stub.reset";

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in API server listening on " + System.getProperty("franchiseinsights.api", DEFAULT_API));
    }

    /** Starts the server once per JVM; later calls (from any class loader) do nothing. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(SERVER_KEY) != null) {
                return;
            }
            try {
                URL base = new URL(System.getProperty("franchiseinsights.api", DEFAULT_API));
                int port = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
                final StubApi api = new StubApi(loadSeed());
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", exchange -> handle(api, exchange));
                server.start();
                props.put(SERVER_KEY, server);
                props.put(RESET_KEY, (Runnable) api::reset);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in API server did not start", e);
            }
        }
    }

    /** Stops the server, as when the network is down, until the next start() or reset(). */
    public static void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object server = props.remove(SERVER_KEY);
            if (server != null) {
                ((HttpServer) server).stop(0);
            }
        }
    }

    /** Restores the seed state (starting the server first when it is not running). */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET_KEY)).run();
    }

    /** The seed: class path resource /stubs/seed.json, else the file stubs/seed.json. */
    static JsonObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubs/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs", "seed.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    static void handle(StubApi api, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String endpoint = null;
            for (String prefix : new String[]{"/api/", "/api2/"}) {
                if (path.startsWith(prefix)) {
                    endpoint = path.substring(prefix.length());
                }
            }
            String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            if ("/stub/outbox".equals(path)) {
                send(exchange, 200, "application/json", api.outbox().toString());
            } else if ("/stub/accounts".equals(path)) {
                send(exchange, 200, "application/json", api.accounts().toString());
            } else if ("ip".equals(endpoint)) {
                send(exchange, 200, "text/plain", remote);
            } else if (endpoint == null) {
                send(exchange, 404, "application/json", StubApi.failed("unknown path " + path).toString());
            } else {
                JsonElement answer = api.answer(endpoint, params, remote);
                send(exchange, answer == null ? 404 : 200, "application/json",
                        (answer == null ? StubApi.failed("unknown endpoint " + endpoint) : answer).toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", StubApi.failed("stand-in server error: " + e).toString());
        }
    }

    /** Form-urlencoded pairs; a repeated name (history_ids[]) keeps every value. */
    static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
