/*
 * Serves as the process-wide Application: onCreate stores the instance in a static field and then
 * sets up the HTTP controller, the crash handler, the location library and, when a saved flag
 * allows, push. Other classes reach it through that field, as BaseActivity does for a string
 * resource. It also finds resources by name, opens this app's system settings page and logs the
 * user out by clearing saved user data and posting an EventBus event.
 */
package com.renvalia.app.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.renvalia.app.R;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.push.PushHelper;
import com.renvalia.app.util.CrashHandler;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.hdgq.locationlib.LocationOpenApi;

import org.greenrobot.eventbus.EventBus;

/**
 * app基础类
 */

public class BaseApplication extends MultiDexApplication {
    /**
     * Null until onCreate has run initData.
     */
    public static BaseApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
        MultiDex.install(this);
    }

    private void initData() {
        // Assigned first so that the setup calls below, which take application, receive a non-null
        // object.
        this.application = this;
        HttpController.INSTANCE.setAppContext(application);
        CrashHandler.getInstance(); // 崩溃日志上报
        LocationOpenApi.init(application); // 定位的初始化
        initUmengSDK(); //初始化友盟SDK
    }

    public Context getContext() {
        return this.getApplicationContext();
    }

    public static BaseApplication getMSApp() {
        return application;
    }

    public void finish() {
        System.exit(0);
    }


    public String getWxId() {
        return getResources().getString(R.string.wx_app_id);
    }

    public String getAppName() {
        return getResources().getString(R.string.res_app_name);
    }


    public int getDrawableId(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(name, "drawable",
                getPackageName());
    }

    public int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getPackageName());
    }


    /**
     * 打开设置权限
     */
    public void openToSetting() {
        Intent intent = new Intent();
        // NEW_TASK is required because this starts an activity from an application Context rather
        // than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }


    /**
     * 初始化友盟SDK
     */
    public void initUmengSDK() {
        boolean isUmengInit = (boolean) SharedPreferencesUtils.getParam("umeng_init", false);
        // The flag defaults to false, so push setup runs only once something has saved
        // "umeng_init" as true.
        if (!isUmengInit)
            return;
        PushHelper.preInit(this);
        // preInit runs on the calling thread, while init runs on a new thread that is never
        // joined, so onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushHelper.init(getApplicationContext());
            }
        }).start();
    }


    /**
     * 获取友盟推送的token
     */
    public String getToken() {
        // Returns "" when no token has been saved.
        return ((String) SharedPreferencesUtils.getParam("umeng_token", ""));
    }


    /**
     * 用户退出
     */
    public void userLoginOut() {
        UserManager.getInstance().removeUser();
        SharedPreferencesUtils.removeUser();
        // After the user data is cleared, the switch value becomes "buyer" when
        // Constants.isUnionApp() is true and "" otherwise; the event is posted last, so
        // subscribers see the cleared state.
        SharedPreferencesUtils.saveSwitchApp(Constants.isUnionApp()?"buyer":"");
        //通知用户已退出登录
        EventBus.getDefault().post(new MessageEvent("type_user_login_out", null));
    }
}
