/*
 * Holds the logged-in user in memory as a lazily created singleton. It reads the stored user from
 * SharedPreferencesUtils once, when the instance is first built, and writes the user back after
 * each change. Most readers fall back to an empty string or false when no user is held.
 * setCurrentUser and setToken stamp the auth token time with the current clock before saving, and
 * validTokenTime later hands that stamp to GlobalUtils. removeUser clears both the in-memory user
 * and the stored copy.
 */
package com.renvalia.app.manager;

import android.text.TextUtils;

import com.renvalia.app.bean.UserEntity;
import com.renvalia.app.util.GlobalUtils;
import com.renvalia.app.util.SharedPreferencesUtils;

//用户管理
public class UserManager {
    /**
     * Null whenever no user is held; every reader below except setWechatNick checks for this
     * first.
     */
    private UserEntity currentUser = null;
    private static UserManager instance;

    private UserManager() {
        if (currentUser == null) {
            currentUser = SharedPreferencesUtils.getUserData();
        }
    }

    /**
     * The instance is built only on the first call, so the stored user is read from preferences
     * once; after that, only the setters here change it.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 清除当前用户
     */
    public void removeUser() {
        currentUser = null;
        SharedPreferencesUtils.removeUser();
    }

    /**
     * 获取用户
     */
    public UserEntity getCurrentUser() {
        return currentUser;
    }

    /**
     * 设置用户
     *
     * @param user
     */
    public void setCurrentUser(UserEntity user) {
        // Stamps the caller's object with the current time before saving, so the stored copy
        // carries the same timestamp that validTokenTime checks.
        user.setAuthTokenTime(System.currentTimeMillis());
        this.currentUser = user;
        SharedPreferencesUtils.saveUserData(user);
    }

    public String getLoginType() {
        if (currentUser == null) {
            return "";
        }
        // A user whose login type is null is reported as "", the same as having no user.
        return currentUser.getLoginType() != null ? currentUser.getLoginType() : "";
    }

    /**
     * 判断用户是否登陆 true登陆状态，false非登陆状态
     */
    public Boolean userLogin() {
        // Login state comes from the user's own isLogin flag, not from the token time; with no
        // user the answer is false.
        return currentUser != null ? currentUser.isLogin() : false;
    }

    /**
     * 判断登陆是否有效
     */
    public Boolean validTokenTime() {
        // The check itself is done by GlobalUtils on the timestamp set in setCurrentUser or
        // setToken; with no user the answer is false.
        return currentUser != null ? GlobalUtils.validTokenTime(currentUser.getAuthTokenTime()) : false;
    }

    /**
     * 获取token
     */
    public String getToken() {
        String value = "";
        if (currentUser != null) {
            value = currentUser.getSessionId();
        }
        // Returns "" only when no user is held; otherwise it returns the session id as stored,
        // which may itself be null.
        return value;
    }

    /**
     * 设置token
     *
     * @param token
     */
    public void setToken(String token) {
        // With no user held, the token is dropped and nothing is saved.
        if (currentUser == null)
            return;
        currentUser.setSessionId(token);
        // Saving a new token also restarts the timestamp, so validTokenTime measures from this
        // call.
        currentUser.setAuthTokenTime(System.currentTimeMillis());
        SharedPreferencesUtils.saveUserData(currentUser);
    }

    public boolean isWechatLogin() {
        if (currentUser == null) {
            return false;
        }

        if (TextUtils.isEmpty(currentUser.getLoginType())) {
            return false;
        }

        // The emptiness check above has already ruled out null, so calling equals here cannot fail
        // on a missing login type.
        return currentUser.getLoginType().equals("login_wechat");
    }

    public boolean isSmsLogin() {
        if (currentUser == null) {
            return false;
        }

        if (TextUtils.isEmpty(currentUser.getLoginType())) {
            return false;
        }

        return currentUser.getLoginType().equals("login_sms");
    }

    public boolean isPwdLogin() {
        if (currentUser == null) {
            return false;
        }

        // Putting the constant first lets equals return false for a null login type without a
        // separate check.
        return "login_pwd".equals(currentUser.getLoginType());
    }


    public String getWechatName() {
        if (currentUser == null) {
            return "";
        }

        // With a user held, the nickname is returned as stored, with no empty-string fallback.
        return currentUser.getThirdNickName();
    }

    public void setWechatNick(String nick) {
        // Expects a user to be held, because the nickname is set on currentUser directly.
        currentUser.setThirdNickName(nick);
        SharedPreferencesUtils.saveUserData(currentUser);
    }

    //有无司机资质flg
    public boolean hasDriverFlag() {
        if (currentUser == null)
            return false;

        // Either the enterprise or the personal driver flag is enough; Boolean.TRUE.equals treats
        // a null flag as false.
        return (Boolean.TRUE.equals(currentUser.getEntDriver()) || Boolean.TRUE.equals(currentUser.getPersonDriver())) ? true : false;
    }

    //有无卖家资质flg
    public boolean hasSellerFlag() {
        if (currentUser == null)
            return false;

        // Only the value 1 counts; 0 or any other number gives false. The carrier and buyer checks
        // below follow the same rule.
        return currentUser.getSellerFlg() == 1 ? true : false;
    }

    //有无承运资质flg
    public boolean hasCarrierFlag() {
        if (currentUser == null)
            return false;

        return currentUser.getCarrierFlg() == 1 ? true : false;
    }

    //有无买家资质flg
    public boolean hasBuyerFlag() {
        if (currentUser == null)
            return false;

        return currentUser.getBuyerFlg() == 1 ? true : false;
    }

    //所有的账户标识
    public String getAllFlag() {
        if (currentUser == null)
            return "";

        StringBuilder builder = new StringBuilder();
        // The order is buyer, carrier, seller, consignor; a buyer who is also a seller gives
        // "1,0,1,0".
        builder.append(currentUser.getBuyerFlg())
                .append(",")
                .append(currentUser.getCarrierFlg())
                .append(",")
                .append(currentUser.getSellerFlg())
                .append(",")
                .append(currentUser.getConsignorFlg());

        return builder.toString();
    }
}
