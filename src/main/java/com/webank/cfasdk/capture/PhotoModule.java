/*
 * Gets an image either from the SDK's camera screen or from the system gallery picker, and reports
 * the outcome through PhotoCallback. Each public entry first requests a runtime permission through
 * PermissionHelper. When the permission is granted, it starts an activity through
 * ActivityResultHelper, and the result handler maps the result code to onSuccess or onFailure. On
 * success the callback receives the file path, the file name after the last slash, a MIME type
 * derived from that name, and a URL made by appending the name to a fixed prefix. Every path
 * checks for a null callback before calling it.
 */
package com.webank.cfasdk.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.webank.cfasdk.components.camera.CameraActivity2;
import com.webank.cfasdk.protect.permission.PermissionHelper;
import com.webank.cfasdk.protect.result.ActivityResultHelper;
import com.webank.cfasdk.utils.FileUtil;
import com.webank.cfasdk.utils.ImageUtil;
import com.webank.cfasdk.utils.LogUtil;

/**
 * 【拍照和相册选择功能】
 */
public class PhotoModule {

    /**
     * 拍照
     */
    public static void takePhoto(FragmentActivity act, int scene,PhotoCallback callback) {
        // The camera screen is started, and receives the scene value, only after the permission
        // result arrives.
        PermissionHelper
                .request(act,
                        "获取相机权限",
                        "示例应用希望访问您的相机用于扫一扫、拍摄证照、人脸识别等场景，您可以选择同意或拒绝，如您不开启此权限，可能无法完成需要人脸识别的交易或操作，但不影响您使用我行提供的其他服务",
                        Manifest.permission.CAMERA)
                .subscribe(granted -> onCameraPermissionResult(act,scene,callback,granted));
    }

    private static void onCameraPermissionResult(FragmentActivity act,
                                                 int scene, PhotoCallback callback, Boolean granted) {
        if (granted) {
            LogUtil.trace("PhotoModule.invokeCamera()","开始调用自定义相机",null);
            Intent intent = new Intent(act, CameraActivity2.class);
            intent.putExtra("scene",scene);
            ActivityResultHelper.with(act).startForResult(intent, (resultCode, data) -> handleCameraCallback(callback,resultCode,data));
        } else {
            if(null != callback){
                callback.onFailure("TAKE_PHOTO_ERR");
            }
        }
    }

    private static void handleCameraCallback(PhotoCallback callback, int resultCode, Intent data) {
        // Codes 20 and 22 are custom codes from the camera screen; any other code, including
        // Activity.RESULT_OK (-1) and RESULT_CANCELED (0), falls to the error branch.
        switch (resultCode) {
            // 拍照成功
            case 20:
                if (data == null) {
                    LogUtil.info("PhotoModule.handleCameraCallback()","传递data失败，data=null",null);
                    if(null != callback){
                        callback.onFailure("TAKE_PHOTO_ERR");
                    }
                } else {
                    LogUtil.debug("PhotoModule.handleCameraCallback()","拍照成功",null);
                    String filePath = data.getStringExtra("photo");
                    // For "/data/x/img_1.jpg", lastIndexOf('/') is 7, so the name is "img_1.jpg";
                    // a path with no slash gives -1 + 1 = 0, and the whole string becomes the
                    // name.
                    String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                    String mimeType = FileUtil.getMimeType(fileName);
                    // The URL is formed only by string concatenation of the fixed prefix and the
                    // file name.
                    String url = "https://cfa.service.example/image/" + fileName;
                    if(null != callback){
                        callback.onSuccess(filePath,fileName,mimeType,url);
                    }
                }
                break;
            // 用户取消拍照
            case 22:
                LogUtil.debug("PhotoModule.handleCameraCallback()","用户取消拍照",null);
                if(null != callback){
                    callback.onFailure("USER_CANCEL");
                }
                break;
            default:
                LogUtil.info("PhotoModule.handleCameraCallback()","拍照出错",null);
                if(null != callback){
                    callback.onFailure("TAKE_PHOTO_ERR");
                }
                break;
        }

    }

    /**
     * 相册选择
     */
    public static void selectFromAlbum(FragmentActivity act, PhotoCallback callback) {
        LogUtil.debug("PhotoModule.takePhotoFromAlbum()","调用相册",null);
        // READ_EXTERNAL_STORAGE is requested before the gallery picker opens.
        PermissionHelper
                .request(act,
                        "获取读写存储权限",
                        "示例应用希望允许读写存储，用于图片扫码、证件图片或视频等的上传或保存，您可以选择同意或拒绝，如您不开启此权限，将无法完成图片扫码以及图片、视频等的上传或保存，但不影响您使用我行提供的其他服务",
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> onAlbumPermissionResult(act,callback,granted));
    }

    private static void onAlbumPermissionResult(FragmentActivity act,PhotoCallback callback, Boolean granted) {
        if (granted) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ActivityResultHelper.with(act).startForResult(intent, (resultCode, data) -> handleAlbumCallback(callback, act, resultCode, data));
        } else {
            if(null != callback){
                callback.onFailure("USER_CANCEL");
            }
        }
    }

    private static void handleAlbumCallback(PhotoCallback callback,
                                            FragmentActivity act, int resultCode, Intent data) {
        // Unlike the camera path, this one uses the standard Activity result codes sent back by
        // the system picker.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data == null) {
                    LogUtil.info("PhotoModule.handleAlbumCallback()","传递data失败，data=null",null);
                    if(null != callback){
                        callback.onFailure("TAKE_PHOTO_ERR");
                    }
                } else {
                    Uri uri = data.getData();
                    // The picked Uri is decoded into a Bitmap and saved again through
                    // ImageUtil.saveBitmap, so the callback gets a local file path instead of the
                    // Uri; a null path from saving is reported as "TAKE_PHOTO_ERR".
                    Bitmap bitmap = FileUtil.uriToBitmap(act, uri);
                    String filePath = ImageUtil.saveBitmap(bitmap);
                    if (filePath == null) {
                        if(null != callback){
                            callback.onFailure("TAKE_PHOTO_ERR");
                        }
                    } else {
                        // The file name, MIME type and URL are derived the same way as in the
                        // camera branch.
                        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
                        String mimeType = FileUtil.getMimeType(fileName);
                        String url = "https://cfa.service.example/image/" + fileName;
                        if(null != callback){
                            callback.onSuccess(filePath,fileName,mimeType,url);
                        }
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                LogUtil.info("PhotoModule.handleAlbumCallback()","用户取消操作",null);
                if(null != callback){
                    callback.onFailure("USER_CANCEL");
                }
                break;
            default:
                LogUtil.info("PhotoModule.handleAlbumCallback()","调用相册失败",null);
                if(null != callback){
                    callback.onFailure("TAKE_PHOTO_ERR");
                }
                break;
        }
    }

    /**
     *拍照或相册选择回调
     */
    public interface PhotoCallback{
        /**
         * The arguments arrive in this order: full local path, file name, MIME type, then the URL
         * built from the name.
         */
        void onSuccess(String photoPath,String pictureName,String mimeType,String url);
        /**
         * This class passes only "TAKE_PHOTO_ERR" or "USER_CANCEL" as the code.
         */
        void onFailure(String code);
    }
}
