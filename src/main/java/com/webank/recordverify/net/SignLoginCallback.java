/*
 * Handles the reply to the sign-login request. A reply is accepted only when it reports success,
 * carries a result, and that result has non-empty dcnNo and webankToken; those two values are then
 * stored in ModelConfig for later requests such as UploadService.uploadVideo. Every other outcome,
 * including a transport failure, ends in one listener.onFailure call carrying an EventReporter
 * with an event code and a message.
 */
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
  public void onFailed(WeReq request, WeReq.ErrType type, int code, String msg, IOException e)
  {
    EventReporter reporter = new EventReporter();
    // Transport failures use their own event code, while both rejection branches in onSuccess
    // share a different one.
    reporter.reportEvent("21100");
    reporter.reportError("网络异常，请检查网络:" + code + "," + msg);
    this.listener.onFailure(reporter);
  }
  
  @Override
  public void onSuccess(WeReq request, SignLoginResponse response)
  {
    if ((response.isSuccess()) && (response.getResult() != null))
    {
      SignLoginData data = response.getResult();
      String dcnNo = data.getDcnNo();
      String webankToken = data.getWebankToken();
      if ((!TextUtils.isEmpty(dcnNo)) && (!TextUtils.isEmpty(webankToken)))
      {
        // Both values are stored before the listener hears of success, so its success path can
        // already read them from ModelConfig.
        ModelConfig.setBaseUrl(dcnNo);
        ModelConfig.setSessionId(webankToken);
        this.listener.onSuccess();
      }
      else
      {
        EventReporter reporter = new EventReporter();
        reporter.reportEvent("21200");
        reporter.reportError("login dcn ocr webankToken is null!");
        this.listener.onFailure(reporter);
      }
    }
    else
    {
      EventReporter reporter = new EventReporter();
      reporter.reportEvent("21200");
      reporter.reportError(response.getCode() + "," + response.getMsg());
      this.listener.onFailure(reporter);
    }
  }
}
