/*
 * Typed reply to the sign-login request, whose result is a SignLoginData.
 */
package com.webank.recordverify.net;

import com.webank.mbank.facelight.net.LoginBaseResponse;
import com.webank.recordverify.net.model.SignLoginData;

public class SignLoginResponse
  extends LoginBaseResponse<SignLoginData>
{}
