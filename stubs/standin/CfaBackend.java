/*
 * Stand-in for the web SDK's backend (com.webank.cfasdk: hosts cmefop.service.example, cic.example,
 * report.example), which can't be had here. It speaks the SDK's wire protocol (CommonInterceptor):
 * SM2 (its own key pair; the client's SecretKeys carries the public key) and SM4-CBC bodies, SM2
 * signed replies. State in memory: app tickets (issueTicket, called by the app backend's stand-in),
 * apps that passed the auth check, page auth codes and js tickets (issueAuthCode, issueJsTicket:
 * what the H5 page's own server would hand the page), tokens it issued, uploaded files, log reports.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CfaBackend implements HttpHandler {
    /** The hosts the SDK's code names for its backend, certificate list and log report. */
    public static final String[] HOSTS = {"cmefop.service.example", "cic.example", "report.example"};
    private static final String OK = "28760000";
    private static final String BAD_TOKEN = "28760001";
    private static final long TOKEN_LIFETIME_MS = 30 * 60 * 1000L;
    private static final BigInteger PRIVATE_KEY =
            new BigInteger("b93f6ecf4d7a35128c2bc766f41da512aeda775d676771700086abaf6e4a0b8b", 16);
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<String, String> tickets = new ConcurrentHashMap<>();   // ticket -> appId
    private static final Set<String> authorizedApps = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> authCodes = new ConcurrentHashMap<>(); // code -> h5AppId
    private static final Map<String, String> jsTickets = new ConcurrentHashMap<>(); // ticket -> h5AppId
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();   // token -> session
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Log reports received (errorMsg of each), newest last. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    /** A logged-in page: the keys it sent at login, and whom it belongs to. */
    private static final class Session {
        final byte[] salt;
        final byte[] signKey;
        final String appId;
        final String h5AppId;
        final long issued = System.currentTimeMillis();

        Session(byte[] salt, byte[] signKey, String appId, String h5AppId) {
            this.salt = salt;
            this.signKey = signKey;
            this.appId = appId;
            this.h5AppId = h5AppId;
        }
    }

    /** A ticket for the SDK launch (sdkAuthCheck) of appId. */
    public static String issueTicket(String appId) {
        String ticket = randomHex();
        tickets.put(ticket, appId);
        return ticket;
    }

    /** A one-time login code for the page h5AppId (cfaSDKLogin). */
    public static String issueAuthCode(String h5AppId) {
        String code = randomHex();
        authCodes.put(code, h5AppId);
        return code;
    }

    /** A ticket for the method checks of the page h5AppId. */
    public static String issueJsTicket(String h5AppId) {
        String ticket = randomHex();
        jsTickets.put(ticket, h5AppId);
        return ticket;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.startsWith("cic.")) {
            // no certificate for the pinned hosts is served here, so none comes back signed
            Http.json(exchange, "{\"result\":{\"certificates\":[]}}");
            return;
        }
        if (path.endsWith("/report/sdk/reportLog")) {
            JsonObject log = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
            reports.add(text(log, "errorMsg"));
            Http.json(exchange, "{}");
            return;
        }
        if (path.endsWith("/ocr/fileUpload")) {
            upload(exchange);
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("webankToken");
        String decryptKey = exchange.getRequestHeaders().getFirst("decryptKey");
        JsonObject wire = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        byte[] key = null;
        Session session = null;
        JsonObject req = wire;
        if (wire.has("body")) {
            if (token != null) {
                session = live(token);
                if (session == null || !verify(session.signKey, text(wire, "body"), text(wire, "sign"))) {
                    Http.json(exchange, envelope(BAD_TOKEN, "webankToken无效", null).toString());
                    return;
                }
                key = session.salt;
            } else {
                key = sm2Decrypt(Hex.decode(decryptKey));
            }
            byte[] plain = sm4(false, key, Base64.getDecoder().decode(text(wire, "body")));
            req = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            session = live(text(req, "webankToken"));
        }
        reply(exchange, answer(path, req, session), key);
    }

    private static JsonObject answer(String path, JsonObject req, Session session) {
        JsonObject data = new JsonObject();
        if (path.endsWith("/guest/sdkAuthCheck")) {
            boolean ok = text(req, "appId").equals(tickets.get(text(req, "ticket")));
            if (ok) {
                authorizedApps.add(text(req, "appId"));
            }
            data.addProperty("checkResult", ok ? "0" : "1");
        } else if (path.endsWith("/login")) {
            String h5AppId = authCodes.remove(text(req, "authCode"));
            if (h5AppId == null || !h5AppId.equals(text(req, "h5AppId")) || !authorizedApps.contains(text(req, "orgAppId"))) {
                return envelope("28760002", "authCode无效", null);
            }
            String token = randomHex();
            sessions.put(token, new Session(text(req, "decryptKey").getBytes(StandardCharsets.UTF_8),
                    Base64.getDecoder().decode(text(req, "signKey")), text(req, "orgAppId"), h5AppId));
            data.addProperty("webankToken", token);
        } else if (session == null) {
            return envelope(BAD_TOKEN, "webankToken无效", null);
        } else if (path.endsWith("/sdk/verifyToken")) {
            data.addProperty("webankToken", "valid");
        } else if (path.endsWith("/sdk/sdkMethodCheck")) {
            String h5AppId = text(req, "h5AppId");
            boolean ok = h5AppId.equals(jsTickets.get(text(req, "jsTicket")))
                    && h5AppId.equals(session.h5AppId) && session.appId.equals(text(req, "appId"));
            data.addProperty("checkResult", ok ? "0" : "1");
        } else if (path.endsWith("/config/queryConfigInfo")) {
            // no settings are kept here: every lookup answers "not found"
            return envelope("28760404", "配置不存在: " + text(req, "groupCode") + "/" + text(req, "paramCode"), null);
        } else if (path.endsWith("/sdk/queryForm") || path.endsWith("/doc/queryFormDetail")) {
            String formType = text(req, "formType");
            data.addProperty("formName", "F31".equals(formType) ? "人脸识别服务协议" : "服务协议" + formType);
            data.addProperty("formType", formType);
            data.addProperty("queryType", text(req, "queryType"));
        } else {
            return envelope("28769404", "unknown api " + path, null);
        }
        return envelope(OK, "成功", data);
    }

    /** ocr/fileUpload: part "plain" (JSON with the token) and part "fileContent" (the file). */
    private static void upload(HttpExchange exchange) throws IOException {
        JsonObject plain = new JsonObject();
        byte[] file = null;
        for (Http.Part part : Http.multipart(exchange)) {
            if ("plain".equals(part.name)) {
                plain = JsonParser.parseString(new String(part.data, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if ("fileContent".equals(part.name)) {
                file = part.data;
            }
        }
        JsonObject rsp;
        if (live(text(plain, "webankToken")) == null) {
            rsp = envelope(BAD_TOKEN, "webankToken无效", null);
        } else {
            JsonObject data = new JsonObject();
            String id = randomHex();
            if (file != null && file.length > 0) {
                files.put(id, file);
                // the reference: the file's id and scene, signed by the server
                String ref = id + "." + text(plain, "sceneNo");
                data.addProperty("fileEncryptStr", ref + "." + Base64.getEncoder().encodeToString(sign(md5(ref))));
            }
            data.addProperty("canAccess", file != null && file.length > 0 ? "1" : "0");
            rsp = envelope(OK, "成功", data);
        }
        reply(exchange, rsp, null);
    }

    private static Session live(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && System.currentTimeMillis() - session.issued > TOKEN_LIFETIME_MS) {
            sessions.remove(token);
            return null;
        }
        return session;
    }

    /** Signed reply {body, sign}; body encrypted with the request's key, if it came encrypted. */
    private static void reply(HttpExchange exchange, JsonObject rsp, byte[] key) throws IOException {
        String json = rsp.toString();
        String body = key == null ? json : Base64.getEncoder().encodeToString(
                Hex.toHexString(sm4(true, key, json.getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
        JsonObject wire = new JsonObject();
        wire.addProperty("body", body);
        wire.addProperty("sign", Base64.getEncoder().encodeToString(sign(md5(body))));
        Http.json(exchange, wire.toString());
    }

    private static JsonObject envelope(String code, String msg, JsonObject data) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("respCode", code);
        rsp.addProperty("respMsg", msg);
        rsp.addProperty("logBizSeq", randomHex());
        rsp.addProperty("success", OK.equals(code));
        if (data != null) {
            rsp.add("data", data);
        }
        return rsp;
    }

    private static String text(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Hex.toHexString(bytes);
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sign(byte[] data) {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(PRIVATE_KEY, DOMAIN), RANDOM));
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether sign (Base64 DER) is the signature of MD5(body) by the 64-byte key publicKey. */
    private static boolean verify(byte[] publicKey, String body, String sign) {
        try {
            byte[] point = new byte[65];
            point[0] = 4;
            System.arraycopy(publicKey, 0, point, 1, 64);
            SM2Signer signer = new SM2Signer();
            signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(point), DOMAIN));
            byte[] digest = md5(body);
            signer.update(digest, 0, digest.length);
            return signer.verifySignature(Base64.getDecoder().decode(sign));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Decrypts C1(64, no 0x04) || C3 || C2 with the server's key. */
    private static byte[] sm2Decrypt(byte[] cipher) {
        byte[] full = new byte[cipher.length + 1];
        full[0] = 4;
        System.arraycopy(cipher, 0, full, 1, cipher.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(PRIVATE_KEY, DOMAIN));
        try {
            return engine.processBlock(full, 0, full.length);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** SM4-CBC with PKCS#7 padding, key and iv both key. */
    private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), key));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            n += cipher.doFinal(out, n);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return java.util.Arrays.copyOf(out, n);
    }
}
