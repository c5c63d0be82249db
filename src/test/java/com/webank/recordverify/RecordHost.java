/*
 * Plays the host app in the record tests and sets up the simulated device they run on. The
 * constructor starts the backend from StandInServer, paces the Choreographer, and registers a
 * front camera, pass-through AVC and AAC encoders, and a microphone that repeats micLevel. signIn
 * and start then drive the SDK, and each result lands in results. idleUntil and idle advance the
 * main looper in 100 ms steps with short sleeps, so the SDK's own threads keep pace. frame draws
 * the preview pictures.
 */
package com.webank.recordverify;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;

import com.webank.recordverify.net.SignLogin;
import com.webank.recordverify.net.model.LoginParam;
import com.webank.recordverify.ui.RecordVerifyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.record.core.FaceSession;
import sdk.record.core.callback.ResultListener;
import standin.RecordBackend;
import standin.StandInServer;
import testing.Await;
import velnedex.data.EventReporter;
import velnedex.data.FaceResult;
import velnedex.data.ReporterConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part in the record tests, as README's example: sign in, then start the record
 * verification with a config and a result callback. The device: a front camera, encoders, a
 * microphone whose level the test sets, and the two prompt recordings.
 */
final class RecordHost {
    static final String BASE_URL = "https://" + RecordBackend.HOST + "/";
    /** Sample amplitude the microphone delivers; 0 is silence. */
    static volatile int micLevel;
    final List<ReporterConfig> results = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    RecordBackend backend;

    RecordHost() throws Exception {
        backend = StandInServer.start().backend(RecordBackend.HOST);
        // the record page lays itself out again on every frame: draw frames at 10 per second
        ShadowChoreographer.setPaused(true);
        // Paused with a 100 ms delay, frames are drawn only as the looper clock moves, one per 100
        // ms step of idle and idleUntil.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(100));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        // Lists an AAC encoder with an 8000 Hz mono format, so a search of the codec list for AAC
        // finds one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_AUDIO_AAC)
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        // micLevel is static, so each host resets it to silence.
        micLevel = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // 32 ms per read paces the microphone, so its reading thread does not spin.
                sleep(32);
                // Fills 16-bit little-endian samples, low byte first: 3000 gives 0xB8 then 0x0B.
                // With an odd size, the last byte stays untouched.
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) micLevel;
                    data[i + 1] = (byte) (micLevel >> 8);
                }
                // Reports the whole request as read, so no read comes up short.
                return size;
            }
        });
    }

    /** Copies a prompt recording out of res/raw, as the host app would store it. */
    String prompt(int raw) throws Exception {
        // The file name carries the resource id, so the two prompts get distinct files.
        File file = new File(app.getCacheDir(), "prompt" + raw + ".wav");
        try (InputStream in = app.getResources().openRawResource(raw); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Registers a 400 ms duration with no preparation delay for this path, so a MediaPlayer
        // given it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        return file.getPath();
    }

    static LoginParam loginParam(String baseUrl) {
        LoginParam param = new LoginParam();
        param.setAppId("IDA0001");
        param.setUserId("user42");
        param.setNonce("n0nce");
        param.setSign("c2lnbg");
        param.setVersion("1.0.0");
        param.setKeyLicence("licence");
        param.setLoginBaseUrl(baseUrl);
        return param;
    }

    /** Signs in behind the licence check (FaceSession.login runs that check first). */
    EventReporter signIn(LoginParam param) {
        // One-element arrays let the anonymous listener write values that the method reads
        // afterwards.
        final EventReporter[] outcome = new EventReporter[1];
        final boolean[] done = new boolean[1];
        new SignLogin().login(param, new ResultListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(EventReporter error) {
                outcome[0] = error;
                done[0] = true;
            }
        });
        // Returns null on success and the failure's EventReporter otherwise; only done decides
        // when waiting stops.
        idleUntil("the sign-in's answer", () -> done[0]);
        return outcome[0];
    }

    FaceResult config() throws Exception {
        FaceResult config = new FaceResult();
        config.setRecordId(prompt(com.webank.cfasdk.R.raw.wb_rv_audio_info));
        config.setBizNo(prompt(com.webank.cfasdk.R.raw.wb_rv_read_info));
        config.setVideoPath("请在提示音后朗读");
        config.setImagePath("本人自愿办理此业务");
        config.setEncryptedBody("请确认以上内容");
        config.setTicket("请看屏幕并朗读");
        config.setConfidence(1.5f);
        config.setTimestamp(30);
        config.setScore(0.5f);
        // RecordVerifyTest finds this value again as the bizScene field of the upload.
        config.setSign("loan");
        config.setSignature("device-1");
        config.setErrorMsg("20261217");
        config.setExtra("1.0.0");
        config.setVideoUrl("ext");
        return config;
    }

    /** Starts the record verification the way the SDK does, and runs the activity it starts. */
    ActivityController<RecordVerifyActivity> start(FaceResult config) {
        // The SDK starts its activity from the application, so the intent is read off the
        // application's shadow, then built and set up.
        FaceSession.getInstance().startRecordVerify(app, config, results::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(RecordVerifyActivity.class, intent).setup();
    }

    /** Moves the looper's clock 100 ms a step until condition holds (what comes over the network, say). */
    static void idleUntil(String what, BooleanSupplier condition) {
        // Each wait step advances the looper 100 ms and sleeps 10 ms, so background threads can
        // post their answers.
        Await.until(what, condition, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(10);
        });
    }

    static void idle(long millis) {
        // Runs millis/100 steps, rounded up: idle(250) does three and idle(100) does one.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    static String code(ReporterConfig result) {
        // Null when the result carries no reporter, which the tests read as success.
        return result.getEventReporter() == null ? null : result.getEventReporter().getEvent();
    }

    /**
     * An NV21 frame of the front camera (mounted at 270 degrees, so the upright picture is the
     * frame turned): with a face, a bright oval with two dark eyes and a mouth on a dark ground.
     */
    static byte[] frame(int w, int h, boolean face) {
        // Only the luma plane is drawn, so the chroma bytes stay 128, as does the whole frame when
        // there is no face.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        if (face) {
            // The upright picture is h wide and w tall. For a 640x480 frame that is 480x640, with
            // centre (240,320) and oval radii 96 and 124.
            int uw = h, uh = w, cx = uw / 2, cy = uh / 2, rx = uw / 5, ry = rx * 13 / 10;
            for (int uy = 0; uy < uh; uy++) {
                for (int ux = 0; ux < uw; ux++) {
                    int v = 30;
                    if (in(ux, uy, cx, cy, rx, ry)) {
                        v = 200;
                        // With those numbers, the eyes have radii 24 and 12 at height 289 and x
                        // 202 and 278; the mouth sits at height 382 with radii 32 and 16.
                        int ew = rx / 4, ey = cy - ry / 4;
                        if (in(ux, uy, cx - rx * 2 / 5, ey, ew, ew / 2) || in(ux, uy, cx + rx * 2 / 5, ey, ew, ew / 2)
                                || in(ux, uy, cx, cy + ry / 2, rx / 3, rx / 6)) {
                            v = 20;
                        }
                    }
                    // Maps upright (ux,uy) to frame row h-1-ux and column w-1-uy, so upright (0,0)
                    // lands on the last luma byte, w*h-1.
                    frame[(h - 1 - ux) * w + (w - 1 - uy)] = (byte) v;
                }
            }
        }
        return frame;
    }

    private static boolean in(int x, int y, int cx, int cy, int rx, int ry) {
        // Normalised ellipse test; points on the edge count as inside.
        double a = (x - cx) / (double) rx, b = (y - cy) / (double) ry;
        return a * a + b * b <= 1;
    }

}
