/*
 * Runs a face verification screen. onCreate picks a theme from the configured face type mode,
 * restores the saved silence flag from shared preferences and checks the camera permission. Once
 * the permission is held, updateUI adds either the guide fragment or the live fragment, and
 * creates a WeMediaManager when video upload is on. A refused or interrupted permission request,
 * or leaving the foreground before verification finishes, sends a failed WbFaceVerifyResult to the
 * SDK listener; saveSilenceAndFinish then writes the silence flag back and closes the activity.
 * State is shared through the WbFaceVerifySdk instance (finished flag, video paths, listeners),
 * and the static activityCount lets onStop act only when the last instance stops.
 */
package com.webank.mbank.facelight.ui;

import app.face.AnalyticsHolder;
import app.face.SystemUtils;
import app.face.live.fragment.BaseFaceFragment;
import app.face.live.fragment.FaceLiveFragment;
import app.face.live.fragment.HjGuideFragment;
import app.face.live.fragment.ResultDispatcher;
import app.face.permission.CameraPermissionHandler;
import app.face.permission.MediaManagerProvider;
import app.face.ui.dialog.PermissionConfirmDialog;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaLogger;
import com.webank.record.WeMediaManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FaceVerifyActivity extends Activity implements MediaManagerProvider {

    private static final String TAG = "FaceVerifyActivity";

    /**
     * Static lookup from each FragmentType to the fragment class for that step; it is filled once
     * when the class loads.
     */
    public static Map<FragmentType, Class<?>> fragmentClasses = new HashMap<FragmentType, Class<?>>();

    static {
        fragmentClasses.put(FragmentType.SexModeFaceGuideFragment, HjGuideFragment.class);
        fragmentClasses.put(FragmentType.FaceLiveFragment, FaceLiveFragment.class);
        fragmentClasses.put(FragmentType.FaceUploadFragment, ResultDispatcher.class);
    }

    public boolean pendingFlag;
    /**
     * Created only in updateUI when video upload is enabled; otherwise it stays null, and
     * getMediaManager hands that null to its callers.
     */
    public WeMediaManager mediaManager;

    //将录制模块的日志转发到WLogger
    public WeMediaLogger.IWeMediaLogger mediaLogger = new WeMediaLogger.IWeMediaLogger() {
        @Override
        public void v(String tag, String s) {
            WLogger.v(tag, s);
        }

        @Override
        public void i(String tag, String s) {
            WLogger.i(tag, s);
        }

        @Override
        public void d(String tag, String s) {
            WLogger.d(tag, s);
        }

        @Override
        public void w(String tag, String s) {
            WLogger.w(tag, s);
        }

        @Override
        public void e(String tag, String s) {
            WLogger.e(tag, s);
        }
    };

    /**
     * Names the three steps used as keys of fragmentClasses.
     */
    public enum FragmentType{

        SexModeFaceGuideFragment,
        FaceLiveFragment,
        FaceUploadFragment;
    }

    public WbFaceVerifySdk verifySdk;
    //用于记录用户是否曾拒绝过相机权限
    public boolean showRationale;
    /**
     * Counts instances across the whole process: onCreate increments it and onStop decrements it.
     * If a second instance starts before the first stops, the count goes 1 to 2; the first onStop
     * drops it to 1 and only logs, so only the last stop can cancel the session.
     */
    public static int activityCount;
    /**
     * Built lazily in the rationale branch of onCreate; both finishing paths dismiss it and null
     * it before closing the activity.
     */
    public PermissionConfirmDialog permissionDialog;

    /**
     * Must run only once the camera permission is held (or below API 23); it is called from
     * onCreate and onRequestPermissionsResult. Because it adds a fragment rather than replacing
     * one, a second call would stack another fragment in the container.
     */
    public final void updateUI(){
        WLogger.d(TAG, "updateUI:" + verifySdk.isShowGuide());
        // The recorder's log output is routed to WLogger when the manager is created, before any
        // fragment can fetch the manager through getMediaManager.
        if(verifySdk.isUploadVideo()){
            mediaManager = new WeMediaManager();
            WeMediaLogger.setLog(mediaLogger);
            mediaManager.setIsDebug(false);
        }else {
            WLogger.d(TAG,"no need record wbVideo,return");
        }
        BaseFaceFragment fragment;
        // With the guide enabled the flow starts at the guide fragment; otherwise it goes straight
        // to live detection.
        if (verifySdk.isShowGuide()) {
            fragment = new HjGuideFragment();
        } else {
            fragment = new FaceLiveFragment();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.wb_face_light_fragment_container, fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WLogger.d(TAG, "Activity onCreate");
        // The theme is set before setContentView so the layout inflates with it. CFAWhite and
        // CFABlack share the light theme, and any other mode, including null, falls through to the
        // HjLight theme.
        WbFaceVerifyConfig.FACETYPEMODE facetypemode = WbFaceVerifyConfig.getInstance().getFacetypemode();
        if (WbFaceVerifyConfig.FACETYPEMODE.CFAWhite == facetypemode || WbFaceVerifyConfig.FACETYPEMODE.CFABlack == facetypemode) {
            this.setTheme(R.style.CfaFaceVerifyLightSdkTheme);
        }else if (WbFaceVerifyConfig.FACETYPEMODE.CFB == facetypemode){
            this.setTheme(R.style.CfbFaceVerifySdkTheme);
        }else if (WbFaceVerifyConfig.FACETYPEMODE.HJHignMoney == facetypemode){
            this.setTheme(R.style.HjHighMoneyFaceVerifySdkTheme);
        }else {
            this.setTheme(R.style.HjLightFaceVerifySdkTheme);
        }
        this.setContentView( R.layout.wb_face_light_verify_old_layout);
        // Later steps use this reference for the rationale check, the dialog and analytics events.
        activity = this;
        activityCount++;

        verifySdk = WbFaceVerifySdk.getInstance();
        // Resets the shared finished flag so that onStop treats this session as still in progress
        // until a result path sets it to true.
        verifySdk.setIsFinishedVerify(false);

        FrameLayout mainLayout = (FrameLayout) this.findViewById(R.id.wb_face_light_fragment_container);

        if(WbFaceVerifyConfig.FACETYPEMODE.CFAWhite == WbFaceVerifyConfig.getInstance().getFacetypemode()){
            WLogger.d(TAG,"isCfaWhite!");
        }else if(WbFaceVerifyConfig.FACETYPEMODE.HJHignMoney == WbFaceVerifyConfig.getInstance().getFacetypemode()){
        }
        // The container background is white whichever mode matched above.
        mainLayout.setBackgroundResource(R.color.wb_face_light_face_verify_bg_white);

        SharedPreferences sharedPreferences = FaceVerifyActivity.this.getSharedPreferences("WbLightFaceVerifyFile", Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written, as on a first run.
        boolean temp = sharedPreferences.getBoolean("WbLightSilenceMode", false);
        WLogger.d(TAG, "读取sp中的silence=" + temp);
        verifySdk.setIsSilence(temp);

        // Runtime permissions apply only from API 23 on; older versions go straight to updateUI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WLogger.d(TAG, "askForPermission");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // A false rationale result leads to a system request with code 1024, whose answer
                // arrives in onRequestPermissionsResult. A true result means the user refused
                // before, so a confirmation dialog is shown instead, and CameraPermissionHandler
                // receives its button actions.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    //第一次请求权限，尚未拒绝
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1024);
                } else {
                    showRationale = true;
                    if(permissionDialog == null){
                        if (this.activity == null) {
                            return;
                        }
                        PermissionConfirmDialog dialog = new PermissionConfirmDialog(activity);
                        dialog.tip = this.getString(R.string.wb_face_light_tips_open_permission);
                        dialog.yesText = this.getString(R.string.wb_face_light_go_set);
                        dialog.noText = this.getString(R.string.wb_face_light_cancle);
                        permissionDialog = dialog;
                        dialog.getWindow().setBackgroundDrawableResource(R.color.wb_face_light_translucent_bg);
                        permissionDialog.listener = new CameraPermissionHandler(this);
                    }
                    // Showing the dialog is skipped when the activity is already finishing.
                    if(!FaceVerifyActivity.this.isFinishing()){
                        permissionDialog.show();
                    }

                }
            } else {
                updateUI();
            }
        } else {
            updateUI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WLogger.d(TAG,"onRequestPermissionsResult");
        // 1024 matches the request code sent in onCreate; results for any other code are ignored.
        if (requestCode == 1024) {
            // An empty result array means the request was interrupted and is handled as a refusal.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WLogger.i(TAG, "get camera permission!");
                    updateUI();
                } else {
                    WLogger.e(TAG, "Didn't get camera permission!");
                    AnalyticsHolder.getInstance();
                    // The refusal is recorded as an auth_reject event before the failure is
                    // reported.
                    AnalyticsHolder.service.trackCustomKVEvent(activity, "auth_reject", "camera", null);
                    finishWithPermissionError("用户没有授权相机权限");
                }
            } else {
                WLogger.e(TAG, "Camera permission request was interrupted!");
                finishWithPermissionError("用户没有授权相机权限");
            }
        }
    }

    public Activity activity;


    /**
     * Sets the finished flag first, so the onStop that follows finish (count reaching 0) sends no
     * second cancel result. The optional listener receives a failure with code 21007 and msg as
     * its reason, and the dialog is dismissed before the activity finishes.
     */
    public final void finishWithPermissionError(String msg){
        verifySdk.setIsFinishedVerify(true);
        if (verifySdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsPass(false);
            result.setIsFinishedGuide(verifySdk.isFinishedGuide());
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode(21007);
            error.setDesc("权限异常，未获取权限");
            error.setReason(msg);
            result.setError(error);
            result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
            verifySdk.getWbFaceVerifyResultListener().onFinish(result);
        }
        if(permissionDialog != null){
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        saveSilenceAndFinish();
    }
    /**
     * Saves the current silence flag under the same file and key that onCreate reads. commit
     * writes synchronously, so the value is stored before finish is called.
     */
    public final void saveSilenceAndFinish(){
        SharedPreferences sharedPreferences = FaceVerifyActivity.this.getSharedPreferences("WbLightFaceVerifyFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        WLogger.d(TAG, "保存的sp silence=" + verifySdk.isSilence());
        edit.putBoolean("WbLightSilenceMode", verifySdk.isSilence());
        edit.commit();
        FaceVerifyActivity.this.finish();
    }
    @Override
    public void onStop() {
        WLogger.d(TAG, "Activity onStop");
        super.onStop();
        activityCount--;
        if (activityCount == 0) {
            if(!verifySdk.isFinishedVerify()){
                WLogger.i(TAG, "onPause quit faceVerify");
                String h264Path = verifySdk.getWbH264VideoPath();
                String mp4Path = verifySdk.getWbVideoPath();
                String ytPath = verifySdk.getYtVideoPath();
                deleteVideoFile(h264Path);
                deleteVideoFile(mp4Path);
                deleteVideoFile(ytPath);
                if (verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                    verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("UploadBack"
                            , null);
                }
                if (verifySdk.getWbFaceVerifyResultListener() != null) {
                    AnalyticsHolder.getInstance();
                    AnalyticsHolder.service.trackCustomKVEvent(getApplicationContext(), "velnedex_exit_forced",
                            "onStop, 应用被动离开前台", null);
                    WbFaceVerifyResult result = new WbFaceVerifyResult();
                    result.setIsPass(false);
                    result.setIsFinishedGuide(verifySdk.isFinishedGuide());
                    WbFaceVerifyError error = new WbFaceVerifyError();
                    error.setDomain("WBFaceErrorDomainNativeProcess");
                    error.setCode(21000);
                    error.setDesc("用户取消");
                    error.setReason("用户取消，回到后台activity onStop");
                    result.setError(error);
                    // The start time is copied as is; an end time is stamped only when a start
                    // time exists, so a session that never reached face capture reports no end
                    // time.
                    result.setFace_start_time(WbFaceVerifySdk.getInstance().getFace_start_time());
                    if (WbFaceVerifySdk.getInstance().getFace_start_time() != null){
                        String finishTime = SystemUtils.currentTimestamp();
                        WLogger.d(TAG, "end_face_time=" + finishTime);
                        WbFaceVerifySdk.getInstance().setFace_end_time(finishTime);
                        result.setFace_end_time(WbFaceVerifySdk.getInstance().getFace_end_time());
                    }
                    result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                    verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                }
                if(permissionDialog != null){
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                saveSilenceAndFinish();
            }
        }else{
            WLogger.e(TAG,"not same activity ");
        }
    }

    /**
     * A null or empty path is skipped, and so is a file that does not exist; a failed delete is
     * only logged.
     */
    public static void deleteVideoFile(String filePath){
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists()){
                boolean delBool = file.delete();
                if(!delBool){
                    WLogger.e(TAG, "file detele failed!path=" + filePath);
                }
            }
        }
    }

    /**
     * Deletes all recorded video files whatever the outcome, then nulls the three paths so the
     * shared SDK instance no longer points at deleted files.
     */
    @Override
    public void onDestroy() {
        WLogger.d(TAG,"Activity onDestroy");
        super.onDestroy();
        String h264Path = verifySdk.getWbH264VideoPath();
        deleteVideoFile(h264Path);
        verifySdk.setWbH264VideoPath(null);
        String mp4Path = verifySdk.getWbVideoPath();
        String ytPath = verifySdk.getYtVideoPath();
        deleteVideoFile(mp4Path);
        deleteVideoFile(ytPath);

        verifySdk.setWbVideoPath(null);
        verifySdk.setYtVideoPath(null);
    }

    @Override
    public void onPause() {
        WLogger.d(TAG,"Activity onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        WLogger.d(TAG,"Activity onResume");
        super.onResume();
    }

    /**
     * 返回录制视频使用的WeMediaManager，未开启视频录制时为null
     */
    @Override
    public WeMediaManager getMediaManager() {
        return mediaManager;
    }
}
