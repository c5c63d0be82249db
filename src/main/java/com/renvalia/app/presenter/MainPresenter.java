/*
 * Drives the main screen's network calls and its JS bridge. Each request builds a sorted parameter
 * map and sends it through HttpController, usually with the current login token. It passes the
 * reply to getResult under a tag, stops when that returns null, and otherwise reports to the view
 * under the same tag: check_version, token_update, a login type, user_role or wechatBankCode.
 * registBridgeHandler routes every name in HANDLERS to handle. Requests answered later (location,
 * WeChat bind, payments) park their callback in the static pendingCallback; answer replies through
 * it, and unregistBridgeHandler clears it.
 */
package com.renvalia.app.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.BasePresenter;
import com.renvalia.app.base.IWechatView;
import com.renvalia.app.base.MessageEvent;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserByWechat;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.jsbridge.BridgeHandler;
import com.renvalia.app.jsbridge.BridgeWebView;
import com.renvalia.app.jsbridge.CallBackFunction;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.thirdpart.UnionPay;
import com.renvalia.app.thirdpart.WexinPay;
import com.renvalia.app.util.DeviceUtils;
import com.renvalia.app.util.MapUtils;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.ShareUtil;
import com.renvalia.app.util.Util;
import com.renvalia.app.viewpage.AppGrantAllActivity;
import com.renvalia.app.viewpage.LoginActivity;
import com.renvalia.app.viewpage.OpenPDFActivity;
import com.renvalia.app.viewpage.WebviewActivity;
import com.renvalia.app.viewpage.union.BaseMainV2Activity;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.amap.api.maps2d.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The main screen's presenter: version check, device token, WeChat login and bind, the driver
 * role, the bank web SDK's ticket, and the native jobs offered to the tabs' web pages through the
 * JS bridge (handler names in {@link #HANDLERS}).
 */
public class MainPresenter extends BasePresenter<IWechatView> {
    /**
     * Tags passed to the view's onSuccess; the view tells results apart by them, so they must
     * match what it checks.
     */
    public static final String CHECK_VERSION = "check_version";
    public static final String TOKEN_UPDATE = "token_update";
    public static final String WECHAT_BANK_CODE = "wechatBankCode";
    /** The bridge handlers, by the name the pages call them with. */
    public static final String[] HANDLERS = {"hiddenTab", "showTab", "logout", "openLogin", "getUserInfo",
            "switchRole", "startLocation", "stopLocation", "startOnceLocation", "stopOnceLocation",
            "openMapNav", "openMapLocation", "wechatLogin", "wechatBind", "wechatPay", "unionPay", "souxinPay",
            "openWebPage", "openPdf", "openPermission", "openBank", "driverRole"};

    /**
     * Written by fetchBankTicket before wechatBankCode is reported, so the view can read both
     * fields when that tag arrives.
     */
    public static String wechatBankKey;
    public static String wechatBankUrl;

    /**
     * Code from the last WeChat login reply; chooseWxUserLogin sends it with the picked account.
     * It stays empty until such a reply arrives.
     */
    private String wechatLoginCode = "";
    /** The page callback waiting for a location fix, a WeChat bind or a pay result (kept across presenters). */
    private static CallBackFunction pendingCallback;

    public MainPresenter(IWechatView view) {
        super(view);
    }

    /**
     * Yields null when no user is stored, even if UserManager still has a token; updateDevToken
     * skips on it, and the other requests send it unchanged.
     */
    private static String token() {
        UserEntity user = UserManager.getInstance().getCurrentUser();
        return user == null ? null : UserManager.getInstance().getToken();
    }

    /** Stores a newer version's description under version_key, else clears it. */
    public void checkVersion() {
        HttpController.INSTANCE.get(UrlConstants.APK_VERSION_URL, new TreeMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    // A body that is not JSON is dropped, and the stored version entry is left as
                    // it was.
                    return;
                }
                // Example: server 1.10.0 against installed 1.9.3 differs in the second part, 10
                // against 9, and returns 1, so the body is stored and check_version is reported;
                // an equal or older version clears the entry instead.
                if (compareVersion(json.optString("version"), Util.getVerName()) > 0) {
                    SharedPreferencesUtils.setParam(SharedPreferencesUtils.VERSION_KEY, result);
                    if (mvpView != null) {
                        mvpView.onSuccess(CHECK_VERSION);
                    }
                } else {
                    SharedPreferencesUtils.setParam(SharedPreferencesUtils.VERSION_KEY, "");
                }
            }

            @Override
            public void onException(Throwable e) {
            }
        });
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersion(String a, String b) {
        // A null version counts as no parts, which compares equal to any version made only of
        // zeros.
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        // Missing trailing parts count as 0, so 1.2 equals 1.2.0; 1.2 against 1.2.1 reaches i=2
        // with p=0 and q=1 and returns -1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Parts that are not numbers count as 0 instead of failing; 2.0-beta splits into 2 and 0-beta,
     * and the second part parses as 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sends the push token with the login token; a refused login token ends in token_update. */
    public void updateDevToken() {
        String token = token();
        // With no logged-in user nothing is sent and the view hears nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        TreeMap<String, Object> tree = new TreeMap<>();
        tree.put("deviceToken", BaseApplication.application.getToken());
        tree.put("platformType", platform);
        // The map becomes the JSON body, and TreeMap keeps its keys in sorted order.
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.UPDATE_DEVICE_TOKEN, new JSONObject(tree).toString(),
                token, new HttpWholeCallback() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        try {
                            // A failure to read the body, or one thrown while handling it, goes to
                            // the view's onException rather than the bridge.
                            getResult(response.body().string(), TOKEN_UPDATE);
                        } catch (Exception e) {
                            if (mvpView != null) {
                                mvpView.onException(e);
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                    }
                });
    }

    public void loginToWechat(String code) {
        TreeMap<String, Object> tree = new TreeMap<>();
        // accountId goes empty at this first step; chooseWxUserLogin later sends the chosen
        // account with the code returned here.
        tree.put("appType", Constants.getWechatType());
        tree.put("thirdType", "wechat");
        tree.put("thirdCode", code);
        tree.put("loginType", Constants.getLoginType());
        tree.put("accountId", "");
        // Sent with no login token, because the user is not logged in yet.
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.WECHAT_LOGIN, new JSONObject(tree).toString(), null,
                new HttpWholeCallback() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        try {
                            JSONObject json = getResult(response.body().string(), LoginPresenter.LOGIN_WECHAT);
                            if (json == null) {
                                return;
                            }
                            // The data field holds the user as JSON text; a missing field gives an
                            // empty string, which Gson turns into null, and that ends in the
                            // network-error toast.
                            UserByWechat user = new Gson().fromJson(json.optString("data"), UserByWechat.class);
                            if (user == null) {
                                toast(R.string.toast_net_error);
                                return;
                            }
                            wechatLoginCode = user.getCode();
                            // Type 1 carries one account and logs it in at once. Type 2 lists
                            // several accounts, stamps each with the shared refresh token and the
                            // WeChat login type, and hands the list to the view for a choice. Any
                            // other type, or a missing payload, only keeps the code.
                            if ("1".equals(user.getType()) && user.getLoginInfo() != null) {
                                user.getLoginInfo().setRefreshToken(user.getRefreshToken());
                                saveLocalUser(user.getLoginInfo(), LoginPresenter.LOGIN_WECHAT);
                            } else if ("2".equals(user.getType()) && user.getAccounts() != null) {
                                for (UserEntity account : user.getAccounts()) {
                                    account.setRefreshToken(user.getRefreshToken());
                                    account.setLoginType(LoginPresenter.LOGIN_WECHAT);
                                }
                                mvpView.wechatLogin(user.getAccounts());
                            }
                        } catch (Exception e) {
                            mvpView.onException(e);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        toast(R.string.toast_net_error);
                    }
                });
    }

    /** Binds the WeChat account of this auth code to the logged-in user. */
    public void bindWechat(String code) {
        TreeMap<String, Object> tree = new TreeMap<>();
        tree.put("appType", Constants.getWechatType());
        tree.put("thirdType", "wechat");
        tree.put("thirdCode", code);
        // The logged-in user's token decides which account the WeChat identity is bound to.
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.WECHAT_BIND, new JSONObject(tree).toString(), token(),
                new HttpWholeCallback() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        try {
                            JSONObject json = getResult(response.body().string(), Constants.WECHAT_BIND);
                            if (json != null) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    UserManager.getInstance().setWechatNick(data.optString("thirdNickName"));
                                }
                                // The whole bind reply goes to the page that called wechatBind
                                // through pendingCallback, after the nickname has been stored.
                                answer(json.toString());
                            }
                        } catch (Exception e) {
                            mvpView.onException(e);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        toast(R.string.toast_net_error);
                    }
                });
    }

    /**
     * Logs in the chosen account under the SMS login type, sending the current token and the
     * device id along.
     */
    public void chooseUserLogin(UserEntity userEntity) {
        TreeMap<String, Object> tree = new TreeMap<>();
        tree.put("accountId", userEntity.getAccountId());
        tree.put("mobile", userEntity.getMobile());
        tree.put("imei", DeviceUtils.getDeviceId());
        loginByAccount(tree, token(), LoginPresenter.LOGIN_SMS);
    }

    /**
     * Uses the code kept from loginToWechat; a call made before that reply arrives sends an empty
     * code.
     */
    public void chooseWxUserLogin(UserEntity userEntity) {
        TreeMap<String, Object> tree = new TreeMap<>();
        tree.put("accountId", userEntity.getAccountId());
        tree.put("code", wechatLoginCode);
        loginByAccount(tree, null, LoginPresenter.LOGIN_WECHAT);
    }

    /**
     * Both account choices use this endpoint and differ only in body, token and the type tag that
     * getResult and saveLocalUser report under.
     */
    private void loginByAccount(TreeMap<String, Object> tree, String token, final String loginType) {
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.LOGIN_BY_WECHAT, new JSONObject(tree).toString(), token,
                new HttpWholeCallback() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        try {
                            JSONObject json = getResult(response.body().string(), loginType);
                            // The user is stored only when getResult accepted the reply and data
                            // parsed to an object.
                            UserEntity user = json == null ? null : new Gson().fromJson(json.optString("data"), UserEntity.class);
                            if (user != null) {
                                saveLocalUser(user, loginType);
                            }
                        } catch (Exception e) {
                            mvpView.onException(e);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        mvpView.onException(e);
                    }
                });
    }

    private void saveLocalUser(UserEntity user, String loginType) {
        // The login type is set before the user is stored, and the view is told last, once
        // UserManager already holds the new user.
        user.setLoginType(loginType);
        UserManager.getInstance().setCurrentUser(user);
        mvpView.onSuccess(loginType);
    }

    /** The driver role of the logged-in user; reported as user_role. */
    public void fetchUserRole() {
        HttpController.INSTANCE.getWithToken(UrlConstants.GET_DRIVER_ROLE, token(), new TreeMap<String, String>(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(MSBaseResponse response, String result) {
                        JSONObject json = getResult(result, Constants.USER_ROLE_TYPE);
                        if (json != null) {
                            // data may be a number, a string or absent; concatenation stores its
                            // text form, so a missing or JSON null value is saved as the text
                            // null.
                            SharedPreferencesUtils.saveUserRole("" + json.opt("data"));
                            mvpView.onSuccess(Constants.USER_ROLE_TYPE);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        mvpView.onException(e);
                    }
                });
    }

    /** Fetches the bank web SDK's ticket, then its page url; reported as wechatBankCode. */
    public void fetchBankTicket() {
        // The token is read once, so both chained requests send the same one even if the user
        // changes between them.
        final String token = token();
        HttpController.INSTANCE.getWithToken(UrlConstants.GET_BANK_KEY, token, new TreeMap<String, String>(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String result) {
                JSONObject json = getResult(result, WECHAT_BANK_CODE);
                if (json == null) {
                    return;
                }
                wechatBankKey = json.optString("data");
                // The url is fetched only after a valid ticket, so wechatBankCode is reported with
                // both fields set. If the second step fails, the new key sits beside the previous
                // url.
                HttpController.INSTANCE.getWithToken(UrlConstants.GET_BANK_URL, token, new TreeMap<String, String>(), new HttpCallback() {
                    @Override
                    public void onSuccess(MSBaseResponse response, String result) {
                        JSONObject json = getResult(result, WECHAT_BANK_CODE);
                        if (json != null) {
                            wechatBankUrl = json.optString("data");
                            mvpView.onSuccess(WECHAT_BANK_CODE);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        mvpView.onException(e);
                    }
                });
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /** Gives a location fix or a pay result to the page that asked for it. */
    public void callBackLocation(String data) {
        // Passes a fix or pay result to the page request that last set pendingCallback; nothing
        // happens when none is waiting.
        answer(data);
    }

    /**
     * The callback is not cleared after use, so periodic fixes keep reaching the same page until
     * another request replaces it or the handlers are unregistered.
     */
    private void answer(String data) {
        if (pendingCallback != null) {
            pendingCallback.onCallBack(data);
        }
    }

    public void registBridgeHandler(BridgeWebView web, final BaseMainV2Activity activity) {
        // name is final, so each anonymous handler keeps its own name for dispatch in handle.
        for (final String name : HANDLERS) {
            web.registerHandler(name, new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    try {
                        handle(name, data, function, activity);
                    } catch (JSONException | RuntimeException e) {
                        if (function != null) {
                            function.onCallBack("{\"success\":false,\"description\":\"" + e.getMessage() + "\"}");
                        }
                    }
                }
            });
        }
    }

    public void unregistBridgeHandler(BridgeWebView web) {
        for (String name : HANDLERS) {
            web.unregisterHandler(name);
        }
        // Dropping the parked callback keeps late location or pay results from going to a page
        // whose handlers are gone.
        pendingCallback = null;
    }

    private void handle(String name, String data, CallBackFunction function, BaseMainV2Activity activity) throws JSONException {
        // A body that is empty or does not start with a brace parses as an empty object: optString
        // lookups fall back to their defaults, while getDouble lookups throw. showTab, wechatPay
        // and souxinPay get the raw text instead.
        JSONObject json = TextUtils.isEmpty(data) || !data.trim().startsWith("{") ? new JSONObject() : new JSONObject(data);
        switch (name) {
            case "hiddenTab":
                activity.hiddenTab();
                break;
            case "showTab":
                activity.showTab(data);
                break;
            case "logout":
                activity.userLoginOut();
                break;
            case "openLogin":
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
            case "getUserInfo":
                UserEntity user = UserManager.getInstance().getCurrentUser();
                // With no user the reply is an empty object, because putting a null token removes
                // that key.
                JSONObject info = new JSONObject(user == null ? "{}" : new Gson().toJson(user));
                info.put("token", user == null ? null : UserManager.getInstance().getToken());
                // Returns early with the user data, so the generic success reply is not sent as
                // well.
                function.onCallBack(info.toString());
                return;
            case "switchRole":
                String type = json.optString("type");
                SharedPreferencesUtils.saveSwitchApp(type);
                activity.openUnion(type);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_SWITCH_USER, type));
                break;
            case "startLocation":
                // The cases that park the callback return without the generic reply; the page
                // hears back only when the fix, bind or pay result comes through answer. The
                // interval defaults to 10000 ms when the page sends none.
                pendingCallback = function;
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_START_LOCATION, json.optString("interval", "10000")));
                return;
            case "stopLocation":
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_STOP_LOCATION, null));
                break;
            case "startOnceLocation":
                pendingCallback = function;
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_START_ONCE_LOCATION, null));
                return;
            case "stopOnceLocation":
                EventBus.getDefault().post(new MessageEvent(MessageEvent.TYPE_STOP_ONCE_LOCATION, null));
                break;
            case "openMapNav":
                // getDouble throws JSONException when a coordinate is missing, which
                // registBridgeHandler turns into a failure reply.
                MapUtils.openMapNav(activity, new LatLng(json.getDouble("fromLat"), json.getDouble("fromLng")),
                        new LatLng(json.getDouble("toLat"), json.getDouble("toLng")));
                break;
            case "openMapLocation":
                MapUtils.openMapLoaction(activity, new LatLng(json.getDouble("lat"), json.getDouble("lng")));
                break;
            case "wechatLogin":
                // Unlike wechatBind, the login parks no callback and replies success at once; its
                // result goes to the native login flow, not the page.
                ShareUtil.getInstance().wxLogin(Constants.WECHAT_LOGIN_MAIN);
                break;
            case "wechatBind":
                pendingCallback = function;
                ShareUtil.getInstance().wxLogin(Constants.WECHAT_BIND);
                return;
            case "wechatPay":
                pendingCallback = function;
                WexinPay.openWeiXinPay(data);
                return;
            case "unionPay":
                pendingCallback = function;
                unionPay(activity, json);
                return;
            case "souxinPay":
                pendingCallback = function;
                activity.openSouXinPay(data);
                return;
            case "openWebPage":
                activity.startActivity(new Intent(activity, WebviewActivity.class)
                        .putExtra(Constants.WEBVIEW_URL, json.optString("url")));
                break;
            case "openPdf":
                activity.startActivity(new Intent(activity, OpenPDFActivity.class).putExtra("url", json.optString("url")));
                break;
            case "openPermission":
                activity.startActivity(new Intent(activity, AppGrantAllActivity.class));
                break;
            case "openBank":
                // openBank and driverRole reply success at once; the fetched values go to the
                // view, not the page.
                fetchBankTicket();
                break;
            case "driverRole":
                fetchUserRole();
                break;
            default:
                break;
        }
        // Every case that does not return, unknown names included, ends with this generic success
        // reply.
        if (function != null) {
            function.onCallBack("{\"success\":true}");
        }
    }

    /** {payType: wx | alipay | alipayMini | quickPay | wxMini, payData | path}. */
    private static void unionPay(BaseMainV2Activity activity, JSONObject json) {
        UnionPay pay = UnionPay.getInstance(activity);
        String payData = json.optString("payData");
        // An unknown or missing payType starts nothing, and the page gets no reply because its
        // callback stays parked.
        switch (json.optString("payType")) {
            case "wx":
                pay.payWX(payData);
                break;
            case "alipay":
                pay.payAliPay(payData);
                break;
            case "alipayMini":
                pay.payAliPayMiniPro(payData);
                break;
            case "quickPay":
                pay.payCloudQuickPay(payData);
                break;
            case "wxMini":
                // The mini-program flow takes its target from path and ignores payData.
                pay.payWXMinPro(json.optString("path"));
                break;
            default:
                break;
        }
    }
}
