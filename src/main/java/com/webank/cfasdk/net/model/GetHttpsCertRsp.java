/*
 * Read-only response for a certificate fetch: a code and message, plus a Result that holds a
 * version and a list of Certificates, each pairing certificate data with a signature. Calling
 * toString on the outer object calls Result.toString, which prints the list through each
 * Certificates.toString, so one call prints the whole tree.
 */
package com.webank.cfasdk.net.model;

import java.util.List;

public class GetHttpsCertRsp {
	private String code;
	private String msg;
	private Result result;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "GetHttpsCertRsp{" + "code='" + code + '\'' + ", msg='" + msg + '\'' + ", result=" + result + '}';
	}

	public static class Result {
		private String version;
		private List<Certificates> certificates;

		/**
		 * Returns null when no list was ever assigned, so callers need to check before iterating.
		 */
		public List<GetHttpsCertRsp.Certificates> getCertificates() {
			return certificates;
		}

		public String getVersion() {
			return version;
		}

		@Override
		public String toString() {
			return "Result{" + "version='" + version + '\'' + ", certificates=" + certificates + '}';
		}
	}

	public static class Certificates {
		private String cerData;
		private String signature;

		public String getCerData() {
			return cerData;
		}

		public String getSignature() {
			return signature;
		}

		@Override
		public String toString() {
			return "Certificates{" + "cerData='" + cerData + '\'' + ", signature='" + signature + '\'' + '}';
		}
	}
}
