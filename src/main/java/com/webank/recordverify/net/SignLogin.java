package com.webank.recordverify.net;

import com.webank.recordverify.net.model.LoginParam;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.record.core.callback.ResultListener;
import velnedex.data.ModelConfig;

/**
 * The record SDK's sign-in: posts the signed login parameters to
 * {@code <loginBaseUrl>pmbank-mbac/weapp/h5/signlogin}; the answer's dcn and token are stored in
 * ModelConfig for the video upload, which goes to the same base URL.
 */
public class SignLogin
{
  public static final String PATH_LOGIN = "pmbank-mbac/weapp/h5/signlogin";

  public void login(LoginParam param, ResultListener listener)
  {
    ModelConfig.setToken(param.getUserId());
    ModelConfig.setUserId(param.getAppId());
    ApiClient.setBaseUrl(param.getLoginBaseUrl());
    JSONObject signInfo = new JSONObject();
    try
    {
      signInfo.put("app_id", param.getAppId());
      signInfo.put("user_id", param.getUserId());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    ApiClient.createPost(PATH_LOGIN)
        .param("APP_ID", param.getAppId())
        .param("nonce", param.getNonce())
        .param("version", param.getVersion())
        .param("sign", param.getSign())
        .param("userId", param.getUserId())
        .header("webankAppId", param.getAppId())
        .header("wechatAppId", param.getAppId())
        .bodyJson(signInfo)
        .execute(new SignLoginCallback(listener));
  }
}
