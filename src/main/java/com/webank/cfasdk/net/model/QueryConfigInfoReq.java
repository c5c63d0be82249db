/*
 * Request pair of a group code and a parameter code, set once in the constructor and read back
 * through getters; nothing in the class changes them afterwards.
 */
package com.webank.cfasdk.net.model;

public class QueryConfigInfoReq {
	private String groupCode;
	private String paramCode;

	public QueryConfigInfoReq(String groupCode, String paramCode) {
		this.groupCode = groupCode;
		this.paramCode = paramCode;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getParamCode() {
		return paramCode;
	}
}
