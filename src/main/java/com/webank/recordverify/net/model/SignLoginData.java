/*
 * Result part of the sign-login reply: four strings with plain getters and setters.
 * SignLoginCallback requires dcnNo and webankToken to be non-empty and stores them in ModelConfig.
 */
package com.webank.recordverify.net.model;

public class SignLoginData
{
  /**
   * Passed to ModelConfig.setBaseUrl by SignLoginCallback.
   */
  private String dcnNo;
  private String userId;
  private String webankToken;
  private String webankTokenSign;
  
  public String getDcnNo()
  {
    return this.dcnNo;
  }
  
  public String getUserId()
  {
    return this.userId;
  }
  
  public String getWebankToken()
  {
    return this.webankToken;
  }
  
  public String getWebankTokenSign()
  {
    return this.webankTokenSign;
  }
  
  public void setDcnNo(String dcnNo)
  {
    this.dcnNo = dcnNo;
  }
  
  public void setUserId(String userId)
  {
    this.userId = userId;
  }
  
  public void setWebankToken(String webankToken)
  {
    this.webankToken = webankToken;
  }
  
  public void setWebankTokenSign(String webankTokenSign)
  {
    this.webankTokenSign = webankTokenSign;
  }
}
