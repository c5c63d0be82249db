/*
 * Entry point for bridge calls from the page. It parses the call JSON into a MethodCall, finds the
 * WebViewMethodMap method with the same name, and for @NeedAuth methods checks the stored token
 * and then asks the server for permission before running the handler. To run a handler it converts
 * the data into the handler's parameter type and attaches the activity and a callback, so that
 * every later reply reaches OnResponseCallback together with the original MethodCall. get()
 * returns one shared instance.
 */
package com.webank.cfasdk.jssdk;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.base.Singleton;
import com.webank.cfasdk.jssdk.model.JsSdkBaseReq;
import com.webank.cfasdk.jssdk.model.JsSdkResponse;
import com.webank.cfasdk.net.api.SdkMethodCheckApi;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.model.SdkMethodCheckReq;
import com.webank.cfasdk.net.model.SdkMethodCheckRspData;
import com.webank.cfasdk.utils.JsonUtil;
import com.webank.cfasdk.utils.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class WebViewMethodService {

    private static final String TAG = "WebViewMethodService";

    private static final Singleton<WebViewMethodService> INSTANCE = new Singleton<WebViewMethodService>() {
        @Override
        protected WebViewMethodService create() {
            return new WebViewMethodService();
        }
    };

    /**
     * 真正执行方法的地方
     */
    private void doMethodCall(final MethodCall methodCall, Method method, FragmentActivity activity,
                              final OnResponseCallback srl) {
        try {
            // 参数类型
            Type[] parameterTypes = method.getGenericParameterTypes();
            // A handler with no parameter is invoked without arguments and gets no activity or
            // callback.
            if (parameterTypes.length != 0) {
                String typeName;
                // getTypeName exists only from API 28 on. Below that, a class parameter prints as,
                // for example, "class com.webank.cfasdk.jssdk.model.FaceVerifyReq", and taking the
                // part after the space gives the class name. The parameter therefore has to be a
                // plain class, not a parameterized type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    typeName = parameterTypes[0].getTypeName();
                } else {
                    typeName = parameterTypes[0].toString().split(" ")[1];
                }

                // Gson parsed data into generic maps because the field is an Object. Turning it
                // back into JSON and parsing again produces the concrete request type.
                String json = JsonUtil.toJson(methodCall.getData());

                // 反序列化
                JsSdkBaseReq data = (JsSdkBaseReq) new Gson().fromJson(json, (Type) Class.forName(typeName));
                // Gson gives null when the call had no data. A fresh instance is then made through
                // the no-arg constructor, so the handler always receives a request with its
                // activity and callback set.
                if (data == null) {
                    data = (JsSdkBaseReq) Class.forName(typeName).newInstance();
                }
                // 保存webactivity上下文
                data.setActivity(activity);
                // The lambda captures the original call, so replies sent later from async handler
                // callbacks are still paired with their MethodCall.
                data.setOnResponseCallback(response -> notifyCallback(srl, methodCall, response));

                // For a static method, Method.invoke ignores the receiver argument.
                method.invoke(WebViewMethodMap.class, data);

            } else {
                method.invoke(WebViewMethodMap.class);

            }

        } catch (Exception e) {
            // Failures while resolving, parsing or invoking the handler end up here, including
            // exceptions the handler throws synchronously, which arrive wrapped. They are logged
            // and answered with CFA_E0002. Exceptions thrown later inside async callbacks do not
            // pass through this catch.
            final Exception nE = new Exception("<解析js方法出错> " + e.getMessage());
            nE.setStackTrace(e.getStackTrace());
            LogUtil.info(TAG, "[doMethodCall]解析js方法出错, methodCall =" + methodCall, nE);

            if (srl != null) {
                srl.onCallback(methodCall,
                        JsSdkResponse.newBuilder()
                                .setCode("CFA_E0002")
                                .setResult(String.format("%s 调用失败", methodCall.getMethod()))
                                .build());
            }
        }
    }

    /**
     * This forwards a reply only when a callback was supplied.
     */
    private static void notifyCallback(OnResponseCallback srl,
                                       MethodCall methodCall,
                                       JsSdkResponse<?> response) {
        if (srl != null) {
            srl.onCallback(methodCall, response);
        }
    }

    public static WebViewMethodService get() {
        return INSTANCE.get();
    }

    /**
     * 通过传入类型获取{@link WebViewMethodMap}中对应名称的方法
     *
     * @param methodCall 传入的参数类型，决定了获取哪个方法
     * @return Method | null:未找到该方法
     */
    private Method getMethod(MethodCall methodCall) {
        // The first method whose name matches is used, and getDeclaredMethods has no fixed order.
        // Handler names therefore have to be unique, with no overloads.
        Method[] methods = WebViewMethodMap.class.getDeclaredMethods();

        for (Method method : methods) {
            if (methodCall.getMethod().equals(method.getName())) {
                // Making the method accessible lets private methods in WebViewMethodMap be invoked
                // as well.
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * 提供JsBridge查询Cfa当前所支持的方法列表
     *
     * @return String 方法列表格式化Json数组(String)
     */
    public static String getSupportMethodListString() {
        // Two declared methods a and b give "['a','b']", and a class with no methods gives "[]".
        // The order follows getDeclaredMethods, which is not fixed.
        Method[] methods = WebViewMethodMap.class.getDeclaredMethods();
        // ['a','b']
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < methods.length; i++) {
            sb.append(String.format("'%s'", methods[i].getName()));
            if (i != methods.length - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private boolean isNeedAuth(Method method) {
        NeedAuth needAuth = method.getAnnotation(NeedAuth.class);
        // A missing annotation gives false, a bare @NeedAuth gives true, and @NeedAuth(false)
        // gives false.
        boolean auth = (needAuth != null && needAuth.value());
        LogUtil.info(TAG, "auth: " + auth);
        return auth;
    }


    /**
     * 解析H5传入的方法调用，必要时先鉴权，再交给{@link #doMethodCall(MethodCall, Method, FragmentActivity, OnResponseCallback)}执行
     *
     * @param methodCallJson json
     */
    public void methodCall(String methodCallJson, FragmentActivity activity,
                           final OnResponseCallback callback) {
        // Malformed JSON makes Gson throw here, out of this method, before any callback is
        // invoked.
        final MethodCall methodCall = new Gson().fromJson(methodCallJson, new TypeToken<MethodCall>() {
        }.getType());
        // A call with an empty method or id is only logged, and the callback is never invoked.
        if (methodCall != null && !TextUtils.isEmpty(methodCall.getMethod())
                && !TextUtils.isEmpty(methodCall.getId())) {
            // An unknown name is answered with CFA_E0001.
            Method method = getMethod(methodCall);
            if (method == null) {
                if (callback != null) {
                    callback.onCallback(methodCall,
                            JsSdkResponse.newBuilder()
                                    .setCode("CFA_E0001")
                                    .setResult(String.format("方法 %s 不存在", methodCall.getMethod()))
                                    .build());
                }
                return;
            }
            // 鉴权
            JsSdkBaseReq data = new Gson().fromJson(JsonUtil.toJson(methodCall.getData()), JsSdkBaseReq.class);
            if (this.isNeedAuth(method)) {
                // An auth-required call with no data has no ticket to check, so it is answered
                // with CFA_E0006.
                if (data == null) {
                    LogUtil.info(TAG, "鉴权失败:" + methodCall.getMethod());
                    if (callback != null) {
                        callback.onCallback(
                                methodCall,
                                JsSdkResponse.newBuilder()
                                        .setCode("CFA_E0006")
                                        .setResult("鉴权失败")
                                        .build()
                        );
                    }
                    return;
                }
                // 校验webankToken是否存在
                if (!WebankTokenVerifyUtils.isWebankTokenValid(methodCall, callback)) {
                    return;
                }
                /*
                 * 方法auth为true，需要从server校验当前方法权限
                 */
                ApiClient.getInstance().request(new SdkMethodCheckApi(
                        SdkMethodCheckReq.newBuilder()
                                .setAppId(CfaSDKConfig.get().getAppId())
                                .setH5AppId(data.getH5AppId())
                                .setTicket(data.getJsTicket())
                                .setMethodId(methodCall.getMethod())
                                .build(),
                        activity,
                        new ResponseCallback<SdkMethodCheckRspData>() {
                            @Override
                            public void onSuccess(SdkMethodCheckRspData data) {
                                if (data.isSuccess()) {
                                    doMethodCall(methodCall, method, activity, callback);
                                } else {
                                    LogUtil.info(TAG, "鉴权失败:" + methodCall.getMethod());
                                    // A denial from the server replies CFA_E0006, and a request
                                    // error in onError below replies CFA_E0005.
                                    callback.onCallback(
                                            methodCall,
                                            JsSdkResponse.newBuilder()
                                                    .setCode("CFA_E0006")
                                                    .setResult("鉴权失败")
                                                    .build()
                                    );
                                }
                            }

                            @Override
                            public void onError(ApiException exception) {
                                super.onError(exception);
                                callback.onCallback(
                                        methodCall,
                                        JsSdkResponse.newBuilder()
                                                .setCode("CFA_E0005")
                                                .setResult(exception.toString())
                                                .build()
                                );
                            }
                        }));
                // Returning here keeps the handler from also running right away. For auth-required
                // methods it runs only after the server approves.
                return;
            }
            /*
             * 方法auth为false，直接执行
             */
            doMethodCall(methodCall, method, activity, callback);
        } else {
            LogUtil.info(TAG, "[methodCall] 缺少 method 和 callerId");
        }
    }

    /**
     * 方法调用结果回调
     */
    public interface OnResponseCallback {

        /**
         * 方法响应
         */
        void onCallback(MethodCall methodCall, JsSdkResponse<?> data);
    }

}
