/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                return info.metaData == null ? 0 : info.metaData.getInt("wx.sdkVersion", 0);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putString("wx.callerPackage", context.getPackageName());
            extras.putString("wx.appId", appId);
            Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".AppEntry")
                    .putExtras(extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("wx.command")) {
                return false;
            }
            final int type = extras.getInt("wx.command");
            BaseResp resp = type == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
