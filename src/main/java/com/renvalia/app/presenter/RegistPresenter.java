/*
 * Drives the registration and verification screens against the server by chaining asynchronous
 * HTTP requests through HttpController. fetchVerfiyCode must succeed first: it fetches the image
 * captcha and captures the x-auth-token header into the shared token field, which every later
 * request sends. The account-name, mobile and SMS checks and the final registration then report
 * back to the view by string tag. Where one request depends on another, the second is started from
 * the first one's success callback, so a failure at any step stops the chain there.
 */
package com.renvalia.app.presenter;

import android.graphics.Bitmap;
import android.util.Base64;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.base.BasePresenter;
import com.renvalia.app.base.IMvpView;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.util.PwdUtils;
import com.renvalia.app.util.Util;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.pingan.bank.libs.fundverify.util.MD5Util;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegistPresenter extends BasePresenter {

    /**
     * Tags handed to the view callbacks so one view can tell which request finished.
     */
    public static final String GET_VERFIY_CODE = "get_verfiy_code";
    public static final String CHECK_VERFIY = "check_verfiy";
    public static final String GET_SMS_CODE = "get_sms_code";
    public static final String CHECK_SMS_CODE = "check_sms_code";
    public static final String CHECK_ACCOUNT = "check_account";
    public static final String REGIST = "regist";

    private IRegistView registView;
    /**
     * Starts empty and is only replaced when fetchVerfiyCode succeeds or setToken is called; if
     * the response lacks the x-auth-token header it becomes null.
     */
    private String token = "";

    public RegistPresenter(IRegistView registView) {
        super(registView);
        this.registView = registView;
    }

    @Override
    public void detachView(IMvpView view) {
        super.detachView(view);
        // Drops this class's own view reference as well as whatever the base detach clears.
        this.registView = null;
    }


    /**
     * Two chained requests: first asks whether the mobile is already registered, then checks the
     * SMS code. Results from the second request are delivered only when getResult returns
     * non-null.
     */
    public void checkSmsCode(final String mobile, final String smsCode) {
        // Built before the first request and declared final so the nested callback can reuse it;
        // TreeMap keeps the keys in sorted order.
        final TreeMap paramsMap = new TreeMap();
        paramsMap.put("mobile", mobile);
        paramsMap.put("smsCode", smsCode);

        final TreeMap map = new TreeMap();
        map.put("mobile", mobile);
        HttpController.INSTANCE.getWithToken(UrlConstants.REGISTER_CHECKPHONE, token, map, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mvpView.onException(e);
                    return;
                }
                // Read from the raw JSON instead of through getResult; optBoolean yields false
                // when "data" is missing or not a boolean, so that case follows the unregistered
                // branch.
                final boolean isPhoneRegister = object.optBoolean("data");
                HttpController.INSTANCE.getWithToken(UrlConstants.REGISTER_CHECK, token, paramsMap, new HttpCallback() {
                    @Override
                    public void onSuccess(MSBaseResponse response, String json) {
                        JSONObject result = getResult(json, CHECK_SMS_CODE);
                        if (result != null) {
                            // A registered number gets the full result object through registView,
                            // while an unregistered one gets only the tag through mvpView.
                            if (isPhoneRegister) {
                                registView.onSuccess(CHECK_SMS_CODE, result);
                            } else {
                                mvpView.onSuccess(CHECK_SMS_CODE);
                            }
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

    /**
     * Checks that the account name is free and, only if it is, posts the registration; an existing
     * name is reported with the CHECK_ACCOUNT tag and nothing is posted.
     */
    public void regist(String mobile, String accountName, String pwd, String smsCode, String captchaCode, String goodsCategoryStr, String tenantStr, String provinceStr) {
        // Two forms of the password: the MD5 string goes into the JSON body, while the PwdUtils
        // form is passed separately to doPostPwd.
        final String handledPwd = PwdUtils.handlePwd(pwd);
        final String md5String = MD5Util.getMD5String(pwd);
        TreeMap paramsMap = new TreeMap();
        paramsMap.put("mobile", mobile);
        paramsMap.put("accountName", accountName);
        paramsMap.put("password", md5String);
        paramsMap.put("smsCode", smsCode);
        paramsMap.put("captchaCode", captchaCode);
        paramsMap.put("goodsCategoryStr", goodsCategoryStr);
        paramsMap.put("tenantStr", tenantStr);
        paramsMap.put("provinceStr", provinceStr);
        paramsMap.put("os", "Android");
        paramsMap.put("osVersion", Util.getVerName());
        // registerApp is present in the body only for the driver app; other builds omit the key
        // entirely.
        if (Constants.isDriverApp()) {
            paramsMap.put("registerApp", Constants.getRegisterType());
        }
        // The body is serialised up front from the sorted map, so later changes to paramsMap would
        // not reach the request.
        final JSONObject jsonObject = new JSONObject(paramsMap);
        final TreeMap map = new TreeMap();
        map.put("accountName", accountName);
        HttpController.INSTANCE.getWithToken(UrlConstants.CHECK_ACCOUNTNAME, token, map, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                JSONObject result = getResult(json, CHECK_ACCOUNT);
                if (result != null) {
                    // optBoolean is false when "data" is missing, so a malformed reply is treated
                    // as the name being free and registration proceeds.
                    boolean hasExists = result.optBoolean("data");
                    if (hasExists) {
                        mvpView.onSuccess(CHECK_ACCOUNT);
                    } else {
                        HttpController.INSTANCE.doPostPwd(UrlConstants.REGISTER_CONFIRM, jsonObject.toString(), token, handledPwd, new HttpWholeCallback() {
                            @Override
                            public void onSuccess(Response<ResponseBody> response) {
                                String json = null;
                                try {
                                    // The whole-response callback hands back the raw body, so it
                                    // is read here and an IOException is reported like a network
                                    // failure.
                                    json = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mvpView.onException(e);
                                    return;
                                }
                                JSONObject result = getResult(json, REGIST);
                                if (result != null) {
                                    mvpView.onSuccess(REGIST);
                                }
                            }

                            @Override
                            public void onException(Throwable e) {
                                mvpView.onException(e);
                            }
                        });
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /**
     * isRegist picks the registration captcha URL when true and the password-recovery one when
     * false. It sends no parameters and no token, because this call is what obtains the token.
     */
    public void fetchVerfiyCode(boolean isRegist) {
        TreeMap paramsMap = new TreeMap();
        String url = UrlConstants.GET_REGISTER_VERFIY_CODE;
        if (!isRegist) {
            url = UrlConstants.GET_FIND_PWD_VERFIY_CODE;
        }
        // Uses getWholeResponse rather than getWithToken because the response headers are needed
        // to capture the token.
        HttpController.INSTANCE.getWholeResponse(url, paramsMap, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                String json = null;
                try {
                    json = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    mvpView.onException(e);
                    return;
                }
                JSONObject result = getResult(json, GET_VERFIY_CODE);
                if (result != null) {
                    // Stored only after getResult accepts the body, so a rejected reply leaves the
                    // previous token in place.
                    token = response.headers().get("x-auth-token");
                    // The "data" field holds the captcha image as Base64 text, decoded with
                    // Base64.DEFAULT into a Bitmap for the view.
                    String code = result.optString("data");
                    if (code != null) {
                        final Bitmap bitmap = Util.base64ToBitmap(code, Base64.DEFAULT);
                        registView.onVerifyCode(bitmap, GET_VERFIY_CODE);
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                // Unlike the other requests, a failure here is shown as a toast instead of going
                // to mvpView.onException.
                toast(BaseApplication.application.getString(R.string.fail_get_verify_code));
            }
        });
    }

    /**
     * Reports CHECK_ACCOUNT only when the name already exists; a free name produces no callback at
     * all.
     */
    public void checkAccountName(String accountName) {
        final TreeMap map = new TreeMap();
        map.put("accountName", accountName);
        HttpController.INSTANCE.getWithToken(UrlConstants.CHECK_ACCOUNTNAME, token, map, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                JSONObject result = getResult(json, CHECK_ACCOUNT);
                if (result != null) {
                    boolean hasExists = result.optBoolean("data");
                    if (hasExists) {
                        mvpView.onSuccess(CHECK_ACCOUNT);
                    }
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /**
     * Sends the mobile with the captured token and forwards the whole result object to the view
     * under CHECK_VERFIY.
     */
    public void checkVerfiy(String mobile) {
        TreeMap map = new TreeMap();
        map.put("mobile", mobile);
        HttpController.INSTANCE.getWithToken(UrlConstants.CHECK_MOBILE, token, map, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                JSONObject result = getResult(json, CHECK_VERFIY);
                if (result != null) {
                    registView.onSuccess(CHECK_VERFIY, result);
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /**
     * isRegist chooses the registration or password-recovery SMS URL; the captcha code and token
     * from fetchVerfiyCode go with the request.
     */
    public void fetchSMSCode(String mobile, String captchaCode, boolean isRegist) {
        TreeMap map = new TreeMap();
        map.put("mobile", mobile);
        map.put("captchaCode", captchaCode);
        // appName and loginType are both filled from Constants.getLoginType.
        map.put("appName",Constants.getLoginType());
        map.put("loginType",Constants.getLoginType());
        String url = UrlConstants.GET_REGISTER_SMS_CODE;
        if (!isRegist) {
            url = UrlConstants.GET_FIND_PWD_SMS_CODE;
        }
        HttpController.INSTANCE.getWithToken(url, token, map, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String json) {
                JSONObject result = getResult(json, GET_SMS_CODE);
                if (result != null) {
                    mvpView.onSuccess(GET_SMS_CODE);
                }
            }

            @Override
            public void onException(Throwable e) {
                mvpView.onException(e);
            }
        });
    }

    /**
     * The token is exposed so callers can read or restore the value that every token-carrying
     * request in this class sends.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
