/*
 * Sends a page's video file-input request to the system camera and hands the recording back to the
 * page. Each chooser hook stores the page's callback in a field and starts the capture activity.
 * The hosting activity must then pass its activity result to receiveH5FaceVerifyResult, which
 * delivers the clip's Uri or null and clears the stored callback. One shared instance holds these
 * callbacks, so the result must reach the same instance that started the recording.
 */
package com.renvalia.app.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Face verification inside the app's web pages: a page's file input that asks for a video is
 * answered by a recording of the system camera (front camera where it can).
 */
public class WBH5FaceVerifySDK {
    /**
     * Tags the capture activity; receiveH5FaceVerifyResult ignores results that carry any other
     * request code.
     */
    private static final int VIDEO_REQUEST = 0x5F0E;
    private static WBH5FaceVerifySDK instance;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        // Returns false without storing the callback when no video is asked for, so other file
        // requests are not answered here.
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        uploadMessage = callback;
        startRecording(activity);
        return true;
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                       WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        boolean video = false;
        if (types != null) {
            for (String type : types) {
                // One entry mentioning video is enough; null entries are skipped, and a null
                // params or type array counts as no video.
                video |= type != null && type.contains("video");
            }
        }
        if (!video) {
            return false;
        }
        uploadMessages = callback;
        startRecording(activity);
        return true;
    }

    private void startRecording(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The extra asks for the front camera; whether it takes effect depends on the capture app.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** Hands the recording (or nothing) to the page; false for results that are not its own. */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled capture or a missing intent yields null, which the page receives as no file.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (uploadMessages != null) {
            // The array form gets null rather than an empty array when nothing was recorded; each
            // callback is nulled after one delivery, so a later result cannot answer it twice.
            uploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadMessages = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
        return true;
    }
}
