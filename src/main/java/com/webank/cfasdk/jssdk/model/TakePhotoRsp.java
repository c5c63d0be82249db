/*
 * Result of a photo capture, holding a signature string, a uri, a MIME type and a file name.
 * Instances come only from newBuilder, chained setters and build. Each setter writes its own
 * matching field, and the private constructor copies all four, so any field left unset is null in
 * the result. No getters are declared.
 */
package com.webank.cfasdk.jssdk.model;

public class TakePhotoRsp {

    private String signatureStr;
    private String uri;
    private String mime;//图片文件类型
    private String name;//图片名称

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies the values at build time, so one builder can be reused to produce further responses.
     */
    private TakePhotoRsp(Builder builder) {
        this.signatureStr = builder.signatureStr;
        this.uri = builder.uri;
        this.mime = builder.mime;
        this.name = builder.name;
    }

    public static final class Builder {

        private String mime;
        private String name;
        private String signatureStr;
        private String uri;

        private Builder() {
        }

        public TakePhotoRsp build() {
            return new TakePhotoRsp(this);
        }

        public Builder setMime(String mime) {
            this.mime = mime;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSignatureStr(String signatureStr) {
            this.signatureStr = signatureStr;
            return this;
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }
    }
}
