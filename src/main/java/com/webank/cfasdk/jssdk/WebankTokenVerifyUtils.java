/*
 * Token checks that share the failure code CFA_E0005. One looks at the respCode of a failed API
 * call and the other at the stored webankToken. On failure each one sends the error reply itself
 * and returns false, so callers stop when they get false and must not send a second reply.
 */
package com.webank.cfasdk.jssdk;

import android.text.TextUtils;

import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.jssdk.model.JsSdkBaseReq;
import com.webank.cfasdk.jssdk.model.JsSdkResponse;
import com.webank.cfasdk.net.error.ApiException;

public class WebankTokenVerifyUtils {

    private WebankTokenVerifyUtils() {
        // ignore
    }


    /**
     * 校验webankToken的有效性，若无效则返回false，并回调
     *
     * @param exception  请求返回的错误信息
     * @param onCallback 当webankToken无效时调用失败回调
     * @return true 有效，false 无效
     */
    public static boolean isWebankTokenValid(ApiException exception, JsSdkBaseReq.OnJsResponseCallback onCallback) {
        // Only this respCode counts as an invalid token. Any other error returns true, leaving the
        // caller to report its own error code.
        if ("28760001".equals(exception.getRespCode())) {
            onCallback.invoke(JsSdkResponse.newBuilder()
                    .setCode("CFA_E0005")
                    .setResult(exception.toString())
                    .build());
            return false;
        }
        return true;
    }

    /**
     * 校验webankToken的有效性，若无效则返回false，并回调
     * @param onCallback 当webankToken无效时调用失败回调
     * @return true 有效，false 无效
     */
    public static boolean isWebankTokenValid(MethodCall methodCall, WebViewMethodService.OnResponseCallback onCallback) {
        // The token here is the one cfaSDKLogin stores in CfaSDKConfig. Null or empty fails the
        // check.
        if (TextUtils.isEmpty(CfaSDKConfig.get().getWebankToken()) ) {
            onCallback.onCallback(
                    methodCall,
                    JsSdkResponse.newBuilder()
                            .setCode("CFA_E0005")
                            .setResult("webankToken为空")
                            .build()
            );
            return false;
        }
        return true;
    }

}
