/*
 * Runs the login screen's network calls: an image captcha, password login, SMS code login, WeChat
 * login with a choice between accounts, and a phone lookup by user name. Each method builds a
 * TreeMap or bean, turns it into JSON and posts it through the HttpController singleton. Its
 * callback parses the reply and reports to the view through onSuccess, onError, onException or
 * wechatLogin, tagged with one of the string constants. Two fields carry state between calls:
 * token, read from the x-auth-token header and sent on later requests, and wechatLoginCode, which
 * loginToWechat must set before chooseWxUserLogin sends it. Successful logins end in
 * saveLocalUser, which stores the current user and, in the driver app, fetches the driver role
 * before reporting success.
 */
package com.renvalia.app.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.BasePresenter;
import com.renvalia.app.base.IUserLoginView;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.bean.UserByWechat;
import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.bean.VerifyCodeBean;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.util.DeviceUtils;
import com.renvalia.app.util.PwdUtils;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.util.Util;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pingan.bank.libs.fundverify.util.MD5Util;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 用户登录相关
 */

public class LoginPresenter extends BasePresenter<IUserLoginView> {
    /**
     * Typed copy of the view, kept beside mvpView. The captcha callbacks call onCheckCode and
     * onVerifyCode through it.
     */
    private IUserLoginView userLoginView;
    /**
     * Tags passed to the view callbacks to say which operation finished. LOGIN_PWD, LOGIN_SMS and
     * LOGIN_WECHAT are also stored on the user as its login type.
     */
    public static final String FETCH_VERFIY_CODE = "fetch_verfiy_code";
    public static final String LOGIN_PWD = "login_pwd";
    public static final String LOGIN_SMS = "login_sms";
    public static final String GET_SMS_CODE = "get_sms_code";
    public static final String LOGIN_WECHAT = "login_wechat";
    //卖家无货权限
    public static final String NO_SELLER_ROLE = "no_seller_role";
    //承运商无货权限
    public static final String NO_CARRIER_ROLE = "no_carrier_role";
    //需要修改密码
    public static final String NEED_UPDATE_PWD = "need_update_pwd";
    /**
     * Set from the WeChat login reply and sent as "code" by chooseWxUserLogin. It stays empty
     * until loginToWechat gets a successful reply.
     */
    private String wechatLoginCode = "";
    /**
     * Auth token taken from the x-auth-token response header. While it is empty, login and
     * loginToWechat send null in its place.
     */
    private String token = "";
    /**
     * Holds the user when the server demands a password change. In that case login reports
     * NEED_UPDATE_PWD and does not save the user.
     */
    public UserEntity userInfoByUpdate;

    public LoginPresenter(IUserLoginView view) {
        super(view);
        this.userLoginView = view;
    }

    @Override
    public void detachView(IUserLoginView view) {
        super.detachView(view);
        // Clears the typed reference along with the base class's detach.
        userLoginView = null;
    }


    /**
     * 短信登陆 先获取验证码
     */
    public void fetchVerifySMSLogin() {
        // Empty map, so the request carries no parameters.
        TreeMap url_regist_verfiy_code = new TreeMap<>();
        HttpController.INSTANCE.getWholeResponse(UrlConstants.LOGIN_CHECK_BY_SMS, url_regist_verfiy_code, new HttpWholeCallback() {

            @Override
            public void onSuccess(Response<ResponseBody> response) {
                // Stops work when the reply arrives after the view has detached.
                if (mvpView == null) return;
                ResponseBody body = response.body();
                try {
                    String json = body.string();
                    // The "data" field is parsed into a VerifyCodeBean. Any exception on the way,
                    // including a body read failure or a null result, goes to onException.
                    JSONObject jsonObject = getResult(json, FETCH_VERFIY_CODE);
                    VerifyCodeBean verifyCode = new Gson().fromJson(jsonObject.optString("data"), VerifyCodeBean.class);
                    if (verifyCode != null) {
                        userLoginView.onCheckCode(verifyCode);
                    }
                } catch (Exception e) {
                    mvpView.onException(e);
                }
            }

            @Override
            public void onException(Throwable e) {
                // Network failure shows a toast instead of a view callback.
                toast(BaseApplication.application.getString(R.string.fail_get_verify_code));
            }
        });
    }

    /**
     * 登陆获取验证码
     */
    public void fetchVerfiyCode() {
        TreeMap url_regist_verfiy_code = new TreeMap<>();
        HttpController.INSTANCE.getWholeResponse(UrlConstants.GET_LOGIN_VERFIY_CODE, url_regist_verfiy_code, new HttpWholeCallback() {

            @Override
            public void onSuccess(Response<ResponseBody> response) {
                ResponseBody body = response.body();
                String json = null;
                try {
                    json = body.string();
                } catch (Exception e) {
                    mvpView.onException(e);
                }
                // The tag tells getResult which operation the reply belongs to. The reply is
                // handled only when the result is non-null.
                JSONObject jsonObject = getResult(json, FETCH_VERFIY_CODE);
                if (jsonObject != null) {
                    // Keeps the header token so that the later login post, which carries the
                    // captcha answer, sends it back.
                    token = response.headers().get("x-auth-token");
                    String imageStr = jsonObject.optString("data");
                    if (imageStr != null) {
                        // "data" holds a Base64 image. It is decoded with Base64.DEFAULT into a
                        // Bitmap and handed to the view.
                        Bitmap bitmap = Util.base64ToBitmap(imageStr, Base64.DEFAULT);
                        userLoginView.onVerifyCode(bitmap, FETCH_VERFIY_CODE);
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                toast(BaseApplication.application.getString(R.string.fail_get_verify_code));
            }
        });
    }

    /**
     * Called only from saveLocalUser in the driver app, after the user has become current. The
     * session id serves as the request token. The integer "data" is saved as a string role, and
     * the original login type is then reported as success.
     */
    private void fetchDriverRole(String sessionId, String loginType) {
        TreeMap treeMap = new TreeMap<>();
        HttpController.INSTANCE.getWithToken(UrlConstants.GET_DRIVER_ROLE, sessionId, treeMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String result) {
                JSONObject jsonObject = getResult(result, "");
                if (jsonObject != null) {
                    // optInt gives 0 when "data" is missing or not a number, so "0" is saved.
                    SharedPreferencesUtils.saveUserRole("" + jsonObject.optInt("data"));
                    mvpView.onSuccess(loginType);
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
                // Clears the user that saveLocalUser already set, so a login whose role lookup
                // failed does not stay current.
                UserManager.getInstance().removeUser();
            }
        });
    }

    /**
     * 微信登陆
     *
     * @param code 登陆code
     */
    public void loginToWechat(String code) {
        TreeMap tree = new TreeMap<>();
        // App type, third-party type and code, and login type are sent with an empty accountId.
        tree.put("appType", Constants.getWechatType());
        tree.put("thirdType", "wechat");
        tree.put("thirdCode", code);
        tree.put("loginType", Constants.getLoginType());
        tree.put("accountId", "");
        JSONObject jsonObject = new JSONObject(tree);
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.WECHAT_LOGIN
                , jsonObject.toString(), TextUtils.isEmpty(token) ? null : token, new HttpWholeCallback() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        JSONObject object = null;
                        try {
                            // An unreadable or non-JSON body shows the network error toast and
                            // stops.
                            object = new JSONObject(response.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.toast_net_error);
                            return;
                        }
                        String message = object.optString("description");
                        // When "success" is false, the "description" text is shown as a toast.
                        if (object.optBoolean("success")) {
                            String data = object.optString("data");
                            UserByWechat userByWechat = new Gson().fromJson(data, new TypeToken<UserByWechat>() {
                            }.getType());
                            if (userByWechat == null) {
                                toast(R.string.toast_net_error);
                                return;
                            }
                            //单用户
                            if (userByWechat.getType().equals("1") && userByWechat.getLoginInfo() != null) {
                                UserEntity loginInfo = userByWechat.getLoginInfo();
                                loginInfo.setRefreshToken(userByWechat.getRefreshToken());
                                saveLocalUser(loginInfo, LOGIN_WECHAT);
                            } else if (userByWechat.getType().equals("2") && userByWechat.getAccounts().size() > 1) {
                                String refreshToken = userByWechat.getRefreshToken();
                                for (int i = 0; i < userByWechat.getAccounts().size(); i++) {
                                    userByWechat.getAccounts().get(i).setRefreshToken(refreshToken);
                                    userByWechat.getAccounts().get(i).setLoginType(LOGIN_WECHAT);
                                }
                                //多用户
                                mvpView.wechatLogin(userByWechat.getAccounts());
                            }
                            // The code is stored on every successful reply, whichever branch ran,
                            // so chooseWxUserLogin can send it.
                            wechatLoginCode = userByWechat.getCode();
                        } else {
                            toast(message);
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        toast(R.string.toast_net_error);
                    }
                });
    }

    /**
     * Stamps the login type and makes the user current before any role lookup. The view hears
     * onSuccess(loginType) directly, or only after fetchDriverRole succeeds in the driver app.
     */
    public void saveLocalUser(UserEntity userEntity, String loginType) {
        userEntity.setLoginType(loginType);
        UserManager.getInstance().setCurrentUser(userEntity);
        if (Constants.isDriverApp()) {
            fetchDriverRole(userEntity.getSessionId(), loginType);
        } else {
            mvpView.onSuccess(loginType);
        }
    }

    /**
     * 微信登陆选择用户
     */
    public void chooseUserLogin(UserEntity userEntity) {
        // Posts the chosen account id, its mobile and the device id with the stored token. The
        // returned user is saved as an SMS login.
        TreeMap tree = new TreeMap<>();
        tree.put("accountId", userEntity.getAccountId());
        tree.put("mobile", userEntity.getMobile());
        tree.put("imei", DeviceUtils.getDeviceId());
        JSONObject jsonObject = new JSONObject(tree);
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.LOGIN_BY_WECHAT, jsonObject.toString(), token, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    // If getResult yields null, optString throws, and the catch reports it to the
                    // view.
                    JSONObject jsonObject = getResult(json, LOGIN_SMS);
                    UserEntity user = new Gson().fromJson(jsonObject.optString("data"), UserEntity.class);
                    if (user != null) {
                        saveLocalUser(user, LOGIN_SMS);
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

    /**
     * 微信选择用户登陆
     *
     * @param userEntity 用户
     */
    public void chooseWxUserLogin(UserEntity userEntity) {
        // Completes a WeChat login for an account picked from the list that loginToWechat
        // returned, using the code that call stored. loginType is added only in the driver app,
        // and no token is sent.
        TreeMap tree = new TreeMap<>();
        tree.put("accountId", userEntity.getAccountId());
        tree.put("code", wechatLoginCode);
        if (Constants.isDriverApp()) {
            tree.put("loginType", Constants.getLoginType());
        }
        JSONObject jsonObject = new JSONObject(tree);
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.LOGIN_BY_WECHAT, jsonObject.toString(), null, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                try {
                    String json = response.body().string();
                    JSONObject jsonObject = getResult(json, "");
                    // The parsed user is saved under LOGIN_WECHAT. A null result throws here and
                    // is reported by the catch.
                    UserEntity userEntity = new Gson().fromJson(jsonObject.optString("data"), UserEntity.class);
                    if (userEntity != null) {
                        saveLocalUser(userEntity, LOGIN_WECHAT);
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

    /**
     * 登陆
     *
     * @param userName   用户名
     * @param primaryPwd 密码
     */
    public void login(String userName, String primaryPwd, String captcha) {
        // The handlePwd result goes to doPostPwd on its own. The JSON body carries the MD5 of the
        // raw password.
        final String pwd = PwdUtils.handlePwd(primaryPwd);
        String newPwd = MD5Util.getMD5String(primaryPwd);
        TreeMap tree = new TreeMap<>();
        tree.put("loginName", userName);
        tree.put("password", newPwd);
        // captcha is added only when non-empty, so a first attempt with no image captcha omits the
        // key.
        if (!TextUtils.isEmpty(captcha))
            tree.put("captcha", captcha);
        String imei = DeviceUtils.getDeviceId();
        LogUtil.e("imei", imei);
        tree.put("imei", imei);
        tree.put("deviceBrand", DeviceUtils.getDeviceBrand());
        tree.put("mobileModel", DeviceUtils.getSystemModel());
        tree.put("platformType", "android");
        // The driver app always sends "driverApp". Other apps send their configured login type.
        tree.put("loginType", Constants.isDriverApp() ? "driverApp" : Constants.getLoginType());
        tree.put("driverToken", BaseApplication.application.getToken());
        JSONObject jsonObject = new JSONObject(tree);
        HttpController.INSTANCE.doPostPwd(UrlConstants.LOGIN, jsonObject.toString(), TextUtils.isEmpty(token) ? null : token, pwd, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                ResponseBody body = response.body();
                String json = null;
                try {
                    json = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    mvpView.onException(e);
                    return;
                }
                JSONObject jsonObject = getResult(json, LOGIN_PWD);
                if (jsonObject != null) {
                    String userStr = jsonObject.optString("data");
                    // Header token from this reply. It replaces the stored token only when
                    // non-empty.
                    String t = response.headers().get("x-auth-token");
                    if (!TextUtils.isEmpty(userStr)) {
                        UserEntity user = new Gson().fromJson(userStr, new TypeToken<UserEntity>() {
                        }.getType());
                        if (!TextUtils.isEmpty(t))
                            token = t;
                        // The role gate runs before anything is saved. A seller app needs a seller
                        // user and a carrier app needs a carrier user. A failure is reported
                        // through onSuccess with a NO_ role tag.
                        if (Constants.isSellerApp() && !user.isSeller()) {
                            mvpView.onSuccess(NO_SELLER_ROLE);
                        } else if (Constants.isCarrierApp() && !user.isCarrier()) {
                            mvpView.onSuccess(NO_CARRIER_ROLE);
                        } else {
                            // Boolean.TRUE.equals treats a null flag as false, so a missing field
                            // goes on to a normal login.
                            if (Boolean.TRUE.equals(user.getNeedUpdatePassword())) {
                                userInfoByUpdate = user;
                                mvpView.onSuccess(NEED_UPDATE_PWD);
                            } else {
                                // The raw password entered is stored on the user before it becomes
                                // current.
                                user.setPassword(primaryPwd);
                                saveLocalUser(user, LOGIN_PWD);
                            }
                        }
                    }
                } else if (TextUtils.isEmpty(token)) {
                    token = response.headers().get("x-auth-token");
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    //短信登陆
    public void loginBySms(VerifyCodeBean verifyCode) {
        // The device id is set on the bean before it is serialized as the body.
        verifyCode.setImei(DeviceUtils.getDeviceId());
        HttpController.INSTANCE.doLoginWithTokenPost(UrlConstants.LOGIN_SMS_CODE, new Gson().toJson(verifyCode), null, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                ResponseBody body = response.body();
                try {
                    // Overwrites token with the header value, which is null when the header is
                    // absent.
                    token = response.headers().get("x-auth-token");
                    String json = body.string();
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.optBoolean("success");
                    String message = jsonObject.optString("description");
                    String data = jsonObject.optString("data");
                    // On success, "data" is a single user and is saved as an SMS login.
                    if (success) {
                        UserEntity user = new Gson().fromJson(data, UserEntity.class);
                        if (user != null) {
                            saveLocalUser(user, LOGIN_SMS);
                        }
                    } else {
                        // On failure, "[]" or "null" data means no accounts, and the description
                        // goes to onError. Otherwise "data" is read as a list of accounts.
                        if (data.equals("[]") || data.equals("null")) {
                            mvpView.onError(message, LOGIN_SMS, null);
                            return;
                        }
                        List<UserEntity> users = new Gson().fromJson(data, new TypeToken<List<UserEntity>>() {
                        }.getType());
                        // Each account is stamped LOGIN_SMS and the list is sent to the view's
                        // account chooser.
                        if (users != null && users.size() > 0) {
                            for (int i = 0; i < users.size(); i++) {
                                users.get(i).setLoginType(LOGIN_SMS);
                            }
                            mvpView.wechatLogin(users);
                        }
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

    /**
     * Filled by queryUserPhone with the "data" of a successful reply. It stays null until then.
     */
    public String phoneByUser;

    /**
     * 根据用户名和密码查找手机号码
     *
     * @param userName
     * @param password
     */
    public void queryUserPhone(String userName, String password) {
        TreeMap treeMap = new TreeMap();
        treeMap.put("loginName", userName);
        // The password is sent as an MD5 hash, as in login.
        String newPwd = MD5Util.getMD5String(password);
        treeMap.put("password", newPwd);
        String json = new Gson().toJson(treeMap);
        HttpController.INSTANCE.doPost(UrlConstants.USER_ACCOUNT_NAME, json, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String message) {
                //直接取值就可以了。。
                JSONObject jsonObject = null;
                try {
                    // A parse failure leaves jsonObject null, so phoneByUser keeps its previous
                    // value. The view gets no callback on success either way.
                    jsonObject = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null && jsonObject.optBoolean("success")) {
                    phoneByUser = jsonObject.optString("data");
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    public void fetchSMSCode(VerifyCodeBean verifyCode) {
        // The reply is handled in the two-argument onSuccess overload of HttpWholeCallback. The
        // Response overload below is left empty.
        HttpController.INSTANCE.doPost(UrlConstants.LOGIN_SMS_GET, new Gson().toJson(verifyCode), new HttpWholeCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // The view is told first, then a "发送成功" toast confirms the send. When
                        // "success" is false, the description goes to onError.
                        mvpView.onSuccess(GET_SMS_CODE);
                        toast("发送成功");
                    } else {
                        String message = jsonObject.optString("description");
                        mvpView.onError(message, GET_SMS_CODE, null);
                    }
                } catch (Exception e) {
                    mvpView.onException(e);
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }

            @Override
            public void onSuccess(Response<ResponseBody> response) {

            }
        });
    }

    /**
     * Returns the current token: an empty string before any header is captured, and possibly null
     * after loginBySms if its reply had no header.
     */
    public String getToken() {
        return token;
    }
}
