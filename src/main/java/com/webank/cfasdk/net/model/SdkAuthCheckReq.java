/*
 * Immutable request of an app id, a ticket and a package id, fixed by the constructor in that
 * argument order, with no getters.
 */
package com.webank.cfasdk.net.model;

public class SdkAuthCheckReq {
	private final String appId;
	private final String ticket;
	private final String packageId;

	public SdkAuthCheckReq(String appId, String ticket, String packageId) {
		this.appId = appId;
		this.ticket = ticket;
		this.packageId = packageId;
	}
}
