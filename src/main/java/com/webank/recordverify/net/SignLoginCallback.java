package com.webank.recordverify.net;

import android.text.TextUtils;

import com.webank.mbank.wehttp2.BaseCallback;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.recordverify.net.model.SignLoginData;

import java.io.IOException;

import sdk.record.core.callback.ResultListener;
import velnedex.data.EventReporter;
import velnedex.data.ModelConfig;

/**
 * Callback for the sign-login request (SignLogin.login): stores the login values and tells the
 * caller's listener.
 */
class SignLoginCallback extends BaseCallback<SignLoginResponse>
{
  ResultListener listener;

  SignLoginCallback(ResultListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onFailed(WeReq paramWeReq, WeReq.ErrType paramErrType, int paramInt, String paramString, IOException paramIOException)
  {
    EventReporter localEventReporter = new EventReporter();
    localEventReporter.reportEvent("21100");
    // Network failures report event 21100 with the HTTP code and message. Both server-side
    // failures below use 21200 instead.
    localEventReporter.reportError("网络异常，请检查网络:" + paramInt + "," + paramString);
    this.listener.onFailure(localEventReporter);
  }
  
  @Override
  public void onSuccess(WeReq paramWeReq, SignLoginResponse paramSignLoginResponse)
  {
    // A success flag with a null result is treated like a failed response.
    if ((paramSignLoginResponse.isSuccess()) && (paramSignLoginResponse.getResult() != null))
    {
      SignLoginData localSignLoginData = paramSignLoginResponse.getResult();
      String dcnNo = localSignLoginData.getDcnNo();
      String webankToken = localSignLoginData.getWebankToken();
      // Both values must be non-empty, because later requests read them back from ModelConfig.
      if ((!TextUtils.isEmpty(dcnNo)) && (!TextUtils.isEmpty(webankToken)))
      {
        // ModelConfig is written before onSuccess, so the listener can rely on the stored dcn and
        // token.
        ModelConfig.setBaseUrl(dcnNo);
        ModelConfig.setSessionId(webankToken);
        this.listener.onSuccess();
      }
      else
      {
        EventReporter localEventReporter = new EventReporter();
        localEventReporter.reportEvent("21200");
        localEventReporter.reportError("login dcn ocr webankToken is null!");
        this.listener.onFailure(localEventReporter);
      }
    }
    else
    {
      EventReporter localEventReporter = new EventReporter();
      localEventReporter.reportEvent("21200");
      // Reports the server's code and message as "code,msg".
      localEventReporter.reportError(paramSignLoginResponse.getCode() + "," + paramSignLoginResponse.getMsg());
      this.listener.onFailure(localEventReporter);
    }
  }
}
