/*
 * Immutable login request carrying an auth code, a decrypt key, a sign key and an H5 app id. It is
 * made only through newBuilder(): the Builder setters chain, and build() copies the four values
 * into final fields. Any value never set stays null, and the class exposes no getters for them.
 */
package com.webank.cfasdk.net.model;

public class LoginReq {
	private final String authCode;
	private final String decryptKey;
	private final String signKey;
	private final String h5AppId;

	/**
	 * Private, so the Builder is the only way in; the builder's fields are read once here, and
	 * later setter calls on the same builder don't reach this instance.
	 */
	private LoginReq(Builder builder) {
		authCode = builder.authCode;
		decryptKey = builder.decryptKey;
		signKey = builder.signKey;
		h5AppId = builder.h5AppId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String authCode;
		private String decryptKey;
		private String h5AppId;
		private String signKey;

		private Builder() {
		}

		public LoginReq build() {
			return new LoginReq(this);
		}

		public Builder setAuthCode(String authCode) {
			this.authCode = authCode;
			return this;
		}

		public Builder setDecryptKey(String decryptKey) {
			this.decryptKey = decryptKey;
			return this;
		}

		public Builder setH5AppId(String h5AppId) {
			this.h5AppId = h5AppId;
			return this;
		}

		public Builder setSignKey(String signKey) {
			this.signKey = signKey;
			return this;
		}
	}
}
