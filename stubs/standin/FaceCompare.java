/*
 * Part of the face SDK's backend stand-in (FaceBackend): the compare endpoints the upload page
 * posts the live check's result and videos to. Pass or fail comes from what was uploaded: the
 * best image must hold a face and match its checksum, each live step the server chose must have
 * its evidence, and every video sent must be an MP4.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class FaceCompare {
    /** faceId -> bizSeqNo of each passed compare. */
    public static final Map<String, String> passed = new ConcurrentHashMap<>();

    private FaceCompare() {
    }

    /** The compare paths: CFA (uploadLivingDiff), HJ / HJ-fr / WLD (actionreflect). */
    public static boolean handles(String path) {
        return path.endsWith("/sdkFaceLiving/uploadLivingDiff") || path.endsWith("/actionreflect");
    }

    public static void handle(HttpExchange exchange) throws IOException {
        boolean cfa = exchange.getRequestURI().getPath().endsWith("/uploadLivingDiff");
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), Http.bytes(exchange));
        String bizSeqNo = UUID.randomUUID().toString().replace("-", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("bizSeqNo", bizSeqNo);
        JsonObject flash;
        try {
            flash = JsonParser.parseString(text(parts.get("requestBody"))).getAsJsonObject();
        } catch (RuntimeException e) {
            reply.addProperty("code", "66660002");
            reply.addProperty("msg", "requestBody无效");
            Http.json(exchange, reply.toString());
            return;
        }
        JsonObject result = new JsonObject();
        String failure = check(flash, parts, result);
        boolean pass = failure == null;
        String faceId = pass ? "FACE" + UUID.randomUUID().toString().replace("-", "").substring(0, 20) : "";
        if (pass) {
            passed.put(faceId, bizSeqNo);
        }
        reply.addProperty("code", "0");
        reply.addProperty("msg", "success");
        if (cfa) {
            result.addProperty("checkResult", pass ? "0" : "1");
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
        result.addProperty("activeRate", 0);
        result.addProperty("highFaceRate", 0);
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
            if (file != null && (file.length < 8 || !"ftyp".equals(new String(file, 4, 4, StandardCharsets.US_ASCII)))) {
                return "视频无效";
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

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
