/*
 * Sends a face-compare upload as a multipart form. requestExec attaches the optional video files
 * and hashes them on a background thread. Only once the hash is ready does request add the token,
 * the version and an encrypted JSON body, then execute the call. The two threads meet through a
 * ResourceGate and a shared one-element array holding the MD5; success and failure both reach the
 * caller's callback.
 */
package com.webank.mbank.facelight.net;

import app.face.AnalyticsHolder;
import app.face.ResourceGate;

import android.text.TextUtils;

import com.webank.mbank.facelight.net.model.EncryptCompareRequest;
import com.webank.mbank.facelight.net.model.EncryptCompareRequestParam;
import okhttp3.MediaType;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetFaceCompareResultEncryptMode {
    public static class GetResultReflectModeResponse extends BaseResponse<Result> {
    }

    public static class Result implements Serializable {
        public int activeRate;
        public String bizSeqNo;
        public String code;

        public int checkResult;
        public String checkMsg;

        public String faceArea;
        public String faceId;
        public int highFaceRate;
        public String msg;
        public String faceRateCode;
        public boolean success;
        public String faceTime;
    }

    private static final String TAG = "GetFaceCompareResultLightHj";
    /**
     * One shared thread, so MD5 jobs from successive calls run one at a time, in submission order,
     * off the caller's thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void requestExec(WeOkHttp mWeOkHttp,
                                   final String url,
                                   final EncryptCompareRequest request,
                                   String videoPath,
                                   String ytVideoPath,
                                   final WeReq.Callback<GetResultReflectModeResponse>
                                           callback) {
        final BodyReq body = mWeOkHttp.post(url).formData();
        final EncryptCompareRequestParam param = request.getParam();

        // Lets the MD5 computed on the executor thread reach the gate task; it stays null if
        // hashing throws.
        final String[] md5s = new String[1];
        File flashVideoFile = null;
        File videoFile = null;
        // Each video is optional: a null or empty path skips its form part and leaves its File
        // null, and computeMd5 then reads no data for it.
        if (!TextUtils.isEmpty(ytVideoPath)) {
            WLogger.d(TAG, "has ytVideo!");
            flashVideoFile = new File(ytVideoPath);
            body.addPart("flashVideoFile", "flashVideoFile.mp4", flashVideoFile, null);
            AnalyticsHolder.getInstance().service.trackCustomKVEvent(null, "yt_file_size", "yt fileSize=" + flashVideoFile.length(), null);
        } else {
            WLogger.d(TAG, "null ytVideo!");
        }

        if (!TextUtils.isEmpty(videoPath)) {
            WLogger.d(TAG, "has Video!");
            videoFile = new File(videoPath);
            body.addPart("videoFile", "videoFile.mp4", videoFile, null);
        } else {
            WLogger.e(TAG, "null video");
        }

        final ResourceGate gate = new ResourceGate(1, 0, null);
        // A lambda can only capture effectively final locals, and both File variables are
        // reassigned above, so final copies are taken.
        final File finalFlashVideoFile = flashVideoFile;
        final File finalVideoFile = videoFile;
        executor.submit(() -> computeMd5(finalFlashVideoFile, finalVideoFile, request, md5s, gate));

        // Puts the MD5 on param before request serializes it, so the hash travels inside the
        // encrypted body.
        final ResourceGate.GateTask task = new ResourceGate.GateTask() {
            @Override
            public void run() {
                param.setVideoMd5(md5s[0]);
                request(request, callback, body, param);
            }
        };
        // The task is queued under the gate's lock; an unnamed task gets the current thread's name
        // plus the queue size, e.g. main0 for the first task queued on the main thread.
        synchronized (gate) {
            if (null == task.name || task.name.trim().equals("")) {
                task.name = Thread.currentThread().getName() + gate.tasks.size();
            }
            gate.tasks.add(task);
        }
        // Covers the case where the MD5 job already brought the count to zero before the task was
        // queued, since computeMd5 would then have run an empty queue.
        if (gate.remaining.get() <= 0)
            gate.runTasks();
    }

    private static void computeMd5(File flashVideoFile, File videoFile, EncryptCompareRequest
            request, String[] md5s, ResourceGate gate) {
        byte[] flashVideoData = null;
        byte[] videoData = null;
        if (flashVideoFile != null) {
            flashVideoData = FileMd5Util.File2byte(flashVideoFile);
        }
        if (videoFile != null) {
            videoData = FileMd5Util.File2byte(videoFile);
        }
        // On an exception the trace is printed and md5s[0] stays null, yet the gate still counts
        // down and the upload goes ahead.
        try {
            md5s[0] = FileMd5Util.generateFileMd5Byte(flashVideoData, videoData, request.getSalt());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gate.remaining.decrementAndGet() == 0)
            gate.runTasks();
    }

    private static void request(EncryptCompareRequest request,
                                WeReq.Callback<GetResultReflectModeResponse> callback, BodyReq body, EncryptCompareRequestParam param) {
        // These parts are added on whichever thread runs the gate task, after any video parts.
        body.addPart("csrfToken", request.getCsrfToken(), (MediaType) null);
        body.addPart("version", request.getVersion(), (MediaType) null);

        WeJson json = new WeJson();
        String jsonStr = json.toJson(param);

        WLogger.d(TAG, "EncryptCompareRequestParam:" + param);
        WLogger.d(TAG, "json=" + jsonStr);

        try {
            // 生成AES秘钥
            String randomAESKey = WbCloudNetSecurityManger.generateAESKey();
            // 使用AES秘钥对json格式body进行Base64加密
            String signBase64Data = WbCloudNetSecurityManger.base64Encrypt(jsonStr, randomAESKey);
            // 对AES秘钥进行加密
            String rsaEncryptHexData = WbCloudNetSecurityManger.encryptAESKey(randomAESKey);
            // Only the encrypted body and the encrypted key are sent as form parts, not the plain
            // JSON.
            body.addPart("requestBody", signBase64Data, (MediaType) null);
            body.addPart("encryptedAESKey", rsaEncryptHexData, (MediaType) null);

            body.execute(callback);
        } catch (Exception e) {
            // Any exception while building the encrypted parts skips execute and reports a LOCAL
            // error, code 51001, to the callback, with the cause wrapped in an IOException.
            e.printStackTrace();
            callback.onFailed(null, WeReq.ErrType.LOCAL, 51001, "加密失败", new IOException("构造加密报文异常", e));
        }
    }
}
