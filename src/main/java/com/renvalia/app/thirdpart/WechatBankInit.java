/*
 * Launches the WeBank CFA SDK page as soon as an instance is constructed. The title bar uses the
 * app's primary color with white text and a left close button. The config combines the app id from
 * resources, the caller's ticket and URL, and the fixed environment Q; the callbacks and any
 * thrown exception are only logged.
 */
package com.renvalia.app.thirdpart;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.util.KLogUtil;
import com.webank.cfasdk.WebankCfaSDK;
import com.webank.cfasdk.WebankCfaSDKDataConfig;

// 启动微众银行 SDK 的 h5 页面
public class WechatBankInit {
    /**
     * Every instance launches against the same environment, Q; nothing in this class changes it.
     */
    final WebankCfaSDKDataConfig.Env env = WebankCfaSDKDataConfig.Env.Q;
    /**
     * All the work happens in the constructor, so creating an instance starts the SDK page; the
     * activity provides both the colors and the launch context.
     */
    public WechatBankInit(Activity activity, String ticket, String url) {
        KLogUtil.e("h5 url ", url);

        // 设置标题栏。
        WebankCfaSDKDataConfig.TitleBarConfig titleBarConfig = WebankCfaSDKDataConfig.TitleBarConfig.newBuilder()
                .setIsImmersion(true)
                .setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary))//透明状态栏才有效
                .setStatusBarDarkFont(false)// 状态栏状字体颜色，true为深色，false为亮色，图标颜色会跟着字体颜色走
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .setTitleTextColor(0xffffffff)
                .setCloseTextColor(0xffffffff)
                .setCloseButtonLocation(WebankCfaSDKDataConfig.CloseButtonLocation.LEFT)
                .build();

        // SDK 配置：appId、ticket 和 h5 地址
        WebankCfaSDKDataConfig webankCfaSDKDataConfig = WebankCfaSDKDataConfig.newBuilder()
                .setAppId(BaseApplication.application.getString(R.string.wechat_bank_key))
                .setAppTicket(ticket)
                .setUrl(url)
                .setEnv(env)
                .setTitleBarConfig(titleBarConfig)
                .build();

        // 启动 SDK 页面
        try {
            // The failure callback and any exception from launch are only logged, so the caller
            // gets no signal that the page did not open.
            WebankCfaSDK.get().launch(activity, webankCfaSDKDataConfig, new WebankCfaSDK.OnSdkAuthCallback() {
                @Override
                public void onFailure(String message) {
                    KLogUtil.e("WebankCfaSDK", message);
                }

                @Override
                public void onSuccess() {
                    KLogUtil.e("WebankCfaSDK", "onSuccess");
                }
            }, new WebankCfaSDK.OnSdkFinishListener() {
                @Override
                public void onFinish() {
                    KLogUtil.e("WebankCfaSDK", "onFinish");
                }
            });
        } catch (Exception e) {
            KLogUtil.e("wechat bank", e.getMessage());
        }
    }
}
