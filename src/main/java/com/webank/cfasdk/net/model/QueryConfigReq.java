/*
 * Immutable request holding a group code and a parameter code; the class exposes no getters for
 * either value.
 */
package com.webank.cfasdk.net.model;

public class QueryConfigReq {

	private final String groupCode;
	private final String paramCode;

	public QueryConfigReq(String groupCode, String paramCode) {
		this.groupCode = groupCode;
		this.paramCode = paramCode;
	}
}
