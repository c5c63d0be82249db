/*
 * Posts an UploadParam as the body of the relative path csfc-mac/antiFraud/uploadVideo, after
 * overwriting its four session fields from ModelConfig. The result arrives asynchronously through
 * the caller's callback.
 */
package com.webank.recordverify.net;

import com.webank.mbank.wehttp2.WeReq;
import com.webank.recordverify.net.model.UploadParam;

import java.util.Map;

import velnedex.data.ModelConfig;

public class UploadService
{
  public void uploadVideo(UploadParam param, WeReq.Callback<Map> callback)
  {
    param.setDcn(ModelConfig.getBaseUrl());
    param.setWebankToken(ModelConfig.getSessionId());
    param.setUserId(ModelConfig.getToken());
    param.setWebankappid(ModelConfig.getUserId());
    ApiClient.createPost("csfc-mac/antiFraud/uploadVideo").body(param).execute(callback);
  }
}
