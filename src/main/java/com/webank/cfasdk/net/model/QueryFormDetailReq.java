/*
 * Immutable request pairing a form type with a query type, both fixed at construction and not
 * exposed by getters.
 */
package com.webank.cfasdk.net.model;

public class QueryFormDetailReq {
	private final String formType;

	private final String queryType;

	public QueryFormDetailReq(String formType, String queryType) {
		this.formType = formType;
		this.queryType = queryType;
	}
}
