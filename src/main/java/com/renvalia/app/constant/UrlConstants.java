/*
 * Builds the gateway and web base addresses for the build flavor, and every endpoint URL derived
 * from them. The first three characters of Constants.FLAVOR pick the sit, uat, dev or pro hosts.
 * In dev, the web host also uses a stored IP and a per-app port. The static block runs before the
 * final endpoint fields further down, because Java initializes statics in source order, so those
 * fields read a filled-in HOST_APP. Later calls to updateDomain rewrite only HOST_APP and
 * HOST_WEB; the final endpoints and PROTOCOL_URL keep the values they got at class load.
 */
package com.renvalia.app.constant;

import android.text.TextUtils;

import com.renvalia.app.bean.Constants;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.SharedPreferencesUtils;

/**
 * 存储url的类
 */

public class UrlConstants {

    /**
     * 下载apk版本更新地址
     */
    public static String APK_VERSION_URL;

    /**
     * Default dev web host, used only when no dev IP is stored in preferences; UpdateUrlDialog
     * overwrites it at runtime.
     */
    public static String DEV_WEB_IP = "203.0.113.60";

    /**
     * Gateway base for API calls, set by updateDomain. A flavor prefix other than sit, uat, dev or
     * pro leaves it null, and string concatenation then puts "null" at the start of every endpoint
     * below.
     */
    public static String HOST_APP;

    public static String HOST_WEB;

    //dev地址, app调用
    public static String DEV_BUYER = Constants.isDevEnv() ? "http://203.0.113.60:8089" : "https://uat.mall.example/gateway";

    /**
     * Built once in the static block from HOST_WEB, so it does not follow later updateDomain
     * calls.
     */
    public static String PROTOCOL_URL;

    static {
        // Must run before PROTOCOL_URL is built and before the final endpoint fields are
        // initialized, since they all concatenate the host fields.
        updateDomain();
        updateApkUrl();

        PROTOCOL_URL = HOST_WEB + "/#/buyer/information/protocol";
    }

    /**
     * 拼接APK下载路径
     */
    public static void updateApkUrl() {
        String pack = Constants.FLAVOR.substring(0, 3);
        if (pack.equals("sit") || pack.equals("uat")) {
            APK_VERSION_URL = "https://" + pack + "statics.mall.example/emall/staticResource"
                    + Constants.APP_VERSION_JSON;
        } else {
            APK_VERSION_URL = "https://statics.mall.example/emall/staticResource"
                    + Constants.APP_VERSION_JSON;
        }
    }

    /**
     * Recomputes HOST_APP from the flavor prefix and HOST_WEB from the prefix plus the app type,
     * then logs the inputs and results through KLogUtil.e.
     */
    public static void updateDomain() {
        String pack = Constants.FLAVOR.substring(0, 3);
        // The stored switch type matters only in a union app; any other app has it replaced with
        // "buyer" below.
        String app = SharedPreferencesUtils.getAppSwitchType();

        if (pack.equals("sit") || pack.equals("uat")) {
            HOST_APP = "https://" + pack + ".mall.example/gateway";
        } else if (pack.equals("dev")) {
            HOST_APP = "http://203.0.113.60:8086";
        } else if (pack.equals("pro")) {
            HOST_APP = "https://" + "www" + ".mall.example" + "/gateway";
        }

        if (!Constants.isUnionApp()) {
            app = "buyer";
        }

        if (pack.equals("sit") || pack.equals("uat")) {
            if (app.equals("driver")) {
                HOST_WEB = "https://" + pack + ".mall.example";
            } else {
                HOST_WEB = "https://" + pack + ".mall.example/app" + app;
            }
        } else if (pack.equals("dev")) {
            // A stored IP from UpdateUrlDialog wins over DEV_WEB_IP. Example: a union app switched
            // to "driver" with nothing stored gives DEV_WEB_IP, port 3004 and "/web". A non-union
            // app always has app equal to "buyer", so it never gets "/web", even when getDevPort
            // returns the driver port.
            String devIp = SharedPreferencesUtils.getDevIp();
            HOST_WEB = "http://" + (TextUtils.isEmpty(devIp) ? DEV_WEB_IP : devIp) + ":" + getDevPort() + (app.equals("driver") ? "/web" : "");
        } else if (pack.equals("pro")) {
            HOST_WEB = "https://" + (Constants.isDriverApp() ? "www" : ("app" + app)) + ".mall.example";
        }

        KLogUtil.e("url constant app", app);
        KLogUtil.e("url constant pack", pack);
        KLogUtil.e("url constant port", getDevPort());
        KLogUtil.e("url constant domain", HOST_APP);
        KLogUtil.e("url constant domain", HOST_WEB);
    }

    /**
     * A union app maps its stored switch type to buyer 3000, seller 3001, carrier 3003 or driver
     * 3004, and any other value falls back to 3000. Other apps are checked by flavor in the order
     * driver, buyer, carrier, seller, and a build matching none of them gets "80".
     */
    private static String getDevPort() {
        if (Constants.isUnionApp()) {
            String app = SharedPreferencesUtils.getAppSwitchType();
            switch (app){
                case "buyer":
                    return "3000";
                case "seller":
                    return "3001";
                case "driver":
                    return "3004";
                case "carrier":
                    return "3003";
            }

            return "3000";
        } else if (Constants.isDriverApp()) {
            return "3004";
        } else if (Constants.isBuyerApp()) {
            return "3000";
        } else if (Constants.isCarrierApp()) {
            return "3003";
        } else if (Constants.isSellerApp()) {
            return "3001";
        }

        return "80";
    }


    /**
     * These final URLs are fixed at class initialization, after the static block has run
     * updateDomain, so a later domain change does not update them.
     */
    public static final String GET_REGISTER_VERFIY_CODE = HOST_APP + "/baseApi/anon/account/v2/register/phone/getCaptchaString";
    public static final String GET_FIND_PWD_VERFIY_CODE = HOST_APP + "/baseApi/anon/account/v2/findPassword/getCaptchaString";

    public static final String GET_LOGIN_VERFIY_CODE = HOST_APP + "/baseApi/anon/account/v2/login/getCaptchaString";
    public static final String GET_REGISTER_SMS_CODE = HOST_APP + "/baseApi/anon/account/v2/register/phone/getSMSCode";
    public static final String GET_FIND_PWD_SMS_CODE = HOST_APP + "/baseApi/anon/account/v2/findPassword/getSMSCode";


    /**
     * 注册确认密码
     */
    public static final String REGISTER_CONFIRM = HOST_APP + "/baseApi/anon/account/v2/register/phone";

    public static final String REGISTER_CHECK = HOST_APP + "/baseApi/anon/account/v2/register/phone/checkSMSCode"; // 校验注册短信验证码

    /**
     * 注册第一步的检验手机号
     */
    public static final String REGISTER_CHECKPHONE = HOST_APP + "/baseApi/anon/account/v2/checkMobile";

    /**
     * 忘记密码
     */
    public final static String FIND_PWD_CHECK = HOST_APP + "/baseApi/anon/account/v2/findPassword/checkSMSCode";
    public final static String FIND_PWD_CHECK_CAPTCHA = HOST_APP + "/baseApi/anon/account/v2/findPassword/checkCaptcha";

    /**
     * 忘记密码时校验账号名
     */
    public static final String FIND_PWD_CHECK_ACCOUNTNAME = HOST_APP + "/baseApi/anon/account/v2/findPassword/checkAccountName";

    /**
     * 忘记密码修改
     */
    public static final String FIND_PWD_CHANGE = HOST_APP + "/baseApi/anon/account/v2/findPassword";


    /**
     * 强制修改密码
     */
    public static final String UPDATE_PWD_FORCE = HOST_APP + "/baseApi/account/updatePasswordForce";


    /**
     * 登录
     */

    public static final String CHECK_MOBILE = HOST_APP + "/baseApi/anon/account/v2/checkMobile"; // 是否已注册

    public static final String LOGIN = HOST_APP + "/baseApi/anon/account/v2/login"; // 登录

    public static final String USER_ACCOUNT_NAME = HOST_APP + "/baseApi/anon/account/v2/getAccountMobile"; // 获取账号下所有手机号

    public static final String LOGIN_SMS_GET = HOST_APP + "/baseApi/v2/sms/doSend";


    public static final String LOGIN_SMS_CODE = HOST_APP + "/baseApi/v2/account/login"; // 短信登录

    public static final String LOGIN_CHECK_BY_SMS = HOST_APP + "/baseApi/v2/captcha/createTwo"; // 验证码登录时的图片验证码

    public static final String LOGIN_USER_LIST = HOST_APP + "/baseApi/v2/account/getAccounts";

    /**
     * 切换角色后需要强制修改密码
     */
    public static final String MUST_PWD_CHANGE = HOST_APP + "/baseApi/account/updatePasswordForce";

    /**
     * 重新获取微信快速注册流程的token
     */
    public static final String TOKEN_REFRESH_BY_WECHAT = HOST_APP + "/baseApi/account/anon/getTokenByRefreshToken";


    /**
     * 快速注册后的登录
     */
    public static final String LOGIN_BY_WECHAT = HOST_APP + "/baseApi/v2/account/loginAccount";

    public static final String WECHAT_BIND = HOST_APP + "/baseApi/account/thirdBindForApp";

    /**
     * 微信快速注册
     */
    public static final String WECHAT_LOGIN = HOST_APP + "/baseApi/account/anon/thirdLoginForApp";

    /**
     * 机构列表
     */
    public static final String BRANCH_LIST = HOST_APP + "/baseApi/member/anon/tenantList";

    /**
     * 获取省列表
     */
    public static final String PROVINCE_LIST = HOST_APP + "/baseApi/member/anon/provinceList";

    /**
     * 获取货物分类列表
     */
    public static final String GOODS_LIST = HOST_APP + "/baseApi/member/anon/goodsCategoryList";

    /**
     * 崩溃上报
     */
    public static final String CRASH_REPORT = HOST_APP + "/baseApi/abnormalLog/abnormalUpload";

    //检查账号名是否存在和被占用
    public static final String CHECK_ACCOUNTNAME = HOST_APP + "/baseApi/anon/account/v2/checkName";
    //获取公钥
    public static final String GET_PUBLIC_KEY = HOST_APP + "/baseApi/anon/account/v2/getPublicKey";

    /**
     * 获取货主角色信息
     */
    public static final String GET_BUYER_ROLE = HOST_APP + "/baseApi/account/getCurrentUserBuyerInfo";
    public static final String GET_DRIVER_ROLE = HOST_APP + "/baseApi/account/getCurrentUserDriverInfo";

    //更新设备token到服务器
    public static final String UPDATE_DEVICE_TOKEN = HOST_APP + "/baseApi/account/updateDeviceToken";

    /**
     * Built from HOST_WEB, unlike the surrounding endpoints, which use HOST_APP.
     */
    public static final String USERAGREEMENT = HOST_WEB + "/article/userAgreement";

    public static final String GET_APP_INIT = HOST_APP + "/baseApi/v2/app/init";

    /**
     * 微众相关
     */
    public static final String GET_BANK_KEY = HOST_APP + "/buyerAppApi/webank/getAppTicket";
    public static final String GET_BANK_URL = HOST_APP + "/buyerAppApi/webank/getForwardUrl";

    /**
     * android 刷新token
     */
    public static final String REFRESH_APP_TOKEN = HOST_APP + "/baseApi/anon/account/v2/automaticLogin";


    /**
     * sit and uat flavors get their own prefixed appbuyer host; every other flavor, dev included,
     * gets the unprefixed host.
     */
    public static String getNewPrivate() {
        String pack = Constants.FLAVOR.substring(0, 3);
        if (pack.equals("sit") || pack.equals("uat")) {
            return "https://" + pack + "appbuyer.mall.example/article/bank-private";
        } else {
            return "https://appbuyer.mall.example/article/bank-private";
        }
    }

    /**
     * Returns the same URL for every flavor, without reading FLAVOR.
     */
    public static String getUserPrivate() {
        return "https://appbuyer.mall.example/article/buyer-private";
    }

}
