/*
 * Holds an auth check result code as a string and turns it into a yes/no answer through isSuccess.
 */
package com.webank.cfasdk.net.model;

public class SdkAuthCheckRspData {
	private static final String AUTH_SUCCESS = "0";

	private String checkResult; // 0 验证成功

	public String getCheckResult() {
		return checkResult;
	}

	public boolean isSuccess() {
		// Calling equals on the constant keeps a null checkResult from throwing: null, or a code
		// such as "1", gives false.
		return AUTH_SUCCESS.equals(checkResult);
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}

	@Override
	public String toString() {
		return "SdkAuthCheckRspData{" +
				"checkResult='" + checkResult + '\'' +
				'}';
	}
}
