/*
 * Immutable request with a single form type, fixed in the constructor and not exposed by any
 * getter.
 */
package com.webank.cfasdk.net.model;

public class QueryFaceContractReq {
	private final String formType;

	public QueryFaceContractReq(String formType) {
		this.formType = formType;
	}
}
