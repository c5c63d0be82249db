/*
 * Catches uncaught exceptions across the app, reports them to the server and then closes the app.
 * getInstance creates the single handler, and creating it installs it as the default handler for
 * all threads. On a crash, uncaughtException labels the exception type, packs the stack trace into
 * a DeviceInfo and posts it as JSON with the user's token. It also starts a one-second timer, and
 * whichever runs first, the HTTP callback or the timer, calls exitApp.
 */
package com.renvalia.app.util;

import android.util.Log;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.bean.DeviceInfo;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.manager.UserManager;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //系统默认的UncaughtException处理类  
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    //CrashHandler实例  
    private static CrashHandler instance;
    public static final String TAG = "CrashHandler";

    //保证只有一个CrashHandler实例  
    public static CrashHandler getInstance() {
        // This is not synchronized, and the first call must happen before any crash or no handler
        // is installed.
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    //保证只有一个CrashHandler实例  
    protected CrashHandler() {

        //获取系统默认的UncaughtException处理器  
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器  
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    //当UncaughtException发生时会转入该函数来处理  
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        KLogUtil.e("dcc", "uncaughtException");

        ex.printStackTrace();
        String exName = "";
        // Order matters because NullPointerException and ArrayIndexOutOfBoundsException are both
        // RuntimeExceptions, so they must be tested first. An IllegalStateException gives
        // "java.lang.RuntimeException". An Error such as OutOfMemoryError matches no branch and
        // leaves exName empty.
        if (ex instanceof NullPointerException) {
            exName = "java.lang.NullPointerException";
        } else if (ex instanceof ArrayIndexOutOfBoundsException) {
            exName = "java.lang.ArrayIndexOutOfBoundsException";
        } else if (ex instanceof RuntimeException) {
            exName = "java.lang.RuntimeException";
        }else if (ex instanceof IOException) {
                exName = "java.lang.IOException";
        }else if (ex instanceof Exception) {
            exName = "java.lang.Exception";
        }

        String crashReason = Log.getStackTraceString(ex);

        final DeviceInfo deviceInfo = new DeviceInfo(crashReason,exName,null);
        LogUtil.e("user device", deviceInfo.toString() );

        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.CRASH_REPORT, new Gson().toJson(deviceInfo), UserManager.getInstance().getToken(), new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                KLogUtil.e("error","report success");
                exitApp();
            }

            @Override
            public void onException(Throwable e) {
                KLogUtil.e("error","report error");
                exitApp();
            }
        });
        // Exits after one second even if the report request never returns, so exitApp can run both
        // here and from a callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                exitApp();
            }
        }).start();

        // Shown after the report and the timer have started, while the app is still running.
        ToastUtil.makeText(R.string.app_crash_error);
    }

    private void exitApp(){
        BaseApplication.getMSApp().finish();
    }
}
