/*
 * Stand-in for the app's static file host (statics.*.example), which can't be had here: it serves
 * the version file the app checks at start (once a version has been published to it) and the
 * published APK, with HTTP Range support so that an interrupted download resumes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticsBackend implements HttpHandler {
    /** A release published at start, VERSION:TIP[:force] (the APK a plain 512 KB placeholder). */
    public static final String RELEASE_PROPERTY = "standin.release";
    static final String VERSION_FILE = "/emall/staticResource/android/buyer/buyer_version.txt";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private String versionJson;
    private String apkPath;
    private byte[] apk;

    public StaticsBackend() {
        String[] release = System.getProperty(RELEASE_PROPERTY, "").split(":");
        if (release.length >= 2) {
            publish(release[0], release[1], release.length > 2 && release[2].equals("force"), new byte[512 * 1024]);
        }
    }

    /**
     * Publishes a release: the version file then names it, with the update's text and whether the
     * update is forced; the APK is served under its own path.
     */
    public synchronized void publish(String version, String tip, boolean force, byte[] apkBytes) {
        apkPath = "/emall/staticResource/android/buyer/buyer-" + version + ".apk";
        apk = apkBytes.clone();
        try {
            versionJson = new JSONObject()
                    .put("version", version)
                    .put("tip", tip)
                    .put("force_update", force ? 1 : 0)
                    .put("apkUrl", "https://statics.mall.example" + apkPath)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String json;
        byte[] file;
        String filePath;
        synchronized (this) {
            json = versionJson;
            file = apk;
            filePath = apkPath;
        }
        if (path.equals(VERSION_FILE) && json != null) {
            Http.send(exchange, 200, "text/plain; charset=utf-8", json.getBytes("UTF-8"));
        } else if (path.equals(filePath)) {
            sendRange(exchange, file);
        } else {
            Http.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void sendRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            Http.send(exchange, 200, "application/vnd.android.package-archive", file);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        if (start >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            Http.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        Http.send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(file, start, end + 1));
    }
}
