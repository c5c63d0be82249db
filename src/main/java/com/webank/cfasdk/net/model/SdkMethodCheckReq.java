/*
 * Immutable request naming an app id, an H5 app id, a ticket and a method id, built through
 * newBuilder() and a chained Builder. Getters expose all four values, and toString prints them,
 * the ticket included.
 */
package com.webank.cfasdk.net.model;

import com.google.gson.annotations.SerializedName;

public class SdkMethodCheckReq {
	private final String appId;
	private final String h5AppId;
	/**
	 * Gson writes and reads this field under the key "jsTicket" rather than "ticket"; the Java
	 * field and its getter keep the name ticket.
	 */
	@SerializedName("jsTicket")
	private final String ticket;
	private final String methodId;

	/**
	 * Copies the builder's four values once, so changes made to the Builder after build() don't
	 * reach this instance; unset values stay null.
	 */
	private SdkMethodCheckReq(Builder builder) {
		appId = builder.appId;
		h5AppId = builder.h5AppId;
		ticket = builder.ticket;
		methodId = builder.methodId;
	}

	public String getAppId() {
		return appId;
	}

	public String getH5AppId() {
		return h5AppId;
	}

	public String getMethodId() {
		return methodId;
	}

	public String getTicket() {
		return ticket;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return "SdkMethodCheckReq{" + "appId='" + appId + '\'' + ", h5AppId='" + h5AppId + '\'' + ", ticket='" + ticket + '\'' + ", methodId='"
				+ methodId + '\'' + '}';
	}


	public static final class Builder {
		private String appId;
		private String h5AppId;
		private String ticket;
		private String methodId;

		private Builder() {
		}

		public SdkMethodCheckReq build() {
			return new SdkMethodCheckReq(this);
		}

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setH5AppId(String h5AppId) {
			this.h5AppId = h5AppId;
			return this;
		}

		public Builder setMethodId(String methodId) {
			this.methodId = methodId;
			return this;
		}

		public Builder setTicket(String ticket) {
			this.ticket = ticket;
			return this;
		}
	}
}
