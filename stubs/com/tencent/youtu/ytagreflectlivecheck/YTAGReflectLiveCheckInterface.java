/* Stand-in for Tencent YouTu's reflect live-check library (com.tencent.youtu.ytagreflectlivecheck, native, not served). */
package com.tencent.youtu.ytagreflectlivecheck;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import app.face.util.SensorLiveCheck;

import com.tencent.youtu.ytagreflectlivecheck.jni.YTAGReflectLiveCheckJNIInterface;
import com.webank.mbank.facelight.net.model.request.actlight.LiveStyleReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The light (reflect) live check: reads the ambient light once, then shows the server's colours
 * one after another and measures how the face's colour (the frames' chroma in the middle of the
 * frame) answers them. A live face lit by the screen follows the colours; a photo or a flat
 * frame does not.
 */
public class YTAGReflectLiveCheckInterface {
    private static final String TAG = "YTAGReflectLiveCheckInterface";
    /** Frames measured per colour; the light reading wait in ms. */
    static final int FRAMES_PER_COLOR = 3;
    static final long LIGHT_WAIT = 1500;

    /** Light readings so far. */
    public static int f;
    /** Ends the wait for the light reading. */
    public static CountDownTimer g;
    /** Takes the light reading. */
    public static c_2 i;
    /** The check's version, sent with the light reading. */
    public static String e = "ytag-reflect-standin-1";

    public interface c_2 {
        void a(LiveStyleReq req);
    }

    /** The page's side of the check. */
    public interface d_2 {
        /** Show this colour on the screen now. */
        void onColor(int color);

        /** The first colour is measured: the check now waits on the colours' answers. */
        void onDelayCalc();

        /** The check passed; its data for the upload. */
        void onReflectEnd(String reflectData);
    }

    /** Failure: result code, message, tips. */
    public interface e {
        void a(int result, String message, String tips);
    }

    private static d_2 holder;
    private static e failure;
    private static int[] colors;
    private static int step = -1;
    private static final List<float[]> measured = new ArrayList<>();
    private static float stepU, stepV;
    private static int stepFrames;
    private static float lux;

    public static synchronized void start(Context context, d_2 reflectHolder, int rotateTag, String colorData, e failCb) {
        holder = reflectHolder;
        failure = failCb;
        colors = parseColors(colorData);
        step = -1;
        measured.clear();
        YTAGReflectLiveCheckJNIInterface.nativeLog(TAG, "[YTAGReflectLiveCheckInterface.start] colors " + colors.length);
        if (colors.length < 2) {
            fail(3, "colorData invalid", "colorData=" + colorData);
            return;
        }
        f = 0;
        i = new c_2() {
            @Override
            public void a(LiveStyleReq req) {
                onLight(req);
            }
        };
        final SensorLiveCheck check = SensorLiveCheck.SingletonHolder.instance;
        check.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        check.listener = check.new LightSensorListener();
        check.callback = new SensorLiveCheck.LiveCheckCallback() {
        };
        Sensor light = check.sensorManager == null ? null : check.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            check.listening = check.sensorManager.registerListener(check.listener, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
        g = new CountDownTimer(LIGHT_WAIT, LIGHT_WAIT) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                g = null;
                stopSensor();
                c_2 callback = i;
                i = null;
                if (callback != null) {
                    // no reading in time: the last value seen (0 without a sensor)
                    callback.a(new LiveStyleReq(check.listener.lightValue, e));
                }
            }
        }.start();
    }

    public static synchronized void cancel() {
        if (g != null) {
            g.cancel();
            g = null;
        }
        i = null;
        stopSensor();
        holder = null;
        failure = null;
        step = -1;
    }

    /** A tracked frame while the colours show. */
    public static synchronized void pushImageData(byte[] nv21, int width, int height, float[] faceShape) {
        if (holder == null || step < 0 || step >= colors.length) {
            return;
        }
        float[] uv = chroma(nv21, width, height);
        stepU += uv[0];
        stepV += uv[1];
        if (++stepFrames < FRAMES_PER_COLOR) {
            return;
        }
        measured.add(new float[]{stepU / stepFrames, stepV / stepFrames});
        if (step == 0) {
            holder.onDelayCalc();
        }
        nextColor();
    }

    private static synchronized void onLight(LiveStyleReq req) {
        lux = req.lux;
        YTAGReflectLiveCheckJNIInterface.nativeLog(TAG, "light " + lux);
        if (holder != null) {
            nextColor();
        }
    }

    private static void nextColor() {
        step++;
        stepU = 0;
        stepV = 0;
        stepFrames = 0;
        if (step < colors.length) {
            holder.onColor(colors[step]);
            return;
        }
        evaluate();
    }

    /** How well the measured chroma changes follow the colours' chroma changes (cosine). */
    private static void evaluate() {
        double dot = 0, expected = 0, got = 0;
        for (int k = 1; k < colors.length; k++) {
            float[] a = uv(colors[k - 1]), b = uv(colors[k]);
            double eu = b[0] - a[0], ev = b[1] - a[1];
            double mu = measured.get(k)[0] - measured.get(k - 1)[0], mv = measured.get(k)[1] - measured.get(k - 1)[1];
            dot += eu * mu + ev * mv;
            expected += eu * eu + ev * ev;
            got += mu * mu + mv * mv;
        }
        double score = expected == 0 || got == 0 ? 0 : dot / Math.sqrt(expected * got);
        YTAGReflectLiveCheckJNIInterface.nativeLog(TAG, "reflect score " + score + " response " + Math.sqrt(got));
        if (score < 0.6 || Math.sqrt(got) < 1) {
            fail(4, "reflect check failed", String.format(Locale.US, "score=%.2f", score));
            return;
        }
        d_2 done = holder;
        holder = null;
        done.onReflectEnd(String.format(Locale.US, "{\"lux\":%.1f,\"colors\":%d,\"score\":%.3f}", lux, colors.length, score));
    }

    private static void fail(int code, String msg, String tips) {
        e callback = failure;
        holder = null;
        failure = null;
        if (callback != null) {
            callback.a(code, msg, tips);
        }
    }

    private static void stopSensor() {
        SensorLiveCheck check = SensorLiveCheck.SingletonHolder.instance;
        if (check.listening && check.sensorManager != null) {
            check.listening = false;
            check.sensorManager.unregisterListener(check.listener);
        }
    }

    /** Every six-digit hex colour in the data, in order. */
    static int[] parseColors(String colorData) {
        List<Integer> found = new ArrayList<>();
        Matcher m = Pattern.compile("(?<![0-9A-Fa-f])[0-9A-Fa-f]{6}(?![0-9A-Fa-f])").matcher(colorData == null ? "" : colorData);
        while (m.find()) {
            found.add(0xff000000 | Integer.parseInt(m.group(), 16));
        }
        int[] out = new int[found.size()];
        for (int k = 0; k < out.length; k++) {
            out[k] = found.get(k);
        }
        return out;
    }

    /** U and V (BT.601, centred on 0) of a colour. */
    static float[] uv(int color) {
        int r = Color.red(color), gr = Color.green(color), b = Color.blue(color);
        return new float[]{-0.169f * r - 0.331f * gr + 0.5f * b, 0.5f * r - 0.419f * gr - 0.081f * b};
    }

    /** Mean U and V (centred on 0) of the middle third of an NV21 frame. */
    static float[] chroma(byte[] nv21, int width, int height) {
        long su = 0, sv = 0, n = 0;
        int base = width * height;
        for (int y = height / 3 / 2; y < height * 2 / 3 / 2; y++) {
            for (int x = width / 3 / 2; x < width * 2 / 3 / 2; x++) {
                int p = base + y * width + x * 2;
                sv += (nv21[p] & 0xff) - 128;
                su += (nv21[p + 1] & 0xff) - 128;
                n++;
            }
        }
        return new float[]{su / (float) n, sv / (float) n};
    }
}
