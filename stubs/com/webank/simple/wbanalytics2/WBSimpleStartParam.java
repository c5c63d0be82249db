/*
 * Stand-in for the maker's analytics library (com.webank.simple.wbanalytics2): the settings a
 * statistics session starts with.
 */
package com.webank.simple.wbanalytics2;

public class WBSimpleStartParam {
    final String appId;
    final String openId;
    final String url;
    final String subAppId;
    final String ecifNo;
    final boolean enableWAService;
    final boolean logEnable;
    final String appVersion;

    private WBSimpleStartParam(Builder b) {
        appId = b.appId;
        openId = b.openId;
        url = b.url;
        subAppId = b.subAppId;
        ecifNo = b.ecifNo;
        enableWAService = b.enableWAService;
        logEnable = b.logEnable;
        appVersion = b.appVersion;
    }

    public static class Builder {
        private final String appId;
        private final String openId;
        private final String url;
        private String subAppId;
        private String ecifNo;
        private boolean enableWAService = true;
        private boolean logEnable;
        private String appVersion;

        public Builder(String appId, String openId, String url) {
            this.appId = appId;
            this.openId = openId;
            this.url = url;
        }

        public Builder setSubAppId(String subAppId) {
            this.subAppId = subAppId;
            return this;
        }

        public Builder setEcifNo(String ecifNo) {
            this.ecifNo = ecifNo;
            return this;
        }

        public Builder setEnableWAService(boolean enable) {
            this.enableWAService = enable;
            return this;
        }

        public Builder setLogEnable(boolean enable) {
            this.logEnable = enable;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public WBSimpleStartParam build() {
            return new WBSimpleStartParam(this);
        }
    }
}
