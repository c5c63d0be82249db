/*
 * Sets up Umeng push for the app, in two stages. preInit turns off SDK logging and registers the
 * app key and channel, and is kept separate from init so callers can run it earlier. init
 * completes SDK setup with the secret and configures the shared PushAgent. It installs message and
 * click handlers that keep the SDK defaults and only add logging, then registers the device and
 * saves its token to shared preferences. When running in the main process it also registers the
 * vendor push channels.
 */
package com.renvalia.app.push;

import android.app.Notification;
import android.content.Context;

import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {

    public static final String TAG = "PushHelper";

    public static void preInit(Context context) {
        UMConfigure.setLogEnabled(false);
        // The app key and channel come from string resources, so both calls here and in init use
        // the same values.
        UMConfigure.preInit(context, context.getString(R.string.umeng_app_key), context.getString(R.string.umeng_channel));
    }

    public static void init(Context context) {
        UMConfigure.init(context, context.getString(R.string.umeng_app_key), context.getString(R.string.umeng_channel), UMConfigure.DEVICE_TYPE_PHONE, context.getString(R.string.umeng_secret));
        //获取消息推送代理示例
        final PushAgent agent = PushAgent.getInstance(context);
        // The resource package name is a fixed string, not taken from the context.
        agent.setResourcePackageName("com.renvalia.appbuyer");
        agent.setNotificationPlaySound(1);
        // pushSetting looks up the same PushAgent instance through getInstance, so the handlers
        // are installed before register runs.
        pushSetting(context);

        agent.setPackageListenerEnable(false);
        //注册推送服务
        agent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.e(TAG, "deviceToken: " + deviceToken);
                // The device token is saved under "umeng_token" on every successful registration,
                // overwriting any earlier value.
                SharedPreferencesUtils.setParam("umeng_token", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                // Registration failure is only logged; nothing here retries or notifies the rest
                // of the app.
                LogUtil.e(TAG, "register failed! code:" + s + ",desc:" + s1);
            }
        });
        // Vendor channel registration is limited to the main process so secondary processes do not
        // repeat it.
        if (UMUtils.isMainProgress(context)) {
            registerDevicePush(context);
        }
    }

    //辅助通道
    private static void registerDevicePush(Context context) {
        // Debug builds skip every vendor channel and rely only on the Umeng connection set up in
        // init.
        if (!Constants.APP_DEBUG) {
            //小米通道
            MiPushRegistar.register(context, context.getResources().getString(R.string.push_xiaomi_id), context.getResources().getString(R.string.push_xiaomi_key));
            //华为通道，初始化
            HuaWeiRegister.register(context.getApplicationContext());
            //oppo通道
            OppoRegister.register(context, context.getResources().getString(R.string.push_oppo_key),
                    context.getResources().getString(R.string.push_oppo_secret));
            //vivo通道
            VivoRegister.register(context);
        }
    }

    private static void pushSetting(Context context) {
        PushAgent agent = PushAgent.getInstance(context);
        agent.setDisplayNotificationNumber(0);
        // sdk设置通知内容
        // 友盟消息事件回调处理部分
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                LogUtil.e(TAG, "notification receiver:" + msg.getRaw().toString());
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the SDK's default notification unchanged.
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                LogUtil.e(TAG, "custom receiver:" + msg.getRaw().toString());
            }
        };
        agent.setMessageHandler(messageHandler);
        // sdk设置通知栏点击事件
        // 友盟消息打开事件处理部分
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                LogUtil.e(TAG, "click openActivity: " + msg.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                LogUtil.e(TAG, "click launchApp: " + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                LogUtil.e(TAG, "click dismissNotification: " + msg.getRaw().toString());
            }
        };
        //使用自定义的NotificationHandler来处理通知点击事件
        agent.setNotificationClickHandler(notificationClickHandler);
    }
}
