/*
 * Native handlers for bridge calls from the page, one static method per call name.
 * WebViewMethodService looks each one up by its name, turns the call's data into the handler's
 * request type, and attaches the hosting activity and a response callback before invoking it. Most
 * handlers start native or network work (login, face verification, QR scanning, photo capture and
 * upload) and answer later from callbacks with a JsSdkResponse whose code is "0" on success or a
 * CFA_E code on failure. Login stores the webankToken in CfaSDKConfig, and every @NeedAuth call
 * checks that token before it runs.
 */
package com.webank.cfasdk.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.webank.cfasdk.activity.FaceEntryActivity;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.capture.PhotoModule;
import com.webank.cfasdk.capture.QRCodeModule;
import com.webank.cfasdk.components.PhotoSelectorPopup;
import com.webank.cfasdk.jssdk.model.CfaSdkLoginReq;
import com.webank.cfasdk.jssdk.model.CfaSdkLoginRsp;
import com.webank.cfasdk.jssdk.model.FaceVerifyReq;
import com.webank.cfasdk.jssdk.model.FaceVerifyRsp;
import com.webank.cfasdk.jssdk.model.GetQrCodeRsp;
import com.webank.cfasdk.jssdk.model.JsSdkBaseReq;
import com.webank.cfasdk.jssdk.model.JsSdkResponse;
import com.webank.cfasdk.jssdk.model.TakePhotoReq;
import com.webank.cfasdk.jssdk.model.TakePhotoRsp;
import com.webank.cfasdk.net.api.FileUploadApi;
import com.webank.cfasdk.net.api.LoginApi;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.FileUploadRspData;
import com.webank.cfasdk.net.model.LoginReq;
import com.webank.cfasdk.net.model.LoginRspData;
import com.webank.cfasdk.protect.ScreenshotGuard;
import com.webank.cfasdk.protect.SecretKeys;
import com.webank.cfasdk.protect.result.ActivityResultHelper;
import com.webank.cfasdk.utils.Base64Util;
import com.webank.cfasdk.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * H5通过JsSDK调用Native的所有api
 */

public class WebViewMethodMap {

    private static final String TAG = "WebViewMethodMap";

    /**
     * Handlers are static and are invoked with the class as a receiver that is ignored, so no
     * instance is needed. Every method declared in this class, private ones included, can be
     * reached by name from the page and appears in getSupportMethodListString.
     */
    private WebViewMethodMap() {
        // ignore
    }

    /**
     * SDK登录
     */
    @NeedAuth(false)
    public static void cfaSDKLogin(final CfaSdkLoginReq req) {
        // The login request carries the page's authCode and h5AppId together with the salt text
        // and the Base64 form of the key pair's fixed key taken from SecretKeys.
        final LoginApi loginApi = new LoginApi(LoginReq.newBuilder()
                .setAuthCode(req.getAuthCode())
                .setH5AppId(req.getH5AppId())
                .setDecryptKey(SecretKeys.getInstance().getSaltText())
                .setSignKey(Base64Util.encode(SecretKeys.getInstance().getKeyPair().getFixedKey()))
                .build(), req.getActivity(), new ResponseCallback<LoginRspData>() {
            @Override
            public void onSuccess(LoginRspData data) {
                // An empty token counts as a failed login with code CFA_E0005, and the stored
                // token is left unchanged.
                if (TextUtils.isEmpty(data.getWebankToken())) {
                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                            .setCode("CFA_E0005")
                            .setResult(CfaSdkLoginRsp.newBuilder()
                                    .setRespMsg("webankToken 为空")
                                    .setSuccess(false)
                                    .build())
                            .build());
                    return;
                }
                // The token is stored before the success reply is sent. A page that calls an
                // auth-required method right after login then finds the token set.
                CfaSDKConfig.get().setWebankToken(data.getWebankToken());
                req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                        .setCode("0")
                        .setResult(CfaSdkLoginRsp.newBuilder()
                                .setRespMsg("登录成功")
                                .setSuccess(true)
                                .build())
                        .build());
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                // A request error uses the same code, CFA_E0005, as an empty token, and the
                // exception text goes back as the result.
                req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                        .setCode("CFA_E0005")
                        .setResult(exception.toString())
                        .build());
            }
        });

        // The request is dispatched and this method returns at once. The page gets its answer only
        // from the callback above.
        ApiClient.getInstance().request(loginApi);
    }

    /**
     * 关闭当前h5页面
     */
    @NeedAuth(false)
    public static void closePage(final JsSdkBaseReq req) {
        // This finishes the hosting activity and sends no response to the page.
        req.getActivity().finish();
    }

    /**
     * 开启人脸识别页面，返回faceId
     */
    @NeedAuth
    public static void faceVerify(final FaceVerifyReq req) {
        // Without extParams the page gets CFA_E0007 and no face activity is started.
        if (req.getExtParams() == null) {
            req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                    .setCode("CFA_E0007")
                    .setResult("参数错误")
                    .build());
            return;
        }
        FragmentActivity activity = req.getActivity();
        // The face scene, ccifNo and isFromH5 flag from extParams become the launch arguments of
        // FaceEntryActivity.
        Intent faceIntent = FaceEntryActivity.createIntent(activity,
                req.getExtParams().getFaceScene(),
                req.getExtParams().getCcifNo(),
                req.getExtParams().getIsFromH5());
        ActivityResultHelper.with(activity).startForResult(faceIntent, new ActivityResultHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent resultData) {
                // There are three outcomes. RESULT_OK with data replies "0" with the faceId extra,
                // which is null if that extra is absent. RESULT_CANCELED replies CFA_E0000. Any
                // other result, including RESULT_OK with null data, replies CFA_E0007.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    String faceId = resultData.getStringExtra("faceId");
                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                            .setCode("0")
                            .setResult(new FaceVerifyRsp(faceId))
                            .build());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                            .setCode("CFA_E0000")
                            .build());
                } else {
                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                            .setCode("CFA_E0007")
                            .build());
                }
            }
        });
    }

    /**
     * 获取二维码信息
     */
    @NeedAuth
    public static void getQrCode(final JsSdkBaseReq req) {
        // A scan that succeeds returns the code text in GetQrCodeRsp. A failure replies CFA_E0018
        // and passes the native error code through.
        QRCodeModule.startQRCode(req.getActivity(), new QRCodeModule.QRCodeCallback() {

            @Override
            public void onSuccess(String qrCode) {
                req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                        .setCode("0")
                        .setResult(GetQrCodeRsp.newBuilder()
                                .setQrCode(qrCode)
                                .build())
                        .build());
            }

            @Override
            public void onFailure(String errorCode) {
                req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                        .setCode("CFA_E0018")
                        .setResult(GetQrCodeRsp.newBuilder()
                                .setNativeErrorCode(errorCode)
                                .build())
                        .build());
            }
        });
    }

    /**
     * 禁止截屏
     */
    @NeedAuth(false)
    public static void setSafeScreen(final JsSdkBaseReq req) {
        // This enables secure mode on the hosting activity and answers "0" at once, without
        // waiting for anything.
        ScreenshotGuard.getInstance().enableSecure(req.getActivity());
        req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder().setCode("0").build());
    }

    /**
     * 指定上传场景，从摄像头或者相册获取照片并上传，返回签名信息
     */
    @NeedAuth
    public static void takePhoto(final TakePhotoReq req) {
        // This listener drives the whole photo flow. Dismissing the popup replies CFA_E0009.
        // Choosing camera or album captures a file and then uploads it, and the page is answered
        // from the upload or capture callbacks.
        PhotoSelectorPopup.PhotoSelectorListener photoSelectorListener = new PhotoSelectorPopup.PhotoSelectorListener() {
            @Override
            public void onDismiss() {
                req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder().setCode("CFA_E0009").build());
            }

            /**
             * 选择相机拍照
             */
            @Override
            public void onCameraSelected() {
                int scene;
                // The page's scene string maps to an index: "CFA_C0000" gives 0 and "CFA_C0002"
                // gives 2. Any unlisted string gives -1, which is passed to PhotoModule as is.
                // Because this is a switch on a String, the scene must not be null.
                switch (req.getScene()) {
                    case "CFA_C0000":
                        scene = 0;
                        break;
                    case "CFA_C0001":
                        scene = 1;
                        break;
                    case "CFA_C0002":
                        scene = 2;
                        break;
                    case "CFA_C0003":
                        scene = 3;
                        break;
                    default:
                        scene = -1;
                }

                PhotoModule.takePhoto(req.getActivity(), scene, new PhotoModule.PhotoCallback() {
                    @Override
                    public void onSuccess(String file, final String fileName, final String mime, final String uri) {
                        // The upload's plain section sends appid and sceneNo. sceneNo comes from
                        // uploadScene, which is separate from the capture scene mapped above.
                        Map<String, String> data = new HashMap<>();
                        data.put("appid", req.getH5AppId());
                        data.put("sceneNo", req.getUploadScene());

                        Map<String, Map<String, String>> messageMap = new HashMap<>();

                        messageMap.put("plain", data);

                        // The captured file goes under the form field "fileContent" with its own
                        // name and MIME type. OkHttp reads the file from disk when the request
                        // body is written.
                        final MultipartBody.Part filePart = MultipartBody.Part.createFormData("fileContent", fileName,
                                RequestBody.create(MediaType.parse(mime), new File(file)));

                        // An upload that succeeds with a non-empty fileEncryptStr replies "0" with
                        // the signature, uri, mime and name. If that string is empty, the reply is
                        // CFA_E0010.
                        ApiClient.getInstance().request(new FileUploadApi(messageMap, filePart, req.getActivity(), new ResponseCallback<FileUploadRspData>() {
                            @Override
                            public void onSuccess(final FileUploadRspData fileUploadRspData) {
                                LogUtil.info(TAG, "fileUploadRspData: " + fileUploadRspData);
                                if (TextUtils.isEmpty(fileUploadRspData.getFileEncryptStr())) {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("CFA_E0010")
                                            .build());
                                } else {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("0")
                                            .setResult(TakePhotoRsp.newBuilder()
                                                    .setSignatureStr(fileUploadRspData.getFileEncryptStr())
                                                    .setUri(uri)
                                                    .setMime(mime)
                                                    .setName(fileName)
                                                    .build())
                                            .build());
                                }
                            }

                            @Override
                            public void onError(ApiException exception) {
                                super.onError(exception);
                                // When the error code marks the token as invalid,
                                // isWebankTokenValid has already sent CFA_E0005 and returned
                                // false. CFA_E0010 is sent only in the other cases, so the page
                                // gets a single error reply either way.
                                if (WebankTokenVerifyUtils.isWebankTokenValid(exception, req.getOnJsResponseCallback())) {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("CFA_E0010")
                                            .setResult(exception.toString())
                                            .build());
                                }
                            }
                        }));
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed capture replies CFA_E0008 and passes on the capture error text.
                        req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                .setCode("CFA_E0008")
                                .setResult(error)
                                .build());
                    }
                });
            }

            /**
             * 选择相册选择照片
             */
            @Override
            public void onAlbumSelected() {

                // The album path builds the same upload and uses the same reply codes as the
                // camera path, except that it does not log the upload response.
                PhotoModule.selectFromAlbum(req.getActivity(), new PhotoModule.PhotoCallback() {
                    @Override
                    public void onSuccess(String file, final String fileName, final String mime, final String uri) {
                        Map<String, String> data = new HashMap<>();
                        data.put("appid", req.getH5AppId());
                        data.put("sceneNo", req.getUploadScene());

                        Map<String, Map<String, String>> messageMap = new HashMap<>();

                        messageMap.put("plain", data);

                        final MultipartBody.Part filePart = MultipartBody.Part.createFormData("fileContent", fileName,
                                RequestBody.create(MediaType.parse(mime), new File(file)));
                        ApiClient.getInstance().request(new FileUploadApi(messageMap, filePart, req.getActivity(), new ResponseCallback<FileUploadRspData>() {
                            @Override
                            public void onSuccess(final FileUploadRspData fileUploadRspData) {
                                if (TextUtils.isEmpty(fileUploadRspData.getFileEncryptStr())) {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("CFA_E0010")
                                            .build());
                                } else {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("0")
                                            .setResult(TakePhotoRsp.newBuilder()
                                                    .setSignatureStr(fileUploadRspData.getFileEncryptStr())
                                                    .setUri(uri)
                                                    .setMime(mime)
                                                    .setName(fileName)
                                                    .build())
                                            .build());
                                }
                            }

                            @Override
                            public void onError(ApiException exception) {
                                super.onError(exception);
                                if (WebankTokenVerifyUtils.isWebankTokenValid(exception, req.getOnJsResponseCallback())) {
                                    req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                            .setCode("CFA_E0010")
                                            .setResult(exception.toString())
                                            .build());
                                }
                            }
                        }));
                    }

                    @Override
                    public void onFailure(String error) {
                        req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder()
                                .setCode("CFA_E0008")
                                .setResult(error)
                                .build());
                    }
                });
            }
        };

        // Showing the popup ends this method. Every reply to the page comes later from the
        // listener.
        PhotoSelectorPopup popup = new PhotoSelectorPopup(req.getActivity(), photoSelectorListener);
        popup.showPopup();

    }

    /**
     * 解除禁止截屏
     */
    @NeedAuth(false)
    public static void unsetSafeScreen(final JsSdkBaseReq req) {
        // This is the reverse of setSafeScreen. It also answers "0" at once.
        ScreenshotGuard.getInstance().disableSecure(req.getActivity());
        req.getOnJsResponseCallback().invoke(JsSdkResponse.newBuilder().setCode("0").build());
    }

    /**
     * 扩展方法，未明确定义
     */
    @NeedAuth(false)
    public static void reachEnd(final JsSdkBaseReq req) {
    }
}
