/*
 * Holds the signed-in user's profile and session state: account and member identity, contact and
 * verification data, session and refresh tokens, and per-role integer flags. It is a mutable bean
 * with getter and setter pairs. isLogin decides logged-in status from the session id alone, and
 * isBuyer, isSeller and isCarrier read their flags, where only the value 1 grants the role. The
 * flag fields start at 0, so a new instance reports no roles and no login until populated.
 */
package com.renvalia.app.bean;

import android.text.TextUtils;

/**
 * 用户基本信息
 */
public class UserEntity {

    private String accountId; // 平台账户id
    private String accountName; // 账户名
    private String accountNickname; // 账户昵称
    private String accountType; // 账户类型
    private String password; // 账户密码
    private String memberId; // 当前登录企业会员标识
    private String memberName; // 当前登录企业会员名称
    private String memberShortName; // 当前登录企业会员简称
    private String mobile; // 手机号
    private Long authTokenTime; // 认证token过期时间(时间戳)
    private String realName; // 用户真实姓名
    private Integer authStatus; // 实名认证状态
    private String headPic;
    /**
     * Drives isLogin: any non-empty value counts as logged in, and no expiry or token check is
     * made here.
     */
    private String sessionId;
    private String refreshToken;
    private String thirdNickName; // 微信登录昵称
    private String needPhotosBtn; // 绑定执照弹框
    private String accountCode; // 账户代码

    private Boolean needUpdatePassword; //false|不需要修改密码 true|需要修改密码
    private String loginType;
    /**
     * Defaults to 0, so isBuyer is false on a fresh instance instead of failing on a null
     * unboxing.
     */
    private Integer buyerFlg = 0; //买家角色 1:有，0:没有
    private Integer supplierFlg = 0; //卖家角色 1:有，0:没有
    private Integer consignorFlg = 0; //货主角色 1:有，0:没有
    private Integer sellerFlg = 0; // 卖家角色 1:有，0:没有
    /**
     * Boxed and left null until set, so getPersonDriver and getEntDriver can return null, and
     * unboxing that result directly would throw.
     */
    private Boolean personDriver; // 个人司机
    private Boolean entDriver; // 企业员工 企业司机
    private Integer carrierFlg =0;//承运商 1是，0否

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public Boolean getPersonDriver() {
        return personDriver;
    }

    public void setPersonDriver(Boolean personDriver) {
        this.personDriver = personDriver;
    }

    public Boolean getEntDriver() {
        return entDriver;
    }

    public void setEntDriver(Boolean entDriver) {
        this.entDriver = entDriver;
    }

    public Integer getBuyerFlg() {
        return buyerFlg;
    }

    /**
     * Passing null here makes isBuyer throw a NullPointerException, since that check unboxes the
     * Integer.
     */
    public void setBuyerFlg(Integer buyerFlg) {
        this.buyerFlg = buyerFlg;
    }

    /**
     * supplierFlg and consignorFlg have no is-method in this class; only the raw Integer is
     * exposed.
     */
    public Integer getSupplierFlg() {
        return supplierFlg;
    }

    public void setSupplierFlg(Integer supplierFlg) {
        this.supplierFlg = supplierFlg;
    }

    public Integer getConsignorFlg() {
        return consignorFlg;
    }

    public void setConsignorFlg(Integer consignorFlg) {
        this.consignorFlg = consignorFlg;
    }

    public Integer getSellerFlg() {
        return sellerFlg;
    }

    public void setSellerFlg(Integer sellerFlg) {
        this.sellerFlg = sellerFlg;
    }

    public Integer getCarrierFlg() {
        return carrierFlg;
    }

    public void setCarrierFlg(Integer carrierFlg) {
        this.carrierFlg = carrierFlg;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNickname() {
        return accountNickname;
    }

    public void setAccountNickname(String accountNickname) {
        this.accountNickname = accountNickname;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberShortName() {
        return memberShortName;
    }

    public String getNeedPhotosBtn() {
        return needPhotosBtn;
    }

    public void setNeedPhotosBtn(String needPhotosBtn) {
        this.needPhotosBtn = needPhotosBtn;
    }

    public void setMemberShortName(String memberShortName) {
        this.memberShortName = memberShortName;
    }

    /**
     * May return null when the field was never set; only true and false carry the meanings noted
     * on the field.
     */
    public Boolean getNeedUpdatePassword() {
        return needUpdatePassword;
    }

    public void setNeedUpdatePassword(Boolean needUpdatePassword) {
        this.needUpdatePassword = needUpdatePassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the stored expiry as given. This class never compares it with the clock, so isLogin
     * ignores it.
     */
    public Long getAuthTokenTime() {
        return authTokenTime;
    }

    public void setAuthTokenTime(Long authTokenTime) {
        this.authTokenTime = authTokenTime;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Integer getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(Integer authStatus) {
        this.authStatus = authStatus;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public void setThirdNickName(String thirdNickName) {
        this.thirdNickName = thirdNickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both mean logged out, while a whitespace-only
     * id such as " " still counts as logged in.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(sessionId);
    }

    /**
     * Unboxes buyerFlg and compares it with 1: 1 gives true, 0 or any other number such as 2 gives
     * false, and null throws.
     */
    public boolean isBuyer() {
        return buyerFlg == 1;
    }

    /**
     * Checks sellerFlg only; supplierFlg does not affect the result. True only for exactly 1.
     */
    public boolean isSeller() {
        return sellerFlg == 1;
    }

    /**
     * Same rule for carrierFlg: 1 means carrier, 0 or any other number means not, and null throws.
     */
    public boolean isCarrier() {
        return carrierFlg == 1;
    }

}
