/*
 * Mutable holder for a login response token, with a getter, a setter and a toString that prints
 * the token value in full.
 */
package com.webank.cfasdk.net.model;

public class LoginRspData {
	private String webankToken;

	public String getWebankToken() {
		return webankToken;
	}

	public void setWebankToken(String webankToken) {
		this.webankToken = webankToken;
	}

	@Override
	public String toString() {
		return "LoginRspData{" +
				"webankToken='" + webankToken + '\'' +
				'}';
	}
}
