/*
 * Server paths for the sign login and the face SSO login; HcHttp retries failures only on
 * PATH_LOGIN.
 */
package com.webank.mbank.facelight.net;

@SuppressWarnings("unused")
public class NetApi {

    public static final String PATH_LOGIN = "/pmbank-mbac/weapp/h5/signlogin";
    public static final String PATH_FACED_LOGIN = "/api/base/ssoLogin";

}
