package app.face.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import app.face.live.fragment.FaceLiveFragment;
import app.face.util.TaskExecutor;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.contants.types.LiveType;
import com.webank.mbank.facelight.contants.types.StatusType;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import testing.Await;

/**
 * Camera frames (NV21) drawn for the tests: a face-like pattern, or an empty frame; a person who
 * does what the live page asks; the phone the live page runs on.
 */
public final class FaceFrames {
    private FaceFrames() {
    }

    /** A front camera, its permission, OpenGL ES 2 (the beauty preview's GPUImage) and an AVC encoder. */
    public static void phone() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // the device's video encoder: 8 KB out per frame
        ShadowMediaCodec.CodecConfig encoder = new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 8192, (in, out) -> {
            while (in.hasRemaining() && out.hasRemaining()) {
                out.put(in.get());
            }
            in.position(in.limit());
        });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, encoder);
        // listed too, for the YT recorder's pick by name
        ShadowMediaCodec.addEncoder("test.avc.encoder", encoder);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
                        .setColorFormats(new int[]{21}).build()).build());
    }

    /** Frame n of a person who does what the page asks; reflect: the face takes on the screen's colour. */
    public static byte[] person(FaceLiveFragment page, int n) {
        int w = page.previewWidth, h = page.previewHeight;
        if (page.faceDetectController.detector.state == LiveType.ACT) {
            CharSequence tip = page.tipText.getText();
            if (tip.equals(page.getString(R.string.wb_face_light_tip_blink))) {
                return face(w, h, n % 3 == 1 ? 0.1 : 0.5, 0.1, 0);
            } else if (tip.equals(page.getString(R.string.wb_face_light_tip_open_mouth))) {
                return face(w, h, 0.5, n % 2 == 1 ? 0.6 : 0.1, 0);
            }
            return face(w, h, 0.5, 0.1, n % 2 == 1 ? 0.1 : -0.1);
        }
        byte[] frame = face(w, h, 0.5, 0.1, 0);
        if (page.reflectView.getVisibility() == View.VISIBLE) {
            tint(frame, w, h, page.reflectView.getReflectColor());
        }
        return frame;
    }

    /** The screen's colour on the face: the chroma plane follows it. */
    static void tint(byte[] frame, int w, int h, int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        byte u = (byte) (128 + 0.2 * (-0.169 * r - 0.331 * g + 0.5 * b));
        byte v = (byte) (128 + 0.2 * (0.5 * r - 0.419 * g - 0.081 * b));
        for (int i = w * h; i + 1 < frame.length; i += 2) {
            frame[i] = v;
            frame[i + 1] = u;
        }
    }

    /**
     * Up to max frames into the page's camera, about 30 a second, until the check leaves the live
     * page; each frame's detection (on the detector's thread) is handled before the next one comes.
     */
    public static void feed(FaceLiveFragment page, int max, Supplier<byte[]> source) {
        for (int i = 0; i < max && page.faceVerifyStatus.curStatus < 5; i++) {
            shadowOf(page.camera).invokePreviewCallback(source.get());
            detected();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    /** Waits until the detector's thread has done the work given to it so far and the page has its answers. */
    private static void detected() {
        boolean[] done = new boolean[1];
        // the detector's thread takes its work in turn, and the answers come to the looper in turn
        TaskExecutor.execute(() -> null, nothing -> done[0] = true);
        Await.until("the frame's detection", () -> done[0]);
    }

    /**
     * A step of waiting for what comes after the live page: the looper's due tasks, then 20 ms of
     * its clock, except while the page hands over to the upload (the YT video is encoded on a
     * thread of its own, and its 1 s timeout on the looper's clock would otherwise cut it short at
     * the machine's speed).
     */
    public static void afterLivePage(FaceLiveFragment page) {
        idle();
        if (page.faceVerifyStatus.curStatus != StatusType.UPLOAD || page.finished || !page.isAdded()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A flat grey frame: nothing to find. */
    public static byte[] empty(int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        return frame;
    }

    /**
     * A bright oval face on a dark background with two dark eyes and a mouth. eyeOpen and
     * mouthOpen are height/width of the features; shift moves the eyes and mouth sideways (a
     * turned head), in face widths.
     */
    public static byte[] face(int w, int h, double eyeOpen, double mouthOpen, double shift) {
        return face(w, h, eyeOpen, mouthOpen, shift, 0.3, 0);
    }

    /** As above, the face's half width a share of the frame's shorter side, moved right by a share of the width. */
    public static byte[] face(int w, int h, double eyeOpen, double mouthOpen, double shift, double size, double right) {
        byte[] frame = empty(w, h);
        int cx = w / 2 + (int) (right * w), cy = h / 2, rx = (int) (Math.min(w, h) * size), ry = rx * 13 / 10;
        int dx = (int) (shift * 2 * rx);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = 30;
                if (inside(x, y, cx, cy, rx, ry)) {
                    v = 200;
                    int eyeW = rx / 4, eyeH = Math.max(1, (int) (eyeW * eyeOpen));
                    int eyeY = cy - ry / 4;
                    int mouthW = rx / 3, mouthH = Math.max(1, (int) (mouthW * mouthOpen));
                    if (inside(x, y, cx - rx * 2 / 5 + dx, eyeY, eyeW, eyeH)
                            || inside(x, y, cx + rx * 2 / 5 + dx, eyeY, eyeW, eyeH)
                            || inside(x, y, cx + dx, cy + ry / 2, mouthW, mouthH)) {
                        v = 20;
                    }
                }
                frame[y * w + x] = (byte) v;
            }
        }
        return frame;
    }

    private static boolean inside(int x, int y, int cx, int cy, int rx, int ry) {
        double a = (x - cx) / (double) rx, b = (y - cy) / (double) ry;
        return a * a + b * b <= 1;
    }
}
