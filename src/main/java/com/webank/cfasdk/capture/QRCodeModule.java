/*
 * Starts a QR code scan through CodeScanManager and turns the scanner's quit reason into a
 * QRCodeCallback call. startQRCode builds a QRCodeConfig with the scan sound on, the pay button
 * hidden and permission texts that include the host app's name, then passes a lambda to the
 * scanner. handleQRCodeResult maps reason 0 to onSuccess with the scanned text, and maps reasons 1
 * and 2, and any other value, to failure codes. A null callback is skipped in every branch.
 */
package com.webank.cfasdk.capture;

import android.app.Activity;
import android.text.TextUtils;

import com.webank.cfasdk.utils.LogUtil;
import com.webank.cfasdk.utils.SystemUtil;
import com.webank.mbank.qrscan.CodeScanManager;
import com.webank.mbank.qrscan.QRCodeConfig;

/**
 * 【扫码功能】
 */
public class QRCodeModule {

    /**
     * 调用扫码SDK组件
     */
    public static void startQRCode(Activity act,QRCodeCallback callback){
        // The app name from SystemUtil fills the %s in both the camera and the storage rationale
        // texts.
        String username = SystemUtil.getAppName(act);
        String rationaleTip = String.format(
                "%s希望访问您的相机用于扫一扫、拍摄证照、人脸识别等场景，您可以选择同意或拒绝，如您不开启此权限，可能无法完成需要人脸识别的交易或操作，但不影响您使用我行提供的其他服务", username);

        // TextUtils.isEmpty("") is true, so the second argument to setTopRightButtonTextAndVisible
        // is always false.
        QRCodeConfig config = new QRCodeConfig.Builder()
                .setPlayScanSuccessSound(true)
                .setTopRightButtonTextAndVisible("", !TextUtils.isEmpty(""))
                .setPayButtonVisible(false)
                .setSettingDialogContentAndTitle("请在设置中开启相机权限，以正常使用拍照、扫一扫等功能", "相机权限未开启")
                .setCameraPermissionTipAndTitle(rationaleTip, "获取相机权限")
                .setStoragePermissionTipAndTitle(String.format(
                        "%s希望允许读写存储，用于图片扫码、证件图片或视频等的上传或保存，您可以选择同意或拒绝，如您不开启此权限，将无法完成图片扫码以及图片、视频等的上传或保存，但不影响您使用我行提供的其他服务"
                        , username), "获取读写存储权限")
                .build();
        CodeScanManager.INSTANCE.startCodeScan(act, config, (quitReason, result) -> handleQRCodeResult(callback,quitReason,result));

    }

    private static void handleQRCodeResult(QRCodeCallback callback, int quitReason, String result) {
        // The reason and the raw result are logged before mapping, including on the failure paths.
        LogUtil.trace("QRCodeModule.startQRCode()","quitReason = "+quitReason+", result = "+result,null);
        // For example, reason 0 with result "ABC" gives onSuccess("ABC"), reason 2 gives
        // onFailure("USER_CANCEL"), and reason 5 gives "OTHER_CALLBACK"; the result text is
        // dropped on every failure path.
        switch (quitReason) {
            case 1:
//                            拿到 右键 点击事件的扫描结果
                if(null != callback){
                    callback.onFailure("CLICK_RIGHT_BUTTON");
                }
                break;
            case 0:
//                            拿到扫码成功的数据
                if(null != callback){
                    callback.onSuccess(result);
                }
                break;
            case 2:
//                            取消扫码
                if(null != callback){
                    callback.onFailure("USER_CANCEL");
                }
                break;
            default:
//                            其余场景按异常处理
                if(null != callback){
                    callback.onFailure("OTHER_CALLBACK");
                }
                break;
        }
    }

    /**
     * 扫码回调
     */
    public interface QRCodeCallback{
        void onSuccess(String result);
        /**
         * The code is "CLICK_RIGHT_BUTTON", "USER_CANCEL" or "OTHER_CALLBACK".
         */
        void onFailure(String code);
    }

}
