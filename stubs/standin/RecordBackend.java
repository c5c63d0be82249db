/*
 * Stand-in for the record SDK's backend (com.webank.recordverify, host recordverify.example, the
 * base URL the caller hands in as LoginParam.loginBaseUrl), which can't be had here. Sign-in
 * (pmbank-mbac/weapp/h5/signlogin) issues a dcn and a token for the app and user; the video upload
 * (csfc-mac/antiFraud/uploadVideo, multipart) checks the token and the fields, keeps the uploaded
 * video and answers an encrypted-result stand-in (an HMAC over the video and the business fields).
 * State in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RecordBackend implements HttpHandler {
    public static final String HOST = "recordverify.example";
    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    /** A session the sign-in issued: token -> {appId, userId, dcn}. */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** Uploads that passed the checks, in order. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    public static class Upload {
        public Map<String, String> fields;
        public byte[] video;
        public String encryptContent;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/pmbank-mbac/weapp/h5/signlogin")) {
            signLogin(exchange);
        } else if (path.endsWith("/csfc-mac/antiFraud/uploadVideo")) {
            upload(exchange);
        } else {
            Http.send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void signLogin(HttpExchange exchange) throws IOException {
        Map<String, String> q = Http.query(exchange);
        String appId = q.get("APP_ID");
        String userId = q.get("userId");
        JsonObject body = new JsonObject();
        try {
            body = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            // checked below: app_id and user_id must be there
        }
        for (String key : new String[]{"APP_ID", "nonce", "version", "sign", "userId"}) {
            if (empty(q.get(key))) {
                answer(exchange, "66660001", "param " + key + " is empty", null);
                return;
            }
        }
        if (!appId.equals(exchange.getRequestHeaders().getFirst("webankAppId"))
                || !body.has("app_id") || !appId.equals(body.get("app_id").getAsString())
                || !body.has("user_id") || !userId.equals(body.get("user_id").getAsString())) {
            answer(exchange, "66660002", "app id or user id does not match", null);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String dcn = "dcn" + Math.floorMod((appId + userId).hashCode(), 100);
        sessions.put(token, new String[]{appId, userId, dcn});
        JsonObject result = new JsonObject();
        result.addProperty("dcnNo", dcn);
        result.addProperty("userId", userId);
        result.addProperty("webankToken", token);
        result.addProperty("webankTokenSign", hmac(token.getBytes(StandardCharsets.UTF_8)));
        answer(exchange, "0", "success", result);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] video = null;
        for (Http.Part part : Http.multipart(exchange)) {
            if ("video".equals(part.name) && part.fileName != null) {
                video = part.data;
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        String[] session = sessions.get(String.valueOf(fields.get("webankToken")));
        if (session == null) {
            answer(exchange, "66660011", "webankToken is not valid", null);
        } else if (!session[0].equals(fields.get("webankappid")) || !session[1].equals(fields.get("userId"))
                || !session[2].equals(fields.get("dcn"))) {
            answer(exchange, "66660012", "webankappid, userId or dcn does not match the token", null);
        } else if (empty(fields.get("bizScene"))) {
            answer(exchange, "66660013", "bizScene is empty", null);
        } else if (video == null || video.length == 0) {
            answer(exchange, "66660014", "video is empty", null);
        } else {
            Upload upload = new Upload();
            upload.fields = fields;
            upload.video = video;
            byte[] scene = (fields.get("bizScene") + "|" + fields.get("reqTime") + "|").getBytes(StandardCharsets.UTF_8);
            byte[] signed = new byte[scene.length + video.length];
            System.arraycopy(scene, 0, signed, 0, scene.length);
            System.arraycopy(video, 0, signed, scene.length, video.length);
            upload.encryptContent = hmac(signed);
            uploads.add(upload);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0");
            answer.addProperty("msg", "success");
            answer.addProperty("encryptContent", upload.encryptContent);
            Http.json(exchange, answer.toString());
        }
    }

    private static void answer(HttpExchange exchange, String code, String msg, JsonObject result) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (result != null) {
            answer.add("result", result);
        }
        Http.json(exchange, new Gson().toJson(answer));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
