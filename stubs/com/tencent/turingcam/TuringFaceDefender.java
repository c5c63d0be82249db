/*
 * Stand-in for Tencent's Turing camera risk SDK (native, not served). init posts a device package
 * (the device's build data, the app and the channel) through the network hook on a worker thread
 * and keeps the server's answer. start and startFrameCheck each take the next frames given to
 * processFrame and derive a token (SHA-256 of the device package, the server's answer, the params
 * and the frames' brightness and change from frame to frame), handed to the callback with code 0.
 * Without a server answer the token is refused with a non-zero code.
 */
package com.tencent.turingcam;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.tencent.turingcam.view.TuringPreviewDisplay;
import com.tencent.turingface.sdk.mfa_pri.ITuringNetwork;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class TuringFaceDefender {
    /** Frames a token is made from. */
    static final int FRAMES = 5;
    /** Stage 1, error 1: the device package got no good answer. */
    static final long NOT_INITIALISED = -100001;

    private static TuringCallback callback;
    private static volatile byte[] devicePackage;
    private static volatile byte[] serverAnswer;
    private static String params;
    private static boolean frameCheck;
    private static int frames;
    private static long lumaSum;
    private static long changeSum;
    private static byte[] previous;

    private TuringFaceDefender() {
    }

    public static void init(final TuringFaceBuilder builder) {
        final Context context = builder.context;
        devicePackage = ("brand=" + Build.BRAND + "&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER
                + "&sdk=" + Build.VERSION.SDK_INT + "&package=" + (context == null ? "" : context.getPackageName())
                + "&channel=" + builder.channel).getBytes(StandardCharsets.UTF_8);
        serverAnswer = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ITuringNetwork.Resp resp = builder.network == null ? null : builder.network.onHttpPost(devicePackage);
                serverAnswer = resp != null && resp.code == 0 ? resp.body : null;
            }
        }, "turing-init").start();
    }

    public static synchronized void setCallback(TuringCallback turingCallback) {
        callback = turingCallback;
    }

    public static synchronized void start(Camera camera, String startParams) {
        begin(startParams, false);
    }

    public static synchronized void startFrameCheck(String checkParams) {
        begin(checkParams, true);
    }

    public static synchronized void setPreviewDisplay(Camera camera, TuringPreviewDisplay display) {
        if (callback != null) {
            if (display != null) {
                callback.onPreviewAvailable();
            } else {
                callback.onPreviewDestroyed();
            }
        }
    }

    public static synchronized void processFrame(byte[] frame) {
        if (params == null || frame == null) {
            return;
        }
        long luma = 0;
        long change = 0;
        for (int i = 0; i < frame.length; i++) {
            int y = frame[i] & 0xFF;
            luma += y;
            if (previous != null && i < previous.length) {
                change += Math.abs(y - (previous[i] & 0xFF));
            }
        }
        lumaSum += luma / Math.max(1, frame.length);
        changeSum += change / Math.max(1, frame.length);
        previous = frame.clone();
        if (++frames < FRAMES) {
            return;
        }
        TuringCallback target = callback;
        boolean check = frameCheck;
        byte[] token = token();
        params = null;
        if (target == null) {
            return;
        }
        long code = token == null ? NOT_INITIALISED : 0;
        if (check) {
            target.onFinishFrameCheck(code, token);
        } else {
            target.onFinish(code, token);
        }
    }

    private static void begin(String newParams, boolean check) {
        params = newParams == null ? "" : newParams;
        frameCheck = check;
        frames = 0;
        lumaSum = 0;
        changeSum = 0;
        previous = null;
    }

    private static byte[] token() {
        byte[] answer = serverAnswer;
        if (answer == null) {
            return null;
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(devicePackage);
            data.write(answer);
            data.write((params + "|" + lumaSum / FRAMES + "|" + changeSum / FRAMES).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.getInstance("SHA-256").digest(data.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
