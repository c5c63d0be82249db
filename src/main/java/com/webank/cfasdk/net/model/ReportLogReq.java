package com.webank.cfasdk.net.model;

public class ReportLogReq {
	private String level; // trace:0; debug:1; info:1; warn:2; error:3

	private String errorMsg;

	/**
	 * The argument order is errorMsg then level, and both are strings, so swapped arguments still
	 * compile.
	 */
	public ReportLogReq(String errorMsg, String level) {
		this.errorMsg = errorMsg;
		this.level = level;
	}
}
