/*
 * Holds the values a caller supplies for sign-login and checks them before use. The check fails
 * when any of appId, userId, nonce, sign, version or keyLicence is empty. It then hands keyLicence
 * to WbYtCommon.initAuth and accepts only a zero result; loginBaseUrl is not among the checked
 * fields.
 */
package com.webank.recordverify.net.model;

import android.content.Context;
import android.text.TextUtils;

import com.webank.mbank.youtu.WbYtCommon;
import com.webank.normal.tools.WLogger;

public class LoginParam
{
  private String appId;
  private String keyLicence;
  private String loginBaseUrl;
  private String nonce;
  private String sign;
  private String userId;
  private String version;
  
  /**
   * This is more than a check, because a non-empty licence is passed to initAuth, so it must run
   * before anything that relies on that initialization. Any empty field returns false before
   * initAuth is reached.
   */
  public boolean checkParamValid(Context paramContext)
  {
    boolean bool = false;
    if ((TextUtils.isEmpty(this.appId)) || (TextUtils.isEmpty(this.userId)) || (TextUtils.isEmpty(this.nonce)) || (TextUtils.isEmpty(this.sign)) || (TextUtils.isEmpty(this.version)) || (TextUtils.isEmpty(this.keyLicence)))
    {
      WLogger.e("LoginParam", "LoginParam params is null!");
      return bool;
    }
    int keyValid = WbYtCommon.initAuth(this.keyLicence);
    // Any nonzero code, positive or negative, counts as failure and is logged with its value.
    if (keyValid != 0)
    {
      WLogger.e("LoginParam", "keyLicence is not valid! keyValid =" + keyValid);
      return bool;
    }
    return true;
  }
  
  public String getAppId()
  {
    return this.appId;
  }
  
  public String getKeyLicence()
  {
    return this.keyLicence;
  }
  
  public String getLoginBaseUrl()
  {
    return this.loginBaseUrl;
  }
  
  public String getNonce()
  {
    return this.nonce;
  }
  
  public String getSign()
  {
    return this.sign;
  }
  
  public String getUserId()
  {
    return this.userId;
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public void setAppId(String paramString)
  {
    this.appId = paramString;
  }
  
  public void setKeyLicence(String paramString)
  {
    this.keyLicence = paramString;
  }
  
  public void setLoginBaseUrl(String paramString)
  {
    this.loginBaseUrl = paramString;
  }
  
  public void setNonce(String paramString)
  {
    this.nonce = paramString;
  }
  
  public void setSign(String paramString)
  {
    this.sign = paramString;
  }
  
  public void setUserId(String paramString)
  {
    this.userId = paramString;
  }
  
  public void setVersion(String paramString)
  {
    this.version = paramString;
  }
}
