/*
 * Describes one error as a domain string, an int code, a description and a reason, each set
 * separately on a mutable object. The class also holds the constant domain names and error codes
 * those fields are meant to take.
 */
package com.webank.mbank.facelight.contants;

public class WbFaceVerifyError {

    //error的domain类型
    public static final String WBFaceErrorDomainParams = "WBFaceErrorDomainParams";
    public static final String WBFaceErrorDomainResourceServer = "WBFaceErrorDomainResourceServer";
    public static final String WBFaceErrorDomainResourceNetwork = "WBFaceErrorDomainResourceNetwork";
    public static final String WBFaceErrorDomainCompareServer = "WBFaceErrorDomainCompareServer";
    public static final String WBFaceErrorDomainCompareNetwork = "WBFaceErrorDomainCompareNetwork";
    public static final String WBFaceErrorDomainNativeProcess = "WBFaceErrorDomainNativeProcess";

    //error code
    public static final int WBFaceErrorCodeInputParaError = 11000; //用户输入的参数有错误
    /**
     * The codes are grouped by their leading digit: 1 for input parameters, 2 for local and
     * user-side failures, 3 for the server, 4 for the network and 5 for encryption. Within the
     * 21xxx group they are not listed in numeric order.
     */
    public static final int WBFaceErrorCodeNetworkError = 41000; //网络错误
    public static final int WBFaceErrorCodeServerError = 31000; //服务器错误
    public static final int WBFaceErrorCodeUserCancle = 21000;//用户取消
    public static final int WBFaceErrorCodeInitModel = 21008;//初始化模型出错
    public static final int WBFaceErrorCodeCameraException = 21001; //摄像头异常
    public static final int WBFaceErrorCodeMediaRecord = 21002;
    public static final int WBFaceErrorCodeOutOfTime = 21004;
    public static final int WBFaceErrorCodeOutOfControlNum = 21006;
    public static final int WBFaceErrorCodeNoBestPic = 21003;
    public static final int WBFaceErrorCodeLocalLightError = 21005;
    public static final int WBFaceErrorCodeNoPermission = 21007;// 没有权限
    public static final int WBFaceErrorCodeEncrypt = 51001;

    /**
     * Expected to hold one of the WBFaceErrorDomain constants, but the setter accepts any string,
     * including null.
     */
    private String domain;
    /**
     * Stays 0 until setCode is called, and 0 matches none of the constants above.
     */
    private int code;
    private String desc;

    /**
     * Free text kept apart from desc. Like desc, it is null until set.
     */
    private String reason;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
