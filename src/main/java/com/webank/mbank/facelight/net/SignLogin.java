/*
 * Performs two kinds of login over the shared HcHttp client and reports the outcome through a
 * LoginCallback. login sends a POST to the sign-login path with the credentials as query
 * parameters and headers, plus a small JSON body. facedLogin sends a GET to the SSO path with the
 * credentials as query parameters only. Both read a SignLoginResponse, where success requires
 * isSuccess() and a non-null result. Any other reply, and any transport failure, is turned into an
 * error code and message for onFailure.
 */
package com.webank.mbank.facelight.net;

import android.webkit.CookieManager;

import com.webank.mbank.wehttp2.BaseCallback;
import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.SimpleReq;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignLogin {

    public static final String TAG = "SignLogin";

    /**
     * 签名登录逻辑
     *
     * @param param   登录参数
     * @param callback 登录回调
     */
    public void login(LoginParam param, final LoginCallback callback) {
        // The JSON body repeats app_id and user_id; if put throws, the body is sent with whatever
        // keys were added before the failure.
        JSONObject signInfo = new JSONObject();
        try {
            signInfo.put("app_id", param.getAppId());
            signInfo.put("user_id", param.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The path is relative, so HcHttp.baseUrl must already be set; the app id goes out three
        // times, once as the APP_ID parameter and once in each header.
        HcHttp.post(NetApi.PATH_LOGIN)
                .param("APP_ID", param.getAppId())
                .param("nonce", param.getNonce())
                .param("version", param.getVersion())
                .param("sign", param.getSign())
                .param("userId", param.getUserId())
                .header("webankAppId", param.getAppId())
                .header("wechatAppId", param.getAppId())

                .bodyJson(signInfo)
                .execute(new BaseCallback<SignLoginResponse>() {
                    @Override
                    public void onSuccess(WeReq request, SignLoginResponse resp) {
                        // A success flag alone is not enough: a reply with no result also goes to
                        // onFailure.
                        if (resp.isSuccess() && resp.getResult() != null) {
                            callback.onSuccess();
                        } else {
                            String errCode = "";
                            String errMsg = "";
                            // Code and message are passed on when the server sends either of them.
                            // Otherwise the callback gets two empty strings.
                            if (resp.getCode() != null || resp.getMsg() != null) {
                                errCode = resp.getCode();
                                errMsg = resp.getMsg();
                            }
                            WLogger.e(TAG, "login error,code=" + errCode + ",msg=" + errMsg);
                            callback.onFailure(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onFailed(WeReq request, WeReq.ErrType errType, int errorCode, String errorMsg,
                            IOException ex) {
                        //http类错误
                        //本地网络错误

                        LoginError loginError = new LoginError();
                        // Transport failures map to codes by type, and a local network error is
                        // always 21000 regardless of errorCode.
                        if (errType == WeReq.ErrType.NETWORK) {
                            loginError.setCode("21000");

                            loginError.setDesc("网络异常，请检查网络");
                        } else if (errType == WeReq.ErrType.HTTP) {
                            // HTTP failures prefix the status with 31, e.g. errorCode 500 gives
                            // the code 31500.
                            loginError.setCode("31" + errorCode);

                            loginError.setDesc("网络异常，请检查服务器");
                        } else {
                            // Any other error type prefixes 4100, e.g. errorCode 2 gives 41002,
                            // and passes the library's own message through.
                            loginError.setCode("4100" + errorCode);

                            loginError.setDesc(errorMsg);
                        }
                        callback.onFailure(loginError.getCode(), loginError.getDesc());
                    }
                });

    }

    /**
     * The response type for both login calls; its code, message, success flag and result come from
     * LoginBaseResponse.
     */
    static public class SignLoginResponse extends LoginBaseResponse<SignLoginData> {

    }

    /**
     * 人脸云登录逻辑
     *
     * @param param    登录参数
     * @param callback 登录回调
     */
    public void facedLogin(FaceLoginParam param, final LoginCallback callback) {

        // Unlike login, the credentials and order number travel only as GET query parameters, with
        // no headers or body.
        HcHttp.get(NetApi.PATH_FACED_LOGIN)
                .param("app_id", param.getAppId())
                .param("user_id", param.getUserId())
                .param("nonce", param.getNonce())
                .param("sign", param.getSign())
                .param("version", param.getVersion())
                .param("order_no", param.getOrderNo())
                .execute(new BaseCallback<SignLoginResponse>() {
                    @Override
                    public void onSuccess(WeReq request, SignLoginResponse resp) {
                        if (resp.isSuccess() && resp.getResult() != null) {
                            // Flushes the WebView CookieManager so cookies from the SSO reply are
                            // written to persistent storage before the caller is told of success.
                            CookieManager.getInstance().flush();
                            callback.onSuccess();
                        } else {
                            String errCode = "";
                            String errMsg = "";
                            // When only one of the two is non-null, the other is passed as null,
                            // e.g. code "7" with no message calls onFailure("7", null).
                            if (resp.getCode() != null || resp.getMsg() != null) {
                                errCode = resp.getCode();
                                errMsg = resp.getMsg();
                            }
                            WLogger.e(TAG, "login error,code=" + errCode + ",msg=" + errMsg);
                            callback.onFailure(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onFailed(WeReq request, WeReq.ErrType errType, int errorCode, String errorMsg,
                            IOException ex) {
                        //http类错误
                        //本地网络错误

                        LoginError loginError = new LoginError();
                        // Uses the same mapping as login: 21000, 31 plus the status, or 4100 plus
                        // errorCode.
                        if (errType == WeReq.ErrType.NETWORK) {
                            loginError.setCode("21000");

                            loginError.setDesc("网络异常，请检查网络");
                        } else if (errType == WeReq.ErrType.HTTP) {
                            loginError.setCode("31" + errorCode);

                            loginError.setDesc("网络异常，请检查服务器");
                        } else {
                            loginError.setCode("4100" + errorCode);

                            loginError.setDesc(errorMsg);
                        }
                        callback.onFailure(loginError.getCode(), loginError.getDesc());
                    }
                });
    }
}
