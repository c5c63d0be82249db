package com.webank.recordverify.net.model;

import java.io.File;

/**
 * Request body for the video upload.
 */
public class UploadParam
{
  /**
   * The remaining fields, including the video file, are left exactly as the caller set them.
   */
  private String bizScene;
  /**
   * uploadVideo overwrites dcn, webankToken, userId and webankappid from ModelConfig just before
   * sending. Any values a caller sets in these four fields are lost.
   */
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
  
  public void setBizScene(String paramString)
  {
    this.bizScene = paramString;
  }
  
  public void setDcn(String paramString)
  {
    this.dcn = paramString;
  }
  
  public void setDeviceId(String paramString)
  {
    this.deviceId = paramString;
  }
  
  public void setExtdata(String paramString)
  {
    this.extdata = paramString;
  }
  
  public void setReqTime(String paramString)
  {
    this.reqTime = paramString;
  }
  
  public void setUserId(String paramString)
  {
    this.userId = paramString;
  }
  
  public void setVersion(String paramString)
  {
    this.version = paramString;
  }
  
  public void setVideo(File paramFile)
  {
    this.video = paramFile;
  }
  
  public void setWebankToken(String paramString)
  {
    this.webankToken = paramString;
  }
  
  public void setWebankappid(String paramString)
  {
    this.webankappid = paramString;
  }
}
