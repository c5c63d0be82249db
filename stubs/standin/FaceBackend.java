/*
 * Stand-in for the face SDK's backend (which can't be had): the light grey list on the CDN, the
 * live-resource request (the server picks the live sequence, the actions and the light colours
 * from the request), the SDK's two sign-ins (signlogin, ssoLogin: session token and the debug_msg
 * salt cookie), and the risk SDK's device-package endpoint. State in memory. Routed for the face
 * hosts (facesdk.example, cdn.example) and, in front of the web SDK's backend, for the face paths
 * the web SDK's host serves (CFA mode: resourceUrl and turingBaseUrl live there).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FaceBackend implements HttpHandler {
    /** The web SDK's host, where CFA mode's face requests go. */
    static final String CFA_HOST = "cmefop.service.example";

    /** Phone models kept off the light check (the CDN's grey list). */
    public final List<String> lightControlModels = new CopyOnWriteArrayList<>();
    /** webankToken -> salt of each signed-in session. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The answer each resource request got, by bizScene. */
    public final Map<String, JsonObject> resources = new ConcurrentHashMap<>();
    private final Set<String> usedNonces = ConcurrentHashMap.newKeySet();
    private final byte[] secret = new byte[32];
    private final HttpHandler others;

    FaceBackend(HttpHandler others) {
        this.others = others;
        new SecureRandom().nextBytes(secret);
    }

    /** Routes the face hosts here, and the face paths of the web SDK's host (other paths go on). */
    public static void register(StandInServer server) {
        FaceBackend backend = new FaceBackend(server.backend(CFA_HOST));
        server.route("facesdk.example", backend);
        server.route("cdn.example", backend);
        server.route(CFA_HOST, backend);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/hj-sdk/WbLightConfig.json")) {
            JsonObject list = new JsonObject();
            JsonArray models = new JsonArray();
            lightControlModels.forEach(models::add);
            list.add("androidLightControlList", models);
            Http.json(exchange, list.toString());
        } else if (path.endsWith("/sdkFaceLiving/queryLivingInfo") || path.endsWith("/getresource")
                || path.endsWith("/getresource_ds")) {
            Http.json(exchange, resource(Http.body(exchange), session(exchange)).toString());
        } else if (path.endsWith("/weapp/h5/signlogin")) {
            Map<String, String> q = Http.query(exchange);
            JsonObject body = parse(Http.body(exchange));
            String mismatch = body == null || !q.getOrDefault("APP_ID", "").equals(string(body, "app_id"))
                    || !q.getOrDefault("userId", "").equals(string(body, "user_id")) ? "app_id/user_id不一致" : null;
            signIn(exchange, q.get("APP_ID"), q.get("userId"), q.get("nonce"), q.get("sign"), q.get("version"), "-", mismatch);
        } else if (path.endsWith("/api/base/ssoLogin")) {
            Map<String, String> q = Http.query(exchange);
            signIn(exchange, q.get("app_id"), q.get("user_id"), q.get("nonce"), q.get("sign"), q.get("version"),
                    q.get("order_no"), null);
        } else if (path.endsWith("/rrs/init_device")) {
            byte[] devicePackage = Http.bytes(exchange);
            if (devicePackage.length == 0) {
                Http.send(exchange, 400, "text/plain", "empty device package".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(exchange, 200, "application/octet-stream", digest(devicePackage, secret));
            }
        } else if (FaceCompare.handles(path)) {
            FaceCompare.handle(exchange, this);
        } else if (others != null) {
            others.handle(exchange);
        } else {
            Http.send(exchange, 404, "text/plain", ("no face api " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The live steps for a request: always the silent check; actions (one or two of 1 shake, 2
     * blink, 3 open mouth) picked from the request's hash; the light check only when the
     * reported ambient light lets screen colours show on the face (5..800 lux), with colours
     * picked from the hash too.
     */
    private JsonObject resource(String text, String session) {
        JsonObject req = parse(text);
        JsonObject reply = new JsonObject();
        reply.addProperty("bizSeqNo", UUID.randomUUID().toString().replace("-", ""));
        String key = req == null ? "" : !string(req, "bizScene").isEmpty() ? string(req, "bizScene")
                : !string(req, "ecifNo").isEmpty() ? string(req, "ecifNo") : session;
        if (key.isEmpty()) {
            reply.addProperty("code", "66660002");
            reply.addProperty("msg", "请求参数不完整");
            return reply;
        }
        float lux = 0;
        if (req.has("liveSelectData") && req.get("liveSelectData").isJsonObject()
                && req.getAsJsonObject("liveSelectData").has("lux")) {
            lux = req.getAsJsonObject("liveSelectData").get("lux").getAsFloat();
        }
        byte[] hash = digest(text.getBytes(StandardCharsets.UTF_8), secret);
        StringBuilder sequences = new StringBuilder("1");
        JsonObject result = new JsonObject();
        String acts = String.valueOf(1 + (hash[0] & 0xFF) % 3);
        if ((hash[1] & 1) == 1) {
            acts += "," + (1 + ((hash[0] & 0xFF) % 3 + 1 + (hash[2] & 1)) % 3);
        }
        sequences.append(",2");
        result.addProperty("activeType", acts);
        if (lux >= 5 && lux <= 800) {
            sequences.append(",3");
            String[] palette = {"#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#FF00FF", "#00FFFF"};
            StringBuilder colors = new StringBuilder();
            // each colour differs from the one before: the check measures how the face answers a change
            for (int i = 0, pick = -1; i < 4; i++) {
                pick = (pick + 1 + (hash[3 + i] & 0xFF) % (palette.length - 1)) % palette.length;
                colors.append(i == 0 ? "" : ",").append(palette[pick]);
            }
            result.addProperty("colorData", colors.toString());
        }
        result.addProperty("liveSequences", sequences.toString());
        result.addProperty("liveSelectData", String.valueOf(lux));
        reply.addProperty("code", "0");
        reply.addProperty("msg", "success");
        reply.add("result", result);
        resources.put(key, result);
        return reply;
    }

    /** The signed-in session's salt cookie (debug_msg) the request carries, or "". */
    static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("debug_msg")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    /** A sign-in: every field given, a nonce not used before; answers a session and a salt cookie. */
    private void signIn(HttpExchange exchange, String appId, String userId, String nonce, String sign,
            String version, String orderNo, String mismatch) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("bizSeqNo", UUID.randomUUID().toString().replace("-", ""));
        if (empty(appId) || empty(userId) || empty(nonce) || empty(sign) || empty(version) || empty(orderNo)) {
            reply.addProperty("code", "66660002");
            reply.addProperty("msg", "请求参数不完整");
        } else if (mismatch != null) {
            reply.addProperty("code", "66660003");
            reply.addProperty("msg", mismatch);
        } else if (!usedNonces.add(appId + "/" + nonce)) {
            reply.addProperty("code", "66660004");
            reply.addProperty("msg", "nonce已使用");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            String salt = hex(digest((token + nonce).getBytes(StandardCharsets.UTF_8), secret)).substring(0, 16);
            sessions.put(token, salt);
            JsonObject result = new JsonObject();
            result.addProperty("userId", userId);
            result.addProperty("dcnNo", "dcn" + Math.floorMod(appId.hashCode(), 10));
            result.addProperty("webankToken", token);
            result.addProperty("webankTokenSign", hex(digest((token + userId).getBytes(StandardCharsets.UTF_8), secret)));
            reply.addProperty("code", "0");
            reply.addProperty("msg", "success");
            reply.add("result", result);
            exchange.getResponseHeaders().add("Set-Cookie", "debug_msg=" + salt + "; Path=/");
        }
        Http.json(exchange, reply.toString());
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonObject parse(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static byte[] digest(byte[] data, byte[] key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(key);
            return sha.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
