/*
 * Central static settings and app-role checks. Home tab titles, URLs and tab bar entries, along
 * with the union flag, come straight from BuildConfig. The isXxxApp predicates first consult the
 * union flag (and, for buyer, a stored switch type). They then test a fixed package literal
 * against the mutable package-name fields, so reassigning those fields changes the answers.
 * getLoginType and getRegisterType turn the stored switch type into request identifiers.
 */
package com.renvalia.app.bean;

import android.text.TextUtils;

import com.renvalia.app.BuildConfig;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.SharedPreferencesUtils;

import java.util.regex.Pattern;

public class Constants {
    public static final String URL_APP_DOMIAN = ".renvalia.com";
    public static final Boolean VIVO_APP = false;
    /**
     * Set from VIVO_APP, so both are false here, and changing VIVO_APP changes the debug flag too.
     */
    public static final Boolean APP_DEBUG = VIVO_APP;
    public static final String[] TITLES = BuildConfig.HOME_TITLE_ARR;
    public static final String[] PAGE_URL = BuildConfig.HOME_URL_ARR;
    public static final String[] PAGE_TAB = BuildConfig.HOME_TABBAR_ARR;
    public static final String USER_ROLE_TYPE = "user_role";
    public static final String WEBVIEW_URL = "web_url";
    public static final String LOGIN_TYPE_PWD = "login_pwd";
    public static final String LOGIN_TYPE_SMS = "login_sms";
    public static final String LOGIN_TYPE_WECHAT = "login_wechat";
    /**
     * Each (?!…+$) rejects a password built entirely from one restricted set, and the final class
     * with {8,} needs at least 8 characters: "abcdefgh" fails as letters only, "abcd1234" fails as
     * lowercase plus digits, while "Abcd1234" passes every lookahead and the length rule.
     */
    public static final Pattern PwdRex = Pattern.compile("^(?![a-zA-Z]+$)(?![A-Z0-9]+$)"
            + "(?![A-Z\\\\W_!@#$%^&*`~()-+=]+$)(?![a-z0-9]+$)"
            + "(?![a-z\\\\W_!@#$%&*~()-+=]+$)(?![0-9\\\\W_!@#$%^&*()-+=]+$)"
            + "[a-zA-Z0-9\\\\W_!@#$%^&*`()-+=]"
            + "{8,}$");

    public static String APP_VERSION_JSON = "/android/buyer/buyer_version.txt";
    public static Boolean IS_UNION = BuildConfig.IS_UNION_APP;//是否是union渠道包
    public static String FLAVOR ="pro_union";
    public static String APP_VERSION ="1.4.5";
    public static final String APP_NAME = "buyerApp";

    public static final String APP_PRIVATE = "/article/buyer-private";

    public static String staticUrl = "statics.renvalia.com/emall/staticResource";

    /**
     * The role predicates below test "com.renvalia.appbuyer".startsWith against these public,
     * non-final fields. With the values shown, only buyAppPackName matches, so the driver, seller
     * and carrier checks return false from that branch.
     */
    public static String buyAppPackName = "com.renvalia.appbuyer";
    public static String driverAppPackName = "com.renvalia.appdriver";
    public static String sellerAppPackName = "com.renvalia.appseller";
    public static String carrierAppPackName = "com.renvalia.appcarrier";
    public static String TAG = "Constants";

    /**
     * A stored switch type of "buyer" returns true before the union check, so it wins even in a
     * union build. Otherwise a union build is never buyer, and a non-union build depends on
     * buyAppPackName.
     */
    public static boolean isBuyerApp(){
        if (SharedPreferencesUtils.getAppSwitchType().equals("buyer")){
            return true;
        }
        if (isUnionApp()){
            return false;
        }else if ("com.renvalia.appbuyer".startsWith(buyAppPackName)){
            return true;
        }
        return false;
    }
    public static boolean isDriverApp(){
        if (isUnionApp()){
            return false;
        }else if ("com.renvalia.appbuyer".startsWith(driverAppPackName)){
            return true;
        }
        KLogUtil.e(TAG,"buyer");
        KLogUtil.e(TAG,"com.renvalia.appbuyer");
        return false;
    }
    public static boolean isSellerApp(){
        if (isUnionApp()){
            return false;
        }else if ("com.renvalia.appbuyer".startsWith(sellerAppPackName)){
            return true;
        }
        return false;
    }
    public static boolean isCarrierApp(){
        if (isUnionApp()){
            return false;
        }else if ("com.renvalia.appbuyer".startsWith(carrierAppPackName)){
            return true;
        }
        return false;
    }

    /**
     * Mirrors IS_UNION, which is public and not final, so reassigning it at runtime changes every
     * role check and both type builders.
     */
    public static boolean isUnionApp() {
        if (IS_UNION) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Only union builds read the stored switch type: "seller" gives "sellerApp", while null or
     * empty falls back to "buyerApp", the same value every non-union build returns.
     */
    public static String getLoginType(){
        if (isUnionApp()){
            String type = SharedPreferencesUtils.getAppSwitchType();
            if (TextUtils.isEmpty(type)){
                return "buyerApp";
            }
            return (type.isEmpty()?"buyer":type)+"App";
        }
        return "buyerApp";
    }

    /**
     * Same rule as getLoginType with an "app" prefix: a stored "driver" yields "appdriverApp", and
     * null, empty or a non-union build yields "appbuyerApp".
     */
    public static String getRegisterType() {
        if (isUnionApp()){
            String type = SharedPreferencesUtils.getAppSwitchType();
            if (TextUtils.isEmpty(type)){
                return "appbuyerApp";
            }
            return "app"+(type.isEmpty()?"buyer":type)+"App";
        }
        return "appbuyerApp";
    }

    /**
     * Returns false regardless of build or stored settings.
     */
    public  static Boolean isDevEnv(){
        return false;
    }

    public static final String WECHAT_LOGIN = "wechat_login";

    public static final String WECHAT_LOGIN_MAIN = "wechat_login_main"; // 主动从微信获取code请求

    public static final String WECHAT_BIND = "wechat_bind";

    /**
     * Returns the same literal as the WECHAT_TYPE constant declared below.
     */
    public static String getWechatType() {
            return "4001";
    }

    public static final String WECHAT_TYPE = "4001";
}
