/*
 * Read-only response carrying a group name and a parameter name; either getter returns null when
 * its field was never assigned.
 */
package com.webank.cfasdk.net.model;

public class QueryConfigInfoRspData {
	private String groupName;
	private String paramName;

	public String getGroupName() {
		return groupName;
	}

	public String getParamName() {
		return paramName;
	}
}
