/*
 * Holder for the compare request's outer object: version, csrfToken and salt are carried as given,
 * and param holds the part that is encrypted. It has only getters and setters, with no checks; any
 * field left unset stays null.
 */
package com.webank.mbank.facelight.net.model;

/** The encrypted compare request: plain version and csrf token, the salt, and the encrypted part. */
public class EncryptCompareRequest {
    private String version;
    private String csrfToken;
    private String salt;
    private EncryptCompareRequestParam param;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public EncryptCompareRequestParam getParam() {
        return param;
    }

    public void setParam(EncryptCompareRequestParam param) {
        this.param = param;
    }
}
