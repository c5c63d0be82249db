/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {
    private WXLaunchMiniProgram() {
    }

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx.mini.username", userName);
            bundle.putString("wx.mini.path", path);
            bundle.putInt("wx.mini.type", miniprogramType);
        }
    }
}
