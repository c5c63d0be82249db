/*
 * Read-only holder for a file upload response: an encrypted file string, an access flag and an
 * upload date, all kept as strings.
 */
package com.webank.cfasdk.net.model;

public class FileUploadRspData {
	private String fileEncryptStr;

	private String canAccess;
	private String uploadDate;

	public String getCanAccess() {
		return canAccess;
	}

	public String getFileEncryptStr() {
		return fileEncryptStr;
	}

	public String getUploadDate() {
		return uploadDate;
	}
}
