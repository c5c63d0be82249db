package com.webank.recordverify.net;

import com.webank.mbank.wehttp2.WeReq;
import com.webank.recordverify.net.model.UploadParam;

import java.util.Map;

import velnedex.data.ModelConfig;

public class UploadService
{
  public void uploadVideo(UploadParam paramUploadParam, WeReq.Callback<Map> paramCallback)
  {
    // The dcn and token come from what the sign-login callback stored, so login must finish before
    // upload.
    paramUploadParam.setDcn(ModelConfig.getBaseUrl());
    paramUploadParam.setWebankToken(ModelConfig.getSessionId());
    paramUploadParam.setUserId(ModelConfig.getToken());
    paramUploadParam.setWebankappid(ModelConfig.getUserId());
    ApiClient.createPost("csfc-mac/antiFraud/uploadVideo").body(paramUploadParam).execute(paramCallback);
  }
}
