/*
 * Response holding a form name, readable through a getter and printed by toString; the name is
 * null when never assigned.
 */
package com.webank.cfasdk.net.model;

public class QueryFaceContractRspData {
	private String formName;

	public String getFormName() {
		return formName;
	}

	@Override
	public String toString() {
		return "QueryFaceContractRspData{" +
				"formName='" + formName + '\'' +
				'}';
	}
}
