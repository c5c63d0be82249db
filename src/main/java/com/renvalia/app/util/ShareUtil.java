/*
 * Starts a WeChat login from a lazily created single instance. wxLogin builds a new WeChat API
 * client on each call and registers the app id. If WeChat is not installed it stops with a toast;
 * otherwise it sends an authorization request for the user-info scope, carrying the caller's state
 * string.
 */
package com.renvalia.app.util;

import com.renvalia.app.base.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareUtil {
    private static ShareUtil instance;
    private IWXAPI api;
    private boolean isHaveApplication = false;

    private ShareUtil() {
    }

    public static ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /**
     * 微信登录请求
     */
    public void wxLogin(String state) {
        String wxId = BaseApplication.getMSApp().getWxId();
        // Replaces api on every call, and the third argument turns on signature checking in the
        // SDK client.
        api = WXAPIFactory.createWXAPI(BaseApplication.getMSApp().getContext(), wxId, true);
        api.registerApp(wxId);
        if (!api.isWXAppInstalled()) {
            //提醒用户没有安装微信客户端
            ToastUtil.makeText("您还未安装微信客户端！");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Passed through unchanged from the caller.
        req.state = state;
        api.sendReq(req);
    }
}
