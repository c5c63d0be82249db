/*
 * Checks the HTTP wrapper against a local test server holding one account: login attempts and
 * captcha, error delivery on the main looper, and resumable downloads. Each call hands its
 * callback an AtomicReference that stays null until the answer arrives, and await polls it. The
 * login and captcha helpers chain: captchaToken returns the x-auth-token header, which login
 * passes back with the answer. The server and account are created once for the class, so any
 * failed-login count for http_tester is shared by every test that logs in.
 */
package com.renvalia.library.wrapper.retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import com.renvalia.library.wrapper.retrofit.core.MSHttpException;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.renvalia.library.wrapper.retrofit.model.MSResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;
import standin.AppBackend;
import standin.StandInServer;
import standin.StaticsBackend;
import testing.Await;

/** The HTTP layer against the app backend's stand-in: answers on the main thread, errors, the login rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpControllerTest {
    /**
     * Account endpoints sit under this base; login and captcha paths are appended to it.
     */
    private static final String GATEWAY = "https://www.mall.example/gateway/baseApi/anon/account/v2";
    private static AppBackend backend;

    @BeforeClass
    public static void startServer() throws Exception {
        // The same server is reused by the download test, which fetches it again through
        // StandInServer.get().
        backend = StandInServer.start().backend("mall.example");
        backend.addAccount("http_tester", "13900000077", "Buyer@2024");
    }

    @Test
    public void loginNeedsCaptchaAfterThreeWrongPasswords() throws Exception {
        // The first two wrong passwords answer one code; the third answers the code that a login
        // without a valid captcha also gets.
        assertEquals("020001", login("wrong", null, null).getString("code"));
        assertEquals("020001", login("wrong", null, null).getString("code"));
        assertEquals("020003", login("wrong", null, null).getString("code"));
        // now even the right password needs the captcha, and a wrong one uses it up
        String token = captchaToken();
        // The answer "x" is wrong for this token, so a fresh token is fetched before the right
        // answer is sent.
        assertEquals("020003", login("Buyer@2024", token, "x").getString("code"));
        token = captchaToken();
        // The backend hands out the expected answer for the token, so the test can answer
        // correctly without reading the image.
        JSONObject answer = login("Buyer@2024", token, backend.captcha(token));
        assertTrue(answer.getBoolean("success"));
        assertEquals("http_tester", answer.getJSONObject("data").getString("accountName"));
    }

    @Test
    public void httpErrorReachesOnExceptionOnMainThread() {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpController.INSTANCE.get("https://www.mall.example/gateway/no/such/path", new TreeMap<>(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String text) {
                result.set(text);
            }

            @Override
            public void onException(Throwable e) {
                // Fails the test if the callback runs off the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result.set(e);
            }
        });
        Object answer = await(result);
        assertTrue(answer instanceof MSHttpException);
        // The wrapper's exception carries the HTTP status of the failed call.
        assertEquals(404, ((MSHttpException) answer).getCode());
    }

    @Test
    public void downloadResumesAPartialFileAndReportsThePath() throws Exception {
        byte[] apk = new byte[50000];
        // A fixed seed makes the 50000 bytes the same on every run.
        new java.util.Random(7).nextBytes(apk);
        StandInServer.get().<StaticsBackend>backend("statics.mall.example").publish("9.9.9", "new", false, apk);
        // The download writes into the app's external files directory, so the context must be set
        // before the call.
        HttpController.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // The file name matches the URL's last segment, so the download finds these first 20000
        // bytes and asks only for the rest.
        Files.write(new File(dir, "buyer-9.9.9.apk").toPath(), Arrays.copyOf(apk, 20000)); // an interrupted download
        long[] lastProgress = new long[2];
        String url = "https://statics.mall.example/emall/staticResource/android/buyer/buyer-9.9.9.apk";
        AtomicReference<Object> result = download(url, lastProgress);
        // Checked straight after the call and before await, while the download is still registered
        // as running.
        assertTrue(HttpController.INSTANCE.checkIsDoing(url));
        String path = (String) await(result);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // Progress counts the whole file, not only the 30000 bytes fetched after the resume.
        assertEquals(50000, lastProgress[0]);
        assertEquals(50000, lastProgress[1]);
        assertFalse(HttpController.INSTANCE.checkIsDoing(url));
    }

    @Test
    public void aServerThatIgnoresTheRangeReplacesThePartialFile() throws Exception {
        byte[] apk = new byte[30000];
        new java.util.Random(9).nextBytes(apk);
        // This route answers 200 with the whole body whatever Range header arrives.
        StandInServer.get().route("norange.example", exchange -> standin.Http.send(exchange, 200, "application/octet-stream", apk));
        HttpController.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        Files.write(new File(dir, "whole.apk").toPath(), Arrays.copyOf(apk, 12000));
        long[] lastProgress = new long[2];
        String path = (String) await(download("https://files.norange.example/whole.apk", lastProgress));
        // The result must equal the 30000 bytes alone, so the 12000 already on disk were replaced,
        // not appended to.
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertEquals(30000, lastProgress[1]);
    }

    private static AtomicReference<Object> download(String url, long[] lastProgress) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Progress stores only the latest values, which the test reads once the result is in.
        HttpController.INSTANCE.downloadFileByRange(url, new HttpProgressCallback() {
            @Override
            public void progress(long current, long total, boolean done) {
                lastProgress[0] = current;
                lastProgress[1] = total;
            }

            @Override
            public void onSuccess(MSBaseResponse response, String text) {
                // On success the response's data field carries the saved file's path.
                result.set(((MSResponse<?>) response).data);
            }

            @Override
            public void onException(Throwable e) {
                result.set(e);
            }
        });
        return result;
    }

    private static JSONObject login(String password, String token, String captcha) throws Exception {
        // org.json drops a key whose value is null, so a null captcha leaves the field out of the
        // body.
        JSONObject body = new JSONObject().put("loginName", "http_tester")
                .put("password", md5(password)).put("captcha", captcha);
        // The sign is the plain password in Base64, while the body carries its MD5 hex.
        String sign = Base64.getEncoder().encodeToString(password.getBytes("UTF-8"));
        AtomicReference<Object> result = new AtomicReference<>();
        HttpController.INSTANCE.doPostPwd(GATEWAY + "/login", body.toString(), token, sign, whole(result));
        return new JSONObject(((Response<ResponseBody>) await(result)).body().string());
    }

    private static String captchaToken() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HttpController.INSTANCE.getWholeResponse(GATEWAY + "/login/getCaptchaString", new TreeMap<>(), whole(result));
        Response<ResponseBody> response = (Response<ResponseBody>) await(result);
        // The captcha image arrives as Base64 in the data field.
        byte[] png = Base64.getDecoder().decode(new JSONObject(response.body().string()).getString("data"));
        // A PNG file starts with one non-text byte followed by the letters PNG, so bytes 1 to 3
        // are compared.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        return response.headers().get("x-auth-token");
    }

    /**
     * The response and the error go into the same reference, so await returns whichever arrives
     * first.
     */
    private static HttpWholeCallback whole(AtomicReference<Object> result) {
        return new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                result.set(response);
            }

            @Override
            public void onException(Throwable e) {
                result.set(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(AtomicReference<T> result) {
        // Polls until a callback has stored something; the callers then cast it to the type they
        // expect.
        Await.until("the answer on the main thread", () -> result.get() != null);
        return result.get();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // Masking gives the unsigned value: byte -1 becomes 255 and is written "ff", two
            // lowercase hex digits per byte.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
