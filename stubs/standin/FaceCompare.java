/*
 * Part of the face SDK's backend stand-in (FaceBackend): the compare endpoints the upload page
 * posts the live check's result and videos to. Pass or fail comes from what was uploaded: the
 * live sequence must be the one issued for the scene, the best image must hold a face and match
 * its checksum, each live step must have its evidence, and every video sent must have a recording's size.
 * The encrypted (OutVisit) compare is opened with the stand-in's RSA key, whose public half the
 * SDK holds (WbCloudNetSecurityManger), and its videoMd5 must be salted with a signed-in session's salt.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tencent.youtu.liveness.YTFaceTracker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class FaceCompare {
    /** faceId -> bizSeqNo of each passed compare. */
    public static final Map<String, String> passed = new ConcurrentHashMap<>();

    private FaceCompare() {
    }

    /** PKCS#8 private key of the stand-in; the SDK encrypts the compare's AES key to its public half. */
    private static final String PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgEAAoGBAM+pSkcJgcsrtZhNB8M4RKJ6s2Z4pKI0DbXLtSmk03kUFbDJsstd1Q/6cBBMOJCKzNYL5L99QD297sF7qTyhs7BwlPE6Ia2nwHFmRx1bl+CSXJ0Y2zvQRunUxi0BbR4QL8Gs2tJCneig5jOXi0pzxtsQiwkE8lCZteIp6O2iGdIBAgMBAAECgYEAyN1Xm572jS+aV9cqywqCWSeWoGfR15PCLzb75WwpodRrprVy3IPGs83q19jiXe3kdKbMfO0KVq6BY2XaLWu8Ag+56F/fCqluSFxVTC5PrQVcNyRSdcv4R05pFJ/xlNIzpKlPHyjkA9drdTKw5/dHvH5+whPh4IXykC5aGHdVAAECQQD3dmWy2HmWEONOo6IZjQkKL0swizjTnXOleB9rHI5VBSn8DzgE1ptn2JLcf1jNCyRF7QIqQ/P8+QJZ2/NLl0BBAkEA1tNdzpb0tpvXMTwxtn5C1c449uBh+cMZoXnZV75SNBbbjCTdV72O45JsRY3W3jzcoUia37R7d1Bc5sDV00ohwQJBAMsBOs6r3ZqpAgAqJrm1RFwxjgolvBmFijCNSaDyDSVcFiQsS/VUJKrdNSVj5vJWmIwwsV0A3/CASlhzIrS5QMECQQC8BaNE/bqRWTSvUw/vufKlTylsaldWUvxL6Gnh8iHglWDy+BECilZVuAIrnklBmeNBBlsHEOA/PYcSMBT2KRwBAkEAlV55Xn+9pnoIc3EA7vIh1VlVaooDfos+uqgm+5QHZvdD1A1lYfcJYUPPEMOtdi4Wr++oSx7EZGWl0WEGe9OQ2A==";

    /** The compare paths: CFA (uploadLivingDiff), HJ / HJ-fr / WLD (actionreflect), OutVisit (actionreflect_ds). */
    public static boolean handles(String path) {
        return path.endsWith("/sdkFaceLiving/uploadLivingDiff") || path.endsWith("/actionreflect")
                || path.endsWith("/actionreflect_ds");
    }

    /** The live sequence checked is the one the resource request got (by bizScene, ecifNo or session). */
    public static void handle(HttpExchange exchange, FaceBackend backend) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean cfa = path.endsWith("/uploadLivingDiff");
        boolean encrypted = path.endsWith("/actionreflect_ds");
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (Http.Part part : Http.multipart(exchange)) {
            parts.put(part.name, part.data);
        }
        String bizSeqNo = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("bizSeqNo", bizSeqNo);
        JsonObject flash;
        JsonObject fields = new JsonObject();
        try {
            if (encrypted) {
                fields = JsonParser.parseString(decrypt(text(parts.get("requestBody")), text(parts.get("encryptedAESKey"))))
                        .getAsJsonObject();
                flash = JsonParser.parseString(string(fields, "flashReqStr")).getAsJsonObject();
            } else {
                for (String name : new String[]{"bizScene", "ecifNo"}) {
                    fields.addProperty(name, text(parts.get(name)));
                }
                flash = JsonParser.parseString(text(parts.get("requestBody"))).getAsJsonObject();
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply.addProperty("code", "66660002");
            reply.addProperty("msg", "requestBody无效");
            Http.json(exchange, reply.toString());
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("activeRate", 0);
        result.addProperty("highFaceRate", 0);
        JsonObject resource = null;
        for (String key : new String[]{string(fields, "bizScene"), string(fields, "ecifNo"), FaceBackend.session(exchange)}) {
            resource = resource == null && !key.isEmpty() ? backend.resources.get(key) : resource;
        }
        String failure = resource == null ? "未申请活体资源"
                : !string(resource, "liveSequences").equals(string(flash, "liveSequences")) ? "活体序列不符"
                : encrypted && !saltedBySession(parts, string(fields, "videoMd5"), backend.sessions.values()) ? "视频校验失败"
                : check(flash, parts, result);
        boolean pass = failure == null;
        String faceId = pass ? "FACE" + UUID.randomUUID().toString().replace("-", "").substring(0, 20) : "";
        if (pass) {
            passed.put(faceId, bizSeqNo);
        }
        reply.addProperty("code", "0");
        reply.addProperty("msg", "success");
        if (cfa) {
            result.addProperty("checkResult", pass ? "0" : "1");
        } else if (encrypted) {
            result.addProperty("code", pass ? "0" : "1");
            result.addProperty("msg", pass ? "success" : failure);
            result.addProperty("success", pass);
            result.addProperty("checkResult", pass ? 0 : 1);
        } else {
            result.addProperty("checkResult", pass ? 0 : 1);
        }
        result.addProperty("checkMsg", pass ? "验证通过" : failure);
        result.addProperty("bizSeqNo", bizSeqNo);
        result.addProperty("faceId", faceId);
        result.addProperty("faceRateCode", pass ? "0" : "1");
        reply.add("result", result);
        Http.json(exchange, reply.toString());
    }

    /** Null when everything uploaded holds up, else why not. Fills the rates and face area. */
    static String check(JsonObject flash, Map<String, byte[]> parts, JsonObject result) {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(flash.get("bestImage").getAsString());
        } catch (RuntimeException e) {
            return "未上传最佳图片";
        }
        if (!Integer.toHexString(Arrays.hashCode(image)).equals(string(flash, "checksum"))) {
            return "图片校验失败";
        }
        YTFaceTracker.TrackedFace face = face(image);
        if (face == null) {
            return "未检测到人脸";
        }
        String sequences = string(flash, "liveSequences");
        int checks = 0;
        if (sequences.contains("2")) {
            int acts = string(flash, "activityTypes").replaceAll("[^1-3]", "").length();
            if (!flash.has("actionsPassed") || flash.get("actionsPassed").getAsInt() < Math.max(1, acts)) {
                return "动作检测未通过";
            }
            checks++;
        }
        if (sequences.contains("3")) {
            try {
                JsonObject reflect = JsonParser.parseString(string(flash, "reflectData")).getAsJsonObject();
                if (reflect.get("score").getAsDouble() < 0.6) {
                    return "反光检测未通过";
                }
            } catch (RuntimeException e) {
                return "反光检测未通过";
            }
            checks++;
        }
        for (String video : new String[]{"flashVideoFile", "videoFile"}) {
            byte[] file = parts.get(video);
            if (file != null && (file.length < 55000 || file.length > 6000000)) {
                return "视频大小不符";
            }
        }
        float minX = Float.MAX_VALUE, maxX = 0, minY = Float.MAX_VALUE, maxY = 0;
        for (int i = 0; i < 32; i++) {
            minX = Math.min(minX, face.faceShape[i * 2]);
            maxX = Math.max(maxX, face.faceShape[i * 2]);
            minY = Math.min(minY, face.faceShape[i * 2 + 1]);
            maxY = Math.max(maxY, face.faceShape[i * 2 + 1]);
        }
        result.addProperty("activeRate", 80 + 10 * Math.min(2, checks));
        result.addProperty("highFaceRate", Math.min(99, Math.round(60 + 40 * (maxX - minX) / (maxY - minY + 1))));
        result.addProperty("faceArea", Math.round(minX) + "," + Math.round(minY) + "," + Math.round(maxX - minX) + "," + Math.round(maxY - minY));
        return null;
    }

    /** The AES key under the RSA key (hex), then the body under the AES key (Base64). */
    static String decrypt(String body, String encryptedKey) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] aesKey = rsa.doFinal(HexFormat.of().parseHex(encryptedKey));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8);
    }

    /** Whether videoMd5 is the MD5 of the videos sent and the salt of one signed-in session. */
    static boolean saltedBySession(Map<String, byte[]> parts, String videoMd5, Collection<String> salts) {
        for (String salt : salts) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                for (String video : new String[]{"flashVideoFile", "videoFile"}) {
                    if (parts.containsKey(video)) {
                        md5.update(parts.get(video));
                    }
                }
                md5.update(("YOUR_SALT_PREFIX" + salt).getBytes(StandardCharsets.UTF_8));
                if (HexFormat.of().formatHex(md5.digest()).equals(videoMd5)) {
                    return true;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** The face the tracker finds in a JPEG, or null. */
    static YTFaceTracker.TrackedFace face(byte[] jpeg) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            return null;
        }
        if (img == null) {
            return null;
        }
        int w = img.getWidth() & ~1, h = img.getHeight() & ~1;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                nv21[y * w + x] = (byte) Math.round(0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff));
            }
        }
        return YTFaceTracker.detect(nv21, w, h, 1);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
