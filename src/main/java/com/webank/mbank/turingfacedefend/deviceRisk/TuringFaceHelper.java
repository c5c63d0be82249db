/*
 * Drives a two-step camera risk check on top of TuringFaceDefender and reports each step through
 * caller-supplied callbacks. startDetection starts the defender on a camera. Its onFinish result
 * is Base64-encoded and posted once as a device token. When the server answers with ret "0" and
 * non-empty params, startFrameCheck is launched, and its onFinishFrameCheck result is posted as a
 * flow token. Device-step outcomes go to deviceResultListener and flow-step outcomes go to
 * flowResultListener, each wrapped in a WbTuringRiskResult that carries riskId, the token and a
 * code. initPreview must run before the posts, since it stores the Context that NetManager is
 * fetched with and creates the display that bindPreview attaches.
 */
package com.webank.mbank.turingfacedefend.deviceRisk;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.tencent.turingcam.TuringCallback;
import com.tencent.turingcam.TuringFaceDefender;
import com.tencent.turingcam.view.TuringPreviewDisplay;
import com.webank.mbank.turingfacedefend.NetManager;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.mbank.turingfacedefend.net.SendTuringCamDeviceToken;
import com.webank.mbank.turingfacedefend.net.SendTuringCamFlowToken;
import com.webank.mbank.turingfacedefend.net.model.result.TuringCamDeviceResult;
import com.webank.mbank.turingfacedefend.net.model.result.TuringCamFlowResult;
import com.webank.mbank.turingfacedefend.net.model.result.WbTuringRiskResult;
import com.webank.mbank.turingfacedefend.preview.TuringPreviewView;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import face.verify.sdk.camera.preview.PreviewProvider;

import java.io.IOException;

/**
 * 图灵反欺诈  帮助类
 */

public class TuringFaceHelper implements TuringRiskDetector {

    /**
     * Identifier put into every WbTuringRiskResult and passed to both token requests.
     */
    private String riskId;
    private String productCode;
    private String clientInfo;
    /**
     * Receives outcomes of the device-token step; every use is null-checked, so passing null just
     * drops those reports.
     */
    private WBTuringDefenderSdk.DeviceCallback deviceResultListener;
    /**
     * Receives outcomes of the frame-check (flow) step; every use is null-checked like the device
     * listener.
     */
    private WBTuringDefenderSdk.CompleteCallback flowResultListener;
    /**
     * Called only from onException of the defender callback, with riskId and the thrown error.
     */
    private WBTuringDefenderSdk.ErrorCallback errorCallback;
    /**
     * Chooses the request path: WBHJ and WBWLD get their own prefixed paths, and every other value
     * gets the plain /fr/rrs path.
     */
    private WBTuringDefenderSdk.ServerType serverType;
    /**
     * Set true once the device request returns a non-null result, whatever its ret value, and
     * never cleared here; read through isNeedFrameCheck.
     */
    private boolean needFrameCheck;
    /**
     * Only the first successful onFinish sends a token, and later successful onFinish calls are
     * ignored; the flag is never reset, so one helper instance posts at most one device token.
     */
    private boolean packageSent;
    /**
     * Start of the current timed stage, set by startDetection and again just before
     * startFrameCheck; the callbacks log the elapsed milliseconds from it.
     */
    private long startTime;
    /**
     * Assigned only in initPreview and used to get the NetManager for both token requests.
     */
    private Context context;

    /**
     * Stores configuration and callbacks only; nothing is started until setCallback and
     * startDetection are called.
     */
    public TuringFaceHelper(WBTuringDefenderSdk.ServerType serverType, String riskId, String productCode, String clientInfo, WBTuringDefenderSdk.DeviceCallback deviceResultListener, WBTuringDefenderSdk.CompleteCallback flowResultListener, WBTuringDefenderSdk.ErrorCallback errorCallback) {
        WLogger.d("TuringFaceHelper", "new TuringFaceHelper() riskId=" + riskId + " productCode=" + productCode);
        this.serverType = serverType;
        this.riskId = riskId;
        this.productCode = productCode;
        this.clientInfo = clientInfo;
        this.deviceResultListener = deviceResultListener;
        this.flowResultListener = flowResultListener;
        this.errorCallback = errorCallback;
    }

    @Override
    public TuringPreviewView getPreviewView() {
        // A new adapter is made on each call, but every one delegates back to this same helper and
        // its shared state.
        TuringPreviewView turingCameraPreview = new TuringPreviewView();
        turingCameraPreview.setHelper(this);
        WLogger.d("TuringFaceHelper", "getTuringCameraPreview()");
        return turingCameraPreview;
    }

    @Override
    public void setCallback(final PreviewProvider.PreviewCallback callback) {
        WLogger.d("TuringFaceHelper", "setCallback begin");
        TuringFaceDefender.setCallback(new TuringCallback() {
            @Override
            public void onFinish(long l, byte[] bytes) {
                WLogger.d("TuringFaceHelper", "onHttpPost TuringFaceDefender.setCallback onFinish retCode=" + l);

                // Any non-zero retCode is reported as a device-step failure with the raw value as
                // code, and no request is sent.
                if (l != 0) {
                    // The code is split with Java's truncating division and remainder. For
                    // example, retCode -200123 gives stage -200123 / -100000 = 2 and errCode
                    // -200123 % 100000 = -123, since the remainder keeps the dividend's sign. Both
                    // values are only logged.
                    int stage = (int) (l / -100000);
                    int errCode = (int) (l % 100000);
                    WLogger.e("TuringFaceHelper", "retCode=" + l + ",Stage=" + stage + ",errCode=" + errCode);
                    if (deviceResultListener != null) {
                        WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, null);
                        riskResult.setCode(String.valueOf(l));
                        riskResult.setMsg("onFinish() error");
                        deviceResultListener.onResult(riskResult);
                    }
                } else {
                    WLogger.d("TuringFaceHelper", "get turingResult:" + (System.currentTimeMillis() - startTime));
                    // NO_WRAP gives one unbroken Base64 line without inserted newlines.
                    String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    // The flag is set before the call, so a repeated onFinish cannot post a second
                    // device token.
                    if (!packageSent) {
                        packageSent = true;
                        sendCamDevicePackage(base64Data, riskId, productCode, clientInfo);
                    }

                }
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                Log.e("TuringFaceHelper", "TuringFaceDefender.setCallback onException:" + throwable.toString());
                if (errorCallback != null) {
                    errorCallback.onError(riskId, throwable);
                }
            }

            @Override
            public void onFinishFrameCheck(long retCode, byte[] bytes) {
                WLogger.d("TuringFaceHelper", "TuringFaceDefender.setCallback onFinishFrameCheck l=" + retCode);
                if (retCode == 0) {
                    WLogger.d("TuringFaceHelper", "get turingCameraResult:" + (System.currentTimeMillis() - startTime));
                    String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    sendCamFlowRisk(base64Data, riskId, productCode, clientInfo);
                } else {
                    if (flowResultListener != null) {
                        WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, null);
                        riskResult.setCode(String.valueOf(retCode));
                        riskResult.setMsg("onFinishFrameCheck() error");
                        flowResultListener.onComplete(riskResult);
                    }
                }
            }

            @Override
            public void onPreviewAvailable() {
                // 获取图灵预览成功
                WLogger.d("TuringFaceHelper", "TuringFaceDefender.setCallback onPreviewAvailable");
                callback.onPreviewAvailable();
            }

            @Override
            public void onPreviewDestroyed() {
                WLogger.d("TuringFaceHelper", "TuringFaceDefender.setCallback onPreviewDestroyed");
                callback.onPreviewDestroyed();
            }
        });
    }

    /**
     * Posts the device token and turns the server's answer into one deviceResultListener.onResult
     * call per answer. When the answer permits it, it also starts the frame check that later leads
     * to sendCamFlowRisk.
     */
    private void sendCamDevicePackage(String turingResultToken, final String riskId, String productCode, String clientInfo) {
        WLogger.d("TuringFaceHelper", "sendCamTuringPackage " + riskId);
        if (deviceResultListener != null) {
            // onRequestStart is reported before the request is built, even if the request later
            // fails.
            deviceResultListener.onRequestStart(riskId);
        }
        // Default path for any server type other than WBHJ and WBWLD.
        String url = "/fr/rrs/cam_device_risk";
        switch (serverType) {
            case WBHJ:
                url = "/pmbank-mbac/face/fr/rrs/cam_device_risk";
                break;

            case WBWLD:
                url = "/pmbank-mbac/face/frrcc/rrs/cam_device_risk";
                break;
        }
        NetManager.getInstance(context).requestDeviceRisk(url, turingResultToken, riskId, productCode, clientInfo,
                new WeReq.Callback<SendTuringCamDeviceToken.GetCamRiskResponse>() {
                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String s, IOException e) {
                        WLogger.d("TuringFaceHelper", "onHttpPost sendTuringPackage onFailed:" + errType + ",code=" + errCode + ",s=" + s);
                        if (deviceResultListener != null) {
                            WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                            riskResult.setCode(String.valueOf(errCode));
                            riskResult.setMsg(s);
                            deviceResultListener.onResult(riskResult);
                        }
                    }

                    @Override
                    public void onSuccess(WeReq req, SendTuringCamDeviceToken.GetCamRiskResponse response) {
                        if (response != null && "0".equals(response.code)) {
                            WLogger.d("TuringFaceHelper", "onHttpPost sendTuringPackage onSuccess baseResponse=" +
                                    response.bizSeqNo);
                            TuringCamDeviceResult result = response.result;
                            if (result != null) {
                                WLogger.d("TuringFaceHelper", "needDoFrameCheck");
                                // Set before ret is checked, so a non-null result with a non-zero
                                // ret still makes isNeedFrameCheck return true.
                                needFrameCheck = true;
                                if ("0".equals(result.ret)) {
                                    String params = result.params;
                                    if (!TextUtils.isEmpty(params)) {
                                        WLogger.d("TuringFaceHelper", "start FrameCheck");
                                        // Restarting the timer makes the later onFinishFrameCheck
                                        // log the time for the frame check alone.
                                        startTime = System.currentTimeMillis();
                                        // The server-supplied params drive the frame check, whose
                                        // outcome arrives in onFinishFrameCheck of the callback
                                        // registered in setCallback.
                                        TuringFaceDefender.startFrameCheck(params);
                                        // Success here means only that the frame check was
                                        // started; the flow result is reported separately later.
                                        if (deviceResultListener != null) {
                                            WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                            riskResult.setCode(String.valueOf(0));
                                            riskResult.setMsg("success");
                                            riskResult.setRiskTag(result.riskTag);
                                            deviceResultListener.onResult(riskResult);
                                        }
                                    } else {
                                        WLogger.w("TuringFaceHelper", "need frames check,BUT param is null!");
                                        if (deviceResultListener != null) {
                                            WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                            riskResult.setCode(String.valueOf(-3));
                                            riskResult.setMsg("param is null");
                                            riskResult.setRiskTag(result.riskTag);
                                            deviceResultListener.onResult(riskResult);
                                        }
                                    }
                                } else {
                                    if (deviceResultListener != null) {
                                        WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                        riskResult.setCode(String.valueOf(result.ret));
                                        riskResult.setMsg("ret!=0");
                                        riskResult.setRiskTag(result.riskTag);
                                        deviceResultListener.onResult(riskResult);
                                    }
                                }
                            } else {
                                WLogger.w("TuringFaceHelper", "result is null");
                                if (deviceResultListener != null) {
                                    WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                    riskResult.setCode(String.valueOf(-2));
                                    riskResult.setMsg("result is null");
                                    deviceResultListener.onResult(riskResult);
                                }
                            }
                        } else if (response != null) {
                            WLogger.w("TuringFaceHelper", "TuringPackage failed! baseResponse not null！" + riskId);
                            if (deviceResultListener != null) {
                                WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                riskResult.setCode(response.code);
                                riskResult.setMsg(response.msg);
                                deviceResultListener.onResult(riskResult);
                            }
                        } else {
                            WLogger.w("TuringFaceHelper", "TuringPackage failed! baseResponse is null！" + riskId);
                            if (deviceResultListener != null) {
                                WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, turingResultToken);
                                riskResult.setCode("-1");
                                riskResult.setMsg("baseResponse null");
                                deviceResultListener.onResult(riskResult);
                            }
                        }

                    }

                    // The start and finish hooks are unused; all reporting happens in onFailed and
                    // onSuccess.
                    @Override
                    public void onStart(WeReq req) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    @Override
    public void startDetection(Camera camera, String params) {
        WLogger.d("TuringFaceHelper", "start TuringFaceDefender ");
        startTime = System.currentTimeMillis();
        TuringFaceDefender.start(camera, params);
    }

    @Override
    public boolean isNeedFrameCheck() {
        return needFrameCheck;
    }

    /**
     * Created lazily by initPreview and reused on later calls; bindPreview passes whatever is
     * held, which is null until initPreview has run.
     */
    private TuringPreviewDisplay previewDisplay;

    @Override
    public void bindPreview(Camera camera) {
        TuringFaceDefender.setPreviewDisplay(camera, previewDisplay);
    }

    @Override
    public View initPreview(Context context) {
        this.context = context;
        if (previewDisplay == null) {
            previewDisplay = new TuringPreviewDisplay(context);
            previewDisplay.setBackgroundColor(Color.BLACK);
        }
        return previewDisplay;
    }

    @Override
    public void processFrame(byte[] data) {
        TuringFaceDefender.processFrame(data);
    }

    /**
     * Posts the frame-check token and reports one flowResultListener.onComplete per answer; this
     * is the final step of the chain.
     */
    private void sendCamFlowRisk(String flowResultToken, final String riskId, String productCode, String clientInfo) {
        WLogger.d("TuringFaceHelper", "sendCamFlowRiskToken");
        // Default path for server types other than WBHJ and WBWLD; the two named types use their
        // own prefixed paths, as in the device request.
        String url = "/fr/rrs/cam_flow_risk";
        switch (serverType) {
            case WBHJ:
                url = "/pmbank-mbac/face/fr/rrs/cam_flow_risk";
                break;

            case WBWLD:
                url = "/pmbank-mbac/face/frrcc/rrs/cam_flow_risk";
                break;
        }
        NetManager.getInstance(context).requestFlowRisk(url, flowResultToken, riskId, productCode, clientInfo,
                new WeReq.Callback<SendTuringCamFlowToken.GetCamFlowRiskResponse>() {
                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String s, IOException e) {
                        WLogger.e("TuringFaceHelper", "SendTuringCamDeviceToken onFailed:" + errType + ",code=" + errCode + "s=" + s);
                        if (flowResultListener != null) {
                            WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                            riskResult.setCode(String.valueOf(errCode));
                            riskResult.setMsg(s);
                            flowResultListener.onComplete(riskResult);
                        }
                    }

                    @Override
                    public void onSuccess(WeReq req, SendTuringCamFlowToken.GetCamFlowRiskResponse response) {
                        WLogger.d("TuringFaceHelper", "SendTuringCamDeviceToken onSuccess");
                        // Codes follow the device request: 0 or result.ret with riskTag when a
                        // result exists, -2 for a null result, the server's own code and msg for a
                        // non-"0" code, and -1 for a null response. There is no frame-check step
                        // and no -3 case here.
                        if (response != null && "0".equals(response.code)) {
                            TuringCamFlowResult result = response.result;
                            if (result != null) {
                                WLogger.d("TuringFaceHelper", "needDoFrameCheck");
                                if ("0".equals(result.ret)) {
                                    WLogger.d("TuringFaceHelper", "camToken ret=0");
                                    if (flowResultListener != null) {
                                        WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                                        riskResult.setCode(String.valueOf(0));
                                        riskResult.setMsg("success");
                                        riskResult.setRiskTag(result.riskTag);
                                        flowResultListener.onComplete(riskResult);
                                    }
                                } else {
                                    if (flowResultListener != null) {
                                        WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                                        riskResult.setCode(String.valueOf(result.ret));
                                        riskResult.setMsg("ret!=0");
                                        riskResult.setRiskTag(result.riskTag);
                                        flowResultListener.onComplete(riskResult);
                                    }
                                }
                            } else {
                                WLogger.w("TuringFaceHelper", "result is null");
                                if (flowResultListener != null) {
                                    WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                                    riskResult.setCode(String.valueOf(-2));
                                    riskResult.setMsg("result is null");
                                    flowResultListener.onComplete(riskResult);
                                }
                            }
                        } else {
                            WLogger.w("TuringFaceHelper", "TuringPackage failed! baseResponse is null！");
                            if (response != null) {
                                if (flowResultListener != null) {
                                    WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                                    riskResult.setCode(response.code);
                                    riskResult.setMsg(response.msg);
                                    flowResultListener.onComplete(riskResult);
                                }
                            } else {
                                if (flowResultListener != null) {
                                    WbTuringRiskResult riskResult = new WbTuringRiskResult(riskId, flowResultToken);
                                    riskResult.setCode("-1");
                                    riskResult.setMsg("baseResponse null");
                                    flowResultListener.onComplete(riskResult);
                                }
                            }
                        }
                    }

                    // Unused hooks, as in the device request.
                    @Override
                    public void onStart(WeReq req) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }
}
