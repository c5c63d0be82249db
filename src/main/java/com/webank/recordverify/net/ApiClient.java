package com.webank.recordverify.net;

import com.webank.mbank.wehttp2.BodyReq;
import com.webank.mbank.wehttp2.WeOkHttp;

public class ApiClient
{
  /**
   * One shared client instance serves every createPost call.
   */
  private static WeOkHttp httpClient = new WeOkHttp();
  
  /** Base of the relative paths posted here (the caller's login base URL, ending in "/"). */
  public static void setBaseUrl(String baseUrl)
  {
    httpClient.init().baseUrl(baseUrl);
  }

  public static BodyReq createPost(String path)
  {
    return httpClient.post(path);
  }
}
