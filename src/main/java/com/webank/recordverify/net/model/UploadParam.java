/*
 * Body of the video upload request. The caller fills the business fields and the video File, and
 * UploadService.uploadVideo fills dcn, webankToken, userId and webankappid from ModelConfig just
 * before posting. Plain fields with getters and setters, with no validation.
 */
package com.webank.recordverify.net.model;

import java.io.File;

public class UploadParam
{
  private String bizScene;
  private String dcn;
  private String deviceId;
  private String extdata;
  private String reqTime;
  private String userId;
  private String version;
  private File video;
  private String webankToken;
  private String webankappid;
  
  public String getBizScene()
  {
    return this.bizScene;
  }
  
  public String getDcn()
  {
    return this.dcn;
  }
  
  public String getDeviceId()
  {
    return this.deviceId;
  }
  
  public String getExtdata()
  {
    return this.extdata;
  }
  
  public String getReqTime()
  {
    return this.reqTime;
  }
  
  public String getUserId()
  {
    return this.userId;
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public File getVideo()
  {
    return this.video;
  }
  
  public String getWebankToken()
  {
    return this.webankToken;
  }
  
  public String getWebankappid()
  {
    return this.webankappid;
  }
  
  public void setBizScene(String bizScene)
  {
    this.bizScene = bizScene;
  }
  
  /**
   * Overwritten by uploadVideo from ModelConfig.getBaseUrl, so a value the caller sets here does
   * not reach the request.
   */
  public void setDcn(String dcn)
  {
    this.dcn = dcn;
  }
  
  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
  
  public void setExtdata(String extdata)
  {
    this.extdata = extdata;
  }
  
  public void setReqTime(String reqTime)
  {
    this.reqTime = reqTime;
  }
  
  /**
   * Overwritten by uploadVideo from ModelConfig, as are the values set through setWebankToken and
   * setWebankappid below.
   */
  public void setUserId(String userId)
  {
    this.userId = userId;
  }
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public void setVideo(File video)
  {
    this.video = video;
  }
  
  public void setWebankToken(String webankToken)
  {
    this.webankToken = webankToken;
  }
  
  public void setWebankappid(String webankappid)
  {
    this.webankappid = webankappid;
  }
}
