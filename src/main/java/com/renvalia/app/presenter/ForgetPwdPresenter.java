/*
 * Runs a password recovery and change flow against the server. checkPhone reports whether a mobile
 * number is registered, and netStep2 checks the SMS code and says whether an account name must
 * also be checked. checkAccountName performs that check, while changePwd, changePwdByMust and
 * changePwdForce submit a new password. Every request carries the token field set through
 * setToken. Results reach the view either as one of the string constants below through
 * mvpView.onSuccess or as a Throwable through onException. Passwords are sent as MD5 digests, and
 * the two doPostPwd calls also send a sign code that PwdUtils.handlePwd derives from the plain
 * password.
 */
package com.renvalia.app.presenter;

import android.text.TextUtils;

import com.renvalia.app.base.BasePresenter;
import com.renvalia.app.base.IMvpView;
import com.renvalia.app.base.IRegistView;
import com.renvalia.app.bean.Constants;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.util.PwdUtils;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.listener.HttpWholeCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.pingan.bank.libs.fundverify.util.MD5Util;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class ForgetPwdPresenter extends BasePresenter {
    //跳转更改密码界面
    public static final String TO_CHANGE_PWD = "to_change_qwd";
    //找回密码
    public static final String CHANGE_PWD = "change_pwd";
    //找回密码失败
    public static final String CHANGE_PWD_ERROR = "change_pwd_error";
    //是否需要验证账号名字
    public static final String NEED_ACCOUNTNAME = "need_account_name";
    //未注册
    public static final String UN_REGISTERED = "unregistered";
    //手机号验证通过，进入下一步
    public static final String NET_STEP = "net_step";
    //需要验证的逻辑第二步
    public static final String NET_STEP2 = "net_step2";
    //验证账户名字失败
    public static final String CHECK_ACCOUNT_NAME_ERROR = "check_account_name_error";
    //验证账户名字
    public static final String CHECK_ACCOUNT_NAME = "check_account_name";
    //强制修改密码
    public static final String UPDATE_PWD_FORCE = "update_pwd_force";
    /**
     * Set only by the IRegistView constructor and left null by the other one; the callbacks below
     * report through mvpView, not through this field.
     */
    private IRegistView registView;
    /**
     * Starts as "" and is sent unchanged on every request until setToken replaces it.
     */
    private String token = "";

    public ForgetPwdPresenter(IMvpView view) {
        super(view);
    }

    public ForgetPwdPresenter(IRegistView view) {
        super(view);
        this.registView = view;
    }

    //验证step2
    public void netStep2(String mobile, String smsCode) {
        // A TreeMap iterates its keys in sorted order, so these parameters come out as loginType,
        // mobile, smsCode.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("mobile", mobile);
        treeMap.put("smsCode", smsCode);
        treeMap.put("loginType", Constants.getLoginType());
        HttpController.INSTANCE.getWithToken(UrlConstants.FIND_PWD_CHECK, token, treeMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String jsonStr) {
                // When getResult returns null, nothing is reported to the view from this callback.
                JSONObject json = getResult(jsonStr, NET_STEP2);
                if (json != null) {
                    JSONObject dataJson = json.optJSONObject("data");
                    // If the response has no data object, the view gets neither success constant.
                    if (dataJson != null) {
                        // optBoolean returns false when the key is absent, so a response without
                        // the flag leads to TO_CHANGE_PWD.
                        boolean needAccountName = dataJson.optBoolean("needAccountName");
                        if (needAccountName) {
                            mvpView.onSuccess(NEED_ACCOUNTNAME);
                        } else {
                            mvpView.onSuccess(TO_CHANGE_PWD);
                        }
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }

    public void changePwdByMust(String password) {
        TreeMap<String, String> treeMap = new TreeMap<>();

        // Only the MD5 digest goes into the body; the plain password is passed to
        // PwdUtils.handlePwd to build the sign code sent alongside it.
        treeMap.put("password", MD5Util.getMD5String(password));
        String signCode = PwdUtils.handlePwd(password);
        // Builds the body from the map, e.g. {"password":"<md5 hex>"}.
        JSONObject jsonObject = new JSONObject(treeMap);
        HttpController.INSTANCE.doPostPwd(UrlConstants.MUST_PWD_CHANGE, jsonObject.toString(), token, signCode, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = getResult(response.body().string(), CHANGE_PWD);
                } catch (IOException e) {
                    e.printStackTrace();
                    // After the IOException is reported, jsonObject stays null, so the success
                    // call below is skipped.
                    mvpView.onException(e);
                }
                if (jsonObject != null) {
                    mvpView.onSuccess(CHANGE_PWD);
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }

    /**
     * 验证账号名字
     */
    public void checkAccountName(String accountName, String smsCode) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("accountName", accountName);
        treeMap.put("smsCode", smsCode);
        // The same login type value is sent under both appName and loginType.
        treeMap.put("appName", Constants.getLoginType());
        treeMap.put("loginType", Constants.getLoginType());
        HttpController.INSTANCE.getWithToken(UrlConstants.FIND_PWD_CHECK_ACCOUNTNAME, token, treeMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String jsonStr) {
                JSONObject json = getResult(jsonStr, CHECK_ACCOUNT_NAME);
                if (json != null) {
                    // Here data is a plain boolean; if it is absent, optBoolean gives false and
                    // the view receives CHECK_ACCOUNT_NAME_ERROR.
                    Boolean check = json.optBoolean("data");
                    if (check) {
                        mvpView.onSuccess(CHECK_ACCOUNT_NAME);
                    } else {
                        mvpView.onSuccess(CHECK_ACCOUNT_NAME_ERROR);
                    }
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }

    /**
     * 找回密码
     *
     * @param smsCode
     */
    public void changePwd(String newPwd, String smsCode, String accountName) {
        // The sign code is computed from the plain new password, while the body carries only its
        // MD5 digest.
        String signCode = PwdUtils.handlePwd(newPwd);
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("newPassword", MD5Util.getMD5String(newPwd));
        treeMap.put("smsCode", smsCode);
        treeMap.put("loginType", Constants.getLoginType());
        LogUtil.i("AccountName", accountName);
        // A null or empty account name leaves the key out of the body entirely.
        if (!TextUtils.isEmpty(accountName)) {
            treeMap.put("accountName", accountName);
        }
        JSONObject jsonObject = new JSONObject(treeMap);
        HttpController.INSTANCE.doPostPwd(UrlConstants.FIND_PWD_CHANGE, jsonObject.toString(), token, signCode, new HttpWholeCallback() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    mvpView.onException(e);
                    // Returning here keeps getResult from running on a null result after a failed
                    // read.
                    return;
                }
                JSONObject json = getResult(result, CHANGE_PWD);
                if (json != null) {
                    mvpView.onSuccess(CHANGE_PWD);
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });

    }

    /**
     * 强制用户修改密码
     *
     * @param newPwd
     */
    public void changePwdForce(String newPwd) {
        // Unlike the other two password changes, this one sends no sign code and uses
        // doPostWithToken, so the callback receives the parsed response string.
        String cipherText = MD5Util.getMD5String(newPwd);
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("password", cipherText);
        JSONObject jsonObject = new JSONObject(treeMap);
        HttpController.INSTANCE.doPostWithToken(UrlConstants.UPDATE_PWD_FORCE, token, jsonObject.toString(), new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse response, String jsonStr) {
                JSONObject json = getResult(jsonStr, UPDATE_PWD_FORCE);
                if (json != null) {
                    mvpView.onSuccess(UPDATE_PWD_FORCE);
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }

    /**
     * 验证用户是否已经注册
     *
     * @param mobile
     */
    public void checkPhone(String mobile) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("mobile", mobile);
        HttpController.INSTANCE.getWithToken(UrlConstants.REGISTER_CHECKPHONE, token, treeMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse result, String jsonStr) {
                // Passes no tag to getResult, unlike the other calls, which pass their own
                // constant.
                JSONObject json = getResult(jsonStr, null);
                if (json != null) {
                    // A true data value means the number is registered and the flow moves to
                    // NET_STEP; false or missing gives UN_REGISTERED.
                    mvpView.onSuccess(json.optBoolean("data") ? NET_STEP : UN_REGISTERED);
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }

    /**
     * Must be called before the requests above, because each one reads this field when it is sent.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
