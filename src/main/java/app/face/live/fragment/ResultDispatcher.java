/*
 * Runs the upload-and-result page of a face verification flow. After capture, it shows a waiting
 * screen and waits for the recorded video to be wrapped into MP4 (or checks at once when the
 * activity has no media manager). It then checks the file size and sends the compare request in
 * one of three shapes, chosen by the configured face-type mode. Responses, local size failures,
 * network errors, the home key and the quit dialog all end the same way: build a
 * WbFaceVerifyResult, set the SDK's finished flag, hand the result to the SDK's result listener
 * when one is set, dismiss quitDialog and finish the host activity. The fields mSdk, videoPath and
 * ytVideoPath are filled in onCreate and read by every later step.
 */
package app.face.live.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.net.GetFaceCompareResultEncryptMode;
import com.webank.mbank.facelight.net.GetFaceCompareResultLightCfa;
import com.webank.mbank.facelight.net.GetFaceCompareResultLightHj;
import com.webank.mbank.facelight.net.WbFaceVerifyHttpManager;
import com.webank.mbank.facelight.net.model.EncryptCompareRequest;
import com.webank.mbank.facelight.net.model.EncryptCompareRequestParam;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.recordverify.ui.component.ArcLoadingView;
import com.webank.mbank.wejson.WeJson;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

import app.face.AnalyticsHolder;
import app.face.SystemUtils;
import app.face.permission.MediaManagerProvider;
import app.face.ui.dialog.ArcProgressTimer;
import app.face.ui.dialog.HomeKeyWatcher;
import app.face.ui.dialog.PermissionConfirmDialog;
import app.face.util.RecordExecutor;

import java.io.File;
import java.util.ArrayList;

/**
 * The static finishWith methods take the fragment as an explicit argument and work only through
 * its public fields mSdk, ytVideoPath and quitDialog and its public instance methods.
 */
public class ResultDispatcher extends BaseFaceFragment {
    public static final String TAG = ResultDispatcher.class.getSimpleName();
    /**
     * Holds the SDK singleton, assigned in onCreate. Every result path reads the guide flag, the
     * face timestamps and the result listener from it, so it must be set before any upload or
     * finish method runs.
     */
    public WbFaceVerifySdk mSdk;
    /**
     * Path of the main recording, copied from the SDK in onCreate. checkRecordFile measures its
     * size, the upload methods send it only when their flag is true, and removeOutputFiles deletes
     * it.
     */
    public String videoPath;
    /**
     * Path of the second recording. It is passed to every upload call whatever the flag, and its
     * emptiness alone decides uploadYtVideo in each result built here.
     */
    public String ytVideoPath;
    /**
     * Created lazily in onClick; null means no dialog has been created. Each path that builds a
     * result or reads a server response dismisses it and sets it back to null before the activity
     * finishes.
     */
    public PermissionConfirmDialog quitDialog;
    public ImageView gifView;
    public LinearLayout quitLayout;
    public ImageButton quitButton;
    public TextView quitText;
    /**
     * Built in onCreate, started in onResume and stopped in onPause, so the home key is watched
     * only while the page is in the foreground.
     */
    public HomeKeyWatcher mHomeKeyWatcher;
    /**
     * Arc progress indicator. It is hidden in CFB mode, and its progress timer is started only
     * outside CFB mode.
     */
    public ArcLoadingView loadingView = null;
    /**
     * 视频封装完成后检查录制文件
     */
    public WeMediaManager.WeMediaWrapMp4FinishedCallback mWrapMp4FinishedCallback = new WeMediaManager.WeMediaWrapMp4FinishedCallback() {
        @Override
        public void onWrapFinished() {
            // 返回主线程
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WLogger.d(TAG, "wbVideo finished wrap!");
                    checkRecordFile();
                }
            });
        }
    };

    /**
     * Treats a home-key press on this page as a user cancel. It reports domain
     * WBFaceErrorDomainNativeProcess with code 21000 to the listener, if one is set, and then
     * finishes the activity. It keeps its own references to the SDK and the activity, given at
     * construction, instead of going through the fragment.
     */
    public static class HomeKeyListener implements HomeKeyWatcher.HomeKeyCallback {

        public WbFaceVerifySdk mSdk;
        public Activity activity;

        public HomeKeyListener(WbFaceVerifySdk sdk, Activity activity) {
            mSdk = sdk;
            this.activity = activity;
        }

        @Override
        public void onHomePressed() {
            WLogger.e(TAG, "onHomePressed");
            if (activity != null) {
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(activity, "uploadpage_exit_self", "点击home键返回", null);
            }
            // The finished flag is set before the listener is called, the same order every other
            // result path follows.
            mSdk.setIsFinishedVerify(true);
            if (mSdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                wbFaceVerifyResult.setIsPass(false);
                wbFaceVerifyResult.setIsFinishedGuide(mSdk.isFinishedGuide());
                WbFaceVerifyError error = new WbFaceVerifyError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                error.setCode(21000);
                error.setDesc("用户取消");
                error.setReason("手机home键：上传页取消");
                wbFaceVerifyResult.setError(error);
                wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
                wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
            }
            // Finishes the activity directly instead of through finishPage, so on this path the
            // silence flag is not written to shared preferences and no recording file is removed.
            activity.finish();
        }

        @Override
        public void onHomeLongPressed() {
            WLogger.e(TAG, "onHomeLongPressed");
        }
    }

    /**
     * 通过上传结果处理跳转页面
     *
     * @param getResultReflectResponse 上传结果返回
     * @param uploadWb                 是否上传了无帧视频
     */
    public static void finishWithCfaResult(final ResultDispatcher dispatcher, final GetFaceCompareResultLightCfa.GetResultReflectModeResponse getResultReflectResponse, final boolean uploadWb) {
        // A response can arrive after the user has left the page. Reporting or finishing at that
        // point would act on a dead activity, so the method returns without doing either.
        if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
            WLogger.e(TAG, "getFaceResultSuccess isFinishing,getactivity=" + dispatcher.getActivity());
            return;
        }
        if (null == getResultReflectResponse) {
            dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回response为空", uploadWb,null);
            return;
        }
        if (getResultReflectResponse.code != null) {
            if (getResultReflectResponse.code.equals("0")) {
                GetFaceCompareResultLightCfa.Result result = getResultReflectResponse.result;
                if (result != null) {
                    if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
                        WLogger.e(TAG, "finishWithResult isFinishing,getactivity=" + dispatcher.getActivity());
                        return;
                    }
                    WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                    // The pass flag is true only when checkResult is the string "0". This response
                    // carries activeRate and highFaceRate as strings, so they go through
                    // Integer.parseInt, and a non-numeric value throws NumberFormatException out
                    // of this method.
                    wbFaceVerifyResult.setIsPass(result.checkResult.equals("0"));
                    wbFaceVerifyResult.setIsFinishedGuide(dispatcher.mSdk.isFinishedGuide());
                    wbFaceVerifyResult.setActiveRate(Integer.parseInt(result.activeRate));
                    wbFaceVerifyResult.setHighFaceRate(Integer.parseInt(result.highFaceRate));
                    wbFaceVerifyResult.setCheckMsg(result.checkMsg);
                    wbFaceVerifyResult.setFaceRateCode(result.faceRateCode);
                    wbFaceVerifyResult.setFaceId(result.faceId);
                    wbFaceVerifyResult.setFaceArea(result.faceArea);
                    wbFaceVerifyResult.setUploadWbVideo(uploadWb);
                    // Only records whether a second-recording path exists. It does not record
                    // whether the upload of that file succeeded.
                    wbFaceVerifyResult.setUploadYtVideo(!TextUtils.isEmpty(dispatcher.ytVideoPath));
                    wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                    wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
                    wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(dispatcher.getActivity(), "returnresult",
                            "刷脸完成：" + result.checkResult + ",checkMsg=" + result.checkMsg, null);
                    // The order is: finished flag, listener, file cleanup, dialog dismissal, then
                    // finishPage. The listener therefore receives the result while the recording
                    // files still exist.
                    dispatcher.mSdk.setIsFinishedVerify(true);
                    if (dispatcher.mSdk.getWbFaceVerifyResultListener() != null) {
                        dispatcher.mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                    }
                    // The argument only chooses the tag used in delete-failure analytics; the same
                    // files are removed either way.
                    dispatcher.removeOutputFiles(true);
                    if (dispatcher.quitDialog != null) {
                        dispatcher.quitDialog.dismiss();
                        dispatcher.quitDialog = null;
                    }
                    dispatcher.finishPage();
                } else {
                    dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回result为空", uploadWb,getResultReflectResponse.bizSeqNo);
                }
            } else {
                // A non-zero code whose msg is null still yields a readable desc, because the
                // fixed text stands in for the missing msg and the code is kept in the reason.
                String msg = getResultReflectResponse.msg;
                if (null == msg) {
                    dispatcher.finishWithServerError("服务器返回response msg为空", getResultReflectResponse.code + ",服务器返回response msg为空", uploadWb,getResultReflectResponse.bizSeqNo);
                } else {
                    dispatcher.finishWithServerError(msg, getResultReflectResponse.code + "," + getResultReflectResponse.msg, uploadWb,getResultReflectResponse.bizSeqNo);
                }
            }
        } else {
            dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回response code为空", uploadWb,getResultReflectResponse.bizSeqNo);
        }
    }

    /**
     * Unlike the CFA and HJ handlers, this one does not check a top-level response code. Success
     * is read only from result.code, and bizSeqNo comes from the result object. A null response or
     * null result becomes a server error.
     */
    public static void finishWithEncryptResult(final ResultDispatcher dispatcher,
                                                final GetFaceCompareResultEncryptMode.GetResultReflectModeResponse getResultReflectResponse,
                                                final boolean uploadWb) {
        if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
            WLogger.e(TAG, "getHjFaceResultSuccess isFinishing,getactivity=" + dispatcher.getActivity());
            return;

        }
        if (null != getResultReflectResponse) {
            GetFaceCompareResultEncryptMode.Result result = getResultReflectResponse.result;
            if (result != null) {
                if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
                    WLogger.e(TAG, "finishWithResult isFinishing,getactivity=" + dispatcher.getActivity());
                    return;
                }
                WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                // Comparing with the literal first makes a null result.code count as not passed
                // instead of throwing.
                wbFaceVerifyResult.setIsPass("0".equals(result.code));
                wbFaceVerifyResult.setIsFinishedGuide(dispatcher.mSdk.isFinishedGuide());
                wbFaceVerifyResult.setBizSeqNo(result.bizSeqNo);
                wbFaceVerifyResult.setActiveRate(result.activeRate);
                wbFaceVerifyResult.setHighFaceRate(result.highFaceRate);
                wbFaceVerifyResult.setCheckMsg(result.checkMsg);
                wbFaceVerifyResult.setFaceRateCode(result.faceRateCode);
                wbFaceVerifyResult.setFaceId(result.faceId);
                wbFaceVerifyResult.setFaceArea(result.faceArea);
                wbFaceVerifyResult.setUploadWbVideo(uploadWb);
                wbFaceVerifyResult.setUploadYtVideo(!TextUtils.isEmpty(dispatcher.ytVideoPath));
                wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
                wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());

                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(dispatcher.getActivity(), "returnresult",
                        "刷脸完成：" + result.code + ",checkMsg=" + result.checkMsg, null);
                dispatcher.mSdk.setIsFinishedVerify(true);
                if (dispatcher.mSdk.getWbFaceVerifyResultListener() != null) {
                    dispatcher.mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                }
                dispatcher.removeOutputFiles(true);
                if (dispatcher.quitDialog != null) {
                    dispatcher.quitDialog.dismiss();
                    dispatcher.quitDialog = null;
                }
                dispatcher.finishPage();
            } else {
                dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty),
                        "服务器返回result为空", uploadWb, getResultReflectResponse.bizSeqNo);
            }
        } else {
            dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty),
                    "服务器返回response为空", uploadWb, null);
        }
    }

    /**
     * 通过上传结果处理跳转页面
     *
     * @param getResultReflectResponse 上传结果返回
     * @param uploadWb                 是否上传了无帧视频
     */
    public static void finishWithHjResult(final ResultDispatcher dispatcher, final GetFaceCompareResultLightHj.GetResultReflectModeResponse getResultReflectResponse, final boolean uploadWb) {
        if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
            WLogger.e(TAG, "getHjFaceResultSuccess isFinishing,getactivity=" + dispatcher.getActivity());
            return;
        }
        if (null == getResultReflectResponse) {
            dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回response为空", uploadWb,null);
            return;
        }
        if (getResultReflectResponse.code != null) {
            if (getResultReflectResponse.code.equals("0")) {
                GetFaceCompareResultLightHj.Result result = getResultReflectResponse.result;
                if (result != null) {
                    if (dispatcher.getActivity() == null || dispatcher.getActivity().isFinishing()) {
                        WLogger.e(TAG, "finishWithResult isFinishing,getactivity=" + dispatcher.getActivity());
                        return;
                    }
                    WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                    // A pass requires checkResult to equal 0 exactly; any other number reports a
                    // failed comparison while still carrying the server's rates and messages.
                    wbFaceVerifyResult.setIsPass(result.checkResult == 0);
                    wbFaceVerifyResult.setIsFinishedGuide(dispatcher.mSdk.isFinishedGuide());
                    wbFaceVerifyResult.setBizSeqNo(result.bizSeqNo);
                    wbFaceVerifyResult.setActiveRate(result.activeRate);
                    wbFaceVerifyResult.setHighFaceRate(result.highFaceRate);
                    wbFaceVerifyResult.setCheckMsg(result.checkMsg);
                    wbFaceVerifyResult.setFaceRateCode(result.faceRateCode);
                    wbFaceVerifyResult.setFaceId(result.faceId);
                    wbFaceVerifyResult.setFaceArea(result.faceArea);
                    wbFaceVerifyResult.setUploadWbVideo(uploadWb);
                    wbFaceVerifyResult.setUploadYtVideo(!TextUtils.isEmpty(dispatcher.ytVideoPath));
                    wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                    wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());

                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(dispatcher.getActivity(), "returnresult",
                            "刷脸完成：" + result.checkResult + ",checkMsg=" + result.checkMsg, null);
                    wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                    dispatcher.mSdk.setIsFinishedVerify(true);
                    if (dispatcher.mSdk.getWbFaceVerifyResultListener() != null) {
                        dispatcher.mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                    }
                    dispatcher.removeOutputFiles(true);
                    if (dispatcher.quitDialog != null) {
                        dispatcher.quitDialog.dismiss();
                        dispatcher.quitDialog = null;
                    }

                    dispatcher.finishPage();
                } else {
                    dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回result为空", uploadWb,getResultReflectResponse.bizSeqNo);
                }
            } else {
                String msg = getResultReflectResponse.msg;
                if (null == msg) {
                    dispatcher.finishWithServerError("服务器返回response msg为空", getResultReflectResponse.code + ",服务器返回response msg为空", uploadWb, getResultReflectResponse.bizSeqNo);
                } else {
                    dispatcher.finishWithServerError(msg, getResultReflectResponse.code + "," + getResultReflectResponse.msg, uploadWb, getResultReflectResponse.bizSeqNo);
                }
            }
        } else {
            dispatcher.finishWithServerError(dispatcher.getString(R.string.wb_face_light_face_error_result_empty), "服务器返回response code为空", uploadWb,getResultReflectResponse.bizSeqNo);
        }

    }


    /**
     * 通过上传结果处理跳转页面
     *
     * @param errorMessage 错误信息
     * @param errorDetail  错误详情
     * @param uploadWb     是否上传了无帧视频
     */
    public final void finishWithServerError(final String errorMessage, final String errorDetail, final boolean uploadWb, String bizSeqNo) {
        if (getActivity() == null || getActivity().isFinishing()) {
            WLogger.e(TAG, "finishWithServerError isFinishing,getactivity=" + getActivity());
            return;
        }
        WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
        wbFaceVerifyResult.setIsPass(false);
        wbFaceVerifyResult.setIsFinishedGuide(mSdk.isFinishedGuide());
        WbFaceVerifyError error = new WbFaceVerifyError();
        error.setDomain("WBFaceErrorDomainCompareServer");
        error.setCode(31000);
        error.setDesc(errorMessage);
        error.setReason(errorDetail);
        wbFaceVerifyResult.setError(error);
        // bizSeqNo is null when the server returned no response, so callers that must tell "no
        // response" apart can check for it.
        wbFaceVerifyResult.setBizSeqNo(bizSeqNo);
        wbFaceVerifyResult.setUploadWbVideo(uploadWb);
        wbFaceVerifyResult.setUploadYtVideo(!TextUtils.isEmpty(ytVideoPath));
        // Reads the same singleton as WbFaceVerifySdk.getInstance() used elsewhere, because mSdk
        // was assigned from it in onCreate.
        wbFaceVerifyResult.setFace_start_time(mSdk.getFace_start_time());
        wbFaceVerifyResult.setFace_end_time(mSdk.getFace_end_time());
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(getActivity(), "returnresult",
                "刷脸finishWithServerError：" + errorDetail, null);
        wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
        mSdk.setIsFinishedVerify(true);
        if (mSdk.getWbFaceVerifyResultListener() != null) {
            mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
        }
        if (null != quitDialog) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        finishPage();
    }

    /**
     * 网络异常处理
     *
     * @param errorCode     网络返回的错误码
     * @param title         错误标题
     * @param message       错误信息
     * @param uploadWbVideo 是否已经上传了无帧视频
     */

    public static void finishWithNetworkError(final ResultDispatcher fragment,
                                               final int errorCode, final String title, final String message, final boolean uploadWbVideo) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            WLogger.e(TAG, "finishWithError isFinishing,getactivity=" + fragment.getActivity());
            return;
        }
        String uploadFail = fragment.getString(R.string.wb_face_light_request_fail);
        WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
        wbFaceVerifyResult.setIsPass(false);
        wbFaceVerifyResult.setIsFinishedGuide(fragment.mSdk.isFinishedGuide());
        WbFaceVerifyError error = new WbFaceVerifyError();
        error.setDomain("WBFaceErrorDomainCompareNetwork");
        error.setCode(errorCode);
        error.setDesc(uploadFail);
        error.setReason(title + message);
        wbFaceVerifyResult.setError(error);
        wbFaceVerifyResult.setUploadWbVideo(uploadWbVideo);
        wbFaceVerifyResult.setUploadYtVideo(!TextUtils.isEmpty(fragment.ytVideoPath));
        wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
        wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "returnresult",
                "网络异常：" + errorCode + "," + title + "," + message, null);
        // The list always holds exactly one entry, built from the same title and message as the
        // error reason.
        ArrayList<WbFaceVerifyResult.Ret> rets = new ArrayList<>();
        rets.add(new WbFaceVerifyResult.Ret(title, message));
        wbFaceVerifyResult.setRetList(rets);
        wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
        fragment.mSdk.setIsFinishedVerify(true);
        if (fragment.mSdk.getWbFaceVerifyResultListener() != null) {
            fragment.mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
        }
        // Passing false only switches the analytics tag to "finishWithError"; the files deleted
        // are the same as on success.
        fragment.removeOutputFiles(false);
        if (null != fragment.quitDialog) {
            fragment.quitDialog.dismiss();
            fragment.quitDialog = null;
        }
        fragment.finishPage();
    }

    /**
     * Deletes up to three recording files: the H264 path read from mSdk on each call, the second
     * recording and the MP4. The last two are tried only when their paths are non-empty. A missing
     * file is skipped without a report. A failed delete is logged and sent as a "deleteFileError"
     * event with the tag and the path. A successful delete is only logged.
     */
    public final void removeOutputFiles(boolean isPass) {
        String tag = isPass ? "finishWithResult" : "finishWithError";
        // Unlike the other two paths, this one is not stored in a field; it is read from mSdk and
        // used without an emptiness check.
        File file = new File(mSdk.getWbH264VideoPath());
        if (file.exists()) {
            if (!file.delete()) {
                WLogger.e(TAG, "removeOutpuFile h264File fail");
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(
                        getActivity(), "deleteFileError", tag + ",removeOutpuFile h264File fail:" +  file.getAbsolutePath(), null);
            } else {
                WLogger.e(TAG, "removeOutpuFile h264File success");
            }
        }
        if(!TextUtils.isEmpty(ytVideoPath)){
            file = new File(ytVideoPath);
            if(file.exists()){
                if(!file.delete()){
                    WLogger.e(TAG, "removeOutpuFile ytFile fail");
                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(
                            getActivity(), "deleteFileError", tag + ",removeOutpuFile ytfile fail:" +  ytVideoPath, null);
                }
                else {
                    WLogger.e(TAG, "removeOutpuFile ytFile success");
                }
            }
        }
        if (!TextUtils.isEmpty(videoPath)) {
            file = new File(videoPath);
            if (file.exists()) {
                if (!file.delete()) {
                    WLogger.e(TAG, "removeOutpuFile mp4File fail");
                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(
                            getActivity(), "deleteFileError", tag + ",removeOutpuFile mp4file fail:" +  videoPath, null);
                } else {
                    WLogger.e(TAG, "removeOutpuFile mp4File success");
                }
            }
        }
    }

    @Override
    public void initView() {
        int mLayoutId = R.layout.wb_face_light_face_upload_old;
        addLayout(mLayoutId);
        WbFaceVerifyConfig.FACETYPEMODE type =  WbFaceVerifyConfig.getInstance().getFacetypemode();
        // Only HJHignMoney mode gets the identity-verification title; every other mode shows the
        // face-verification title.
        titleBar.setTitleOnly(WbFaceVerifyConfig.FACETYPEMODE.HJHignMoney == type ? "身份验证" : "人脸验证");
        WLogger.d(TAG, "init");
        gifView = (ImageView) containerLayout.findViewById(R.id.wb_face_light_upload_gif);
        loadingView = (ArcLoadingView) containerLayout.findViewById(R.id.wb_face_light_loadingAlv_upload);
        loadingView.setRadius(76);
        loadingView.setBorder(7);
        // The middle arc color differs between HJHignMoney and all other modes; the first and last
        // colors are the same in both.
        if (WbFaceVerifyConfig.FACETYPEMODE.HJHignMoney == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            loadingView.setColors("#ffffff", "#D1B18A", "#dcdbdb");
        } else {
            loadingView.setColors("#ffffff", "#3D60CC", "#dcdbdb");
        }
        quitLayout = (LinearLayout) containerLayout.findViewById(R.id.wb_face_light_quitLl);
        quitButton = (ImageButton) containerLayout.findViewById(R.id.wb_face_light_btnQuitRecord);
        quitText = (TextView) containerLayout.findViewById(R.id.wb_face_light_tvQuitRecord);
        quitText.setOnClickListener(this);
        // CFB mode hides the arc and the quit-button layout and shows only the text link; every
        // other mode shows the reverse. Both controls route to the same onClick branch.
        if (WbFaceVerifyConfig.FACETYPEMODE.CFB == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            loadingView.setVisibility(View.GONE);
            quitLayout.setVisibility(View.GONE);
            quitText.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            quitLayout.setVisibility(View.VISIBLE);
            quitText.setVisibility(View.GONE);
        }
        ((Animatable) gifView.getDrawable()).start();
        quitButton.setOnClickListener(this);
        quitText.setOnClickListener(this);

        // The mode check matches the visibility set above, so the timer runs only while the arc is
        // visible.
        if (loadingView != null && WbFaceVerifyConfig.FACETYPEMODE.CFB != WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            WLogger.d(TAG, "not cfb,startLoading");
            // 重置进度并启动加载动画计时
            ArcLoadingView loader = loadingView;
            // Progress is reset to zero before a new timer is assigned to growTimer, so the arc
            // starts from empty each time the view is initialised.
            loader.progress = 0.0F;
            (loader.growTimer = new ArcProgressTimer(loader, 45000, 10L, 0.95F, 45000)).start();
        }
        // A media manager is available only when the host activity implements
        // MediaManagerProvider. Without one there is nothing to wrap, and the existing file is
        // checked directly.
        Activity act = getActivity();
        WeMediaManager mediaManager = null;
        if (act != null && act instanceof MediaManagerProvider) {
            mediaManager = ((MediaManagerProvider) act).getMediaManager();
        }
        if (mediaManager == null) {
            checkRecordFile();
        } else  {
            // The task looks up the activity again on the executor thread because the fragment may
            // have been detached by then. If it has, the task returns without wrapping, no
            // wrap-finished callback is registered, and checkRecordFile is not called from this
            // path.
            Runnable wrapTask = new Runnable() {
                @Override
                public void run() {
                    Activity act = getActivity();
                    WeMediaManager mediaManager = null;
                    if (act != null && act instanceof MediaManagerProvider) {
                        mediaManager = ((MediaManagerProvider) act).getMediaManager();
                    }
                    if (mediaManager == null) {
                        return;
                    }
                    mediaManager.wrapWbVideo(mWrapMp4FinishedCallback);
                }
            };
            // Wrapping runs on RecordExecutor's executor instead of the UI thread; the callback
            // later posts the size check back to the UI thread.
            RecordExecutor.executor.submit(wrapTask);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wb_face_light_btnQuitRecord || view.getId() == R.id.wb_face_light_tvQuitRecord) {
            if (quitDialog == null && getActivity() != null) {
                quitDialog = new PermissionConfirmDialog(getActivity());
                quitDialog.tip = getActivity().getString(R.string.wb_face_giveup_verify_tips);
                quitDialog.yesText = getActivity().getString(R.string.wb_face_light_sure);
                quitDialog.noText = getActivity().getString(R.string.wb_face_light_cancle);
                quitDialog.getWindow().setBackgroundDrawableResource(R.color.wb_face_light_translucent_bg);
                quitDialog.listener = new UploadDialogListener(this);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    quitDialog.show();
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        WLogger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        String end_face_time = SystemUtils.currentTimestamp();
        WbFaceVerifySdk.getInstance().setFace_end_time(end_face_time);

        WLogger.d(TAG, "end_face_time=" + end_face_time);
        mSdk = WbFaceVerifySdk.getInstance();
        videoPath = mSdk.getWbVideoPath();
        ytVideoPath = mSdk.getYtVideoPath();
        //进入上传页
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(getActivity(), "uploadpage_enter", null, null);
        if (mSdk.getWbFaceActionEventAnalysisListener() != null) {
            mSdk.getWbFaceActionEventAnalysisListener().onActionDone("EnterUpload", null);
        }

        // getActivity() must be non-null here. The watcher gets the application context, and the
        // callback gets the SDK and the current activity.
        HomeKeyWatcher watcher = new HomeKeyWatcher(getActivity().getApplicationContext());
        mHomeKeyWatcher = watcher;
        watcher.homeKeyCallback = new HomeKeyListener(mSdk, getActivity());
        // The receiver is an inner-class instance bound to this watcher, so it shares the
        // watcher's callback.
        watcher.homeKeyReceiver = watcher.new HomeKeyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeKeyWatcher watcher = this.mHomeKeyWatcher;
        if (watcher != null) {
            watcher.startWatch();
        }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new UploadBackKeyListener(this));
    }

    /**
     * Decides whether the main video is sent. It is sent only when uploading is enabled, the path
     * is non-empty and the size is between 55000 and 6000000 bytes inclusive. Outside that range,
     * the isCheckVideo setting chooses between a local error with code 21002 and no upload, or an
     * upload without the main video. For example, 40000 bytes with checking off goes to
     * uploadVideo(false), and exactly 55000 bytes passes, because the check is strictly less than.
     */
    public final void checkRecordFile() {
        WLogger.d(TAG, "checkRecordFile");
        boolean isNeedUpload = mSdk.isUploadVideo();
        if (isNeedUpload) {
            WLogger.d(TAG, "wbVideoPrepared");
            WLogger.d(TAG, "checkRecordFile videoPath=" + videoPath);
            if (!TextUtils.isEmpty(videoPath)) {
                File outFile = new File(videoPath);
                // File.length returns 0 for a file that does not exist, so a missing recording at
                // a non-empty path is treated as too small.
                long fileSize = outFile.length();
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(
                        getActivity(), "wb_file_size", "wb fileSize=" + fileSize, null);
                // An undersized file goes to the local error only when isCheckVideo is on;
                // otherwise the compare request still goes out without the main video.
                if (fileSize < 55000L) {
                    WLogger.e(TAG, "REFLECTION MODE:The Record File Size is too small! outFile length=" + outFile.length());

                    if (mSdk.isCheckVideo()) {
                        finishWithLocalError(21002, "视频大小不满足要求",
                                "The Record File Size is too small,fileSize=" + outFile.length());
                    } else {
                        AnalyticsHolder.getInstance();
                        AnalyticsHolder.service.trackCustomKVEvent(
                                ResultDispatcher.this.getActivity(), "file_size_error", "上传的视频为<55k", null);
                        uploadVideo(false);
                    }
                } else if (fileSize > 6000000L) {
                    WLogger.e(TAG, "REFLECTION MODE:The Record File Size is too big! outFile length=" + outFile.length());
                    if (mSdk.isCheckVideo()) {
                        finishWithLocalError(21002, "视频大小不满足要求",
                                "The Record File Size is too big,fileSize=" + outFile.length());
                    } else {
                        AnalyticsHolder.getInstance();
                        AnalyticsHolder.service.trackCustomKVEvent(
                                ResultDispatcher.this.getActivity(), "file_size_error", "上传的视频为>6M", null);
                        uploadVideo(false);
                    }
                } else {
                    uploadVideo(true);
                }
            } else {
                WLogger.e(TAG, "mCamera.getMediaFile is null!upload a null file！");
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(
                        ResultDispatcher.this.getActivity(), "file_size_error", "上传的视频videoPath为空", null);
                uploadVideo(false);
            }
        } else {
            // When the SDK is set not to upload video, the request is still sent, with only the
            // second recording.
            WLogger.e(TAG, "isUploadVideo false,upload a null file！");
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(
                    ResultDispatcher.this.getActivity(), "file_size_error", "设置无需上送视频", null);
            uploadVideo(false);
        }
    }

    /**
     * Reports a local check failure in domain WBFaceErrorDomainNativeProcess with the caller's
     * code, title as desc and message as reason. The result is built only if a listener is set,
     * while the finished flag and finishPage apply either way. The work is posted to the UI thread
     * and is dropped if the activity is gone or finishing. No recording file is removed on this
     * path.
     */
    public final void finishWithLocalError(final int errorCode, final String title, final String message) {
        WLogger.d(TAG, "video check failed, need trans thread");
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(getActivity(), "file_size_error", "视频大小不满足要求：" + message, null);
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    WLogger.d(TAG, "failToResultPage Activity is null");
                    return;
                }
                if (getActivity().isFinishing()) {
                    WLogger.d(TAG, "failToResultPage Activity is finishing!");
                    return;
                }
                WLogger.d(TAG, "failToResultPage goToResultPage");
                mSdk.setIsFinishedVerify(true);
                if (mSdk.getWbFaceVerifyResultListener() != null) {
                    WbFaceVerifyResult wbFaceVerifyResult = new WbFaceVerifyResult();
                    wbFaceVerifyResult.setIsPass(false);
                    wbFaceVerifyResult.setIsFinishedGuide(mSdk.isFinishedGuide());
                    WbFaceVerifyError error = new WbFaceVerifyError();
                    error.setDomain("WBFaceErrorDomainNativeProcess");
                    error.setCode(errorCode);
                    error.setDesc(title);
                    error.setReason(message);
                    wbFaceVerifyResult.setError(error);
                    wbFaceVerifyResult.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                    wbFaceVerifyResult.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
                    wbFaceVerifyResult.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                    mSdk.getWbFaceVerifyResultListener().onFinish(wbFaceVerifyResult);
                }
                finishPage();
            }
        });

    }

    /**
     * Writes the SDK's silence flag to the private preferences file "WbLightFaceVerifyFile" under
     * "WbLightSilenceMode" and then finishes the activity. Nothing happens when the fragment is
     * detached.
     */
    public final void finishPage() {
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences(
                    "WbLightFaceVerifyFile", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            WLogger.d(TAG, "保存的sp silence=" + mSdk.isSilence());
            editor.putBoolean("WbLightSilenceMode", mSdk.isSilence());
            // commit writes synchronously on the calling thread, so the flag is stored before
            // finish is called.
            editor.commit();
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        WLogger.d(TAG, "onPause");
        super.onPause();
        HomeKeyWatcher watcher = this.mHomeKeyWatcher;
        if (watcher != null) {
            watcher.stopWatch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses the request format on the UI thread. CFAWhite and CFABlack use the CFA request,
     * OutVisit uses the encrypted request, and every other mode, including CFB, WLD and
     * HJHignMoney, falls through to the HJ request.
     */
    public final void uploadVideo(final boolean uploadWbVideo) {
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WLogger.d(TAG, "isUploadWbVideo：" + uploadWbVideo);
                // Every request sent without the main video raises the "NullVideo" action event,
                // whether the cause is the size, an empty path or the upload setting.
                if (!uploadWbVideo && mSdk.getWbFaceActionEventAnalysisListener() != null) {
                    mSdk.getWbFaceActionEventAnalysisListener().onActionDone("NullVideo", null);
                }
                if (WbFaceVerifyConfig.FACETYPEMODE.CFAWhite == WbFaceVerifyConfig.getInstance().getFacetypemode()
                        || WbFaceVerifyConfig.FACETYPEMODE.CFABlack == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                    WLogger.d(TAG, "uploadVideo cfa");
                    uploadCfaVideo(uploadWbVideo);
                } else if (WbFaceVerifyConfig.FACETYPEMODE.OutVisit == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
                    WLogger.d(TAG, "uploadVideo outVisit");
                    uplaodOutVisitVideo(uploadWbVideo);
                } else {
                    WLogger.d(TAG, "uploadVideo hj");
                    uplaodHjVideo(uploadWbVideo);
                }
            }
        });

    }

    /**
     * Fills the HJ request by mode. CFB sends faceId. WLD sends faceId and productCode with
     * withoutEcifNo set to true. Every other mode sends ecifNo, plus productCode when isHj_fr is
     * on. The endpoint is the fr path when isHj_fr is on and the default path otherwise, and WLD
     * overrides both. So WLD with isHj_fr on still uses the frrcc path.
     */
    private void uplaodHjVideo(boolean uploadWbVideo) {
        WLogger.d(TAG, "uplaodHjVideo wbriskId=:" + WbFaceVerifySdk.getInstance().getRiskId());
        GetFaceCompareResultLightHj.RequestParam requestParam = new GetFaceCompareResultLightHj.RequestParam();
        requestParam.riskId = WbFaceVerifySdk.getInstance().getRiskId();
        if (WbFaceVerifyConfig.FACETYPEMODE.CFB == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            requestParam.faceId = mSdk.getFaceId();
        } else if (WbFaceVerifyConfig.FACETYPEMODE.WLD == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            requestParam.faceId = mSdk.getFaceId();
            requestParam.productCode = mSdk.getProductCode();
            requestParam.withoutEcifNo=true;
        } else {
            requestParam.ecifNo = mSdk.getEcifNo();
            if (WbFaceVerifyConfig.getInstance().isHj_fr()) {
                requestParam.productCode = mSdk.getProductCode();
            }
        }
        requestParam.bizScene = mSdk.getScenes();
        requestParam.requestBody = mSdk.getFlashReq();
        // An empty string instead of the path tells the HTTP layer to leave out the main video;
        // the second recording path is always passed.
        String video = uploadWbVideo ? videoPath : "";
        String action = WbFaceVerifyConfig.getInstance().isHj_fr() ? "/pmbank-mbac/face/fr/actionreflect" :
                "/pmbank-mbac/face/actionreflect";

        if(WbFaceVerifyConfig.FACETYPEMODE.WLD == WbFaceVerifyConfig.getInstance().getFacetypemode()){
            action = "/pmbank-mbac/face/frrcc/actionreflect";
        }
        // The callback is given this fragment and the same flag it was called with.
        WbFaceVerifyHttpManager.getInstance(getActivity()).getHjFaceResult(action,
                requestParam, video, ytVideoPath, new UploadCallback(ResultDispatcher.this, uploadWbVideo));
    }

    /**
     * 上传出境sdk结果
     */
    private void uplaodOutVisitVideo(boolean uploadWbVideo) {
        WLogger.d(TAG, "uplaodOutVisitVideo:" + Thread.currentThread().getName());
        String video = uploadWbVideo ? videoPath : "";
        EncryptCompareRequest compareRequest = new EncryptCompareRequest();
        compareRequest.setVersion("1.0.0");
        compareRequest.setCsrfToken(mSdk.getCsrfToken());
        compareRequest.setSalt(mSdk.getSalt());
        EncryptCompareRequestParam param = new EncryptCompareRequestParam();
        // Here the flash request is serialized to a JSON string with WeJson, whereas the HJ and
        // CFA formats place it in requestBody as it is returned.
        param.setFlashReqStr(new WeJson().toJson(mSdk.getFlashReq()));
        param.setFaceId(mSdk.getFaceId());
        param.setBizScene(mSdk.getScenes());
        param.setEcifNo(mSdk.getEcifNo());
        param.setProductCode(mSdk.getProductCode());
        param.setWithoutEcifNo(true);

        compareRequest.setParam(param);

        WbFaceVerifyHttpManager.getInstance(getActivity()).getOutVisitFaceResult(compareRequest, video, ytVideoPath,
                new UploadCallbackEncrypt(ResultDispatcher.this, uploadWbVideo));
    }

    /**
     * Copies the CFA authentication fields and the product code from the SDK. It posts to the URL
     * returned by getUploadUrl, not to a fixed path, and hands the response to UploadCallbackCfa
     * with the same flag.
     */
    private void uploadCfaVideo(final boolean uploadWbVideo) {
        WLogger.d(TAG, "uploadCfaVideo!");
        GetFaceCompareResultLightCfa.RequestParam requestParam = new GetFaceCompareResultLightCfa.RequestParam();
        requestParam.reqTime = mSdk.getReqTime();
        requestParam.deviceId = mSdk.getDeviceId();
        requestParam.authToken = mSdk.getAuthToken();
        requestParam.version = mSdk.getVersion();
        requestParam.webankToken = mSdk.getWebankToken();
        requestParam.bizScene = mSdk.getScenes();
        requestParam.requestBody = mSdk.getFlashReq();
        requestParam.productCode = mSdk.getCfaProductCode();
        requestParam.riskId = mSdk.getRiskId();

        String video = uploadWbVideo ? videoPath : "";
        String scheme = WbFaceVerifySdk.getInstance().getUploadUrl();

        WLogger.d(TAG, "url=" + scheme);
        WbFaceVerifyHttpManager.getInstance(getActivity()).getCfaFaceResult(scheme,
                requestParam, video, ytVideoPath, new UploadCallbackCfa(ResultDispatcher.this, uploadWbVideo));
    }
}
