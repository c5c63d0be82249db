/*
 * Result of a QR code request, holding the code text and an error code from the native side. It is
 * built through newBuilder, chained setters and build, and any field left unset stays null.
 */
package com.webank.cfasdk.jssdk.model;

public class GetQrCodeRsp {

    private String qrCode;
    private String nativeErrorCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies both builder fields, so later changes to the builder do not affect an instance that
     * has already been built.
     */
    private GetQrCodeRsp(Builder builder) {
        this.qrCode = builder.qrCode;
        this.nativeErrorCode = builder.nativeErrorCode;
    }

    public static final class Builder {

        private String nativeErrorCode;
        private String qrCode;

        private Builder() {
        }

        public GetQrCodeRsp build() {
            return new GetQrCodeRsp(this);
        }

        public Builder setNativeErrorCode(String nativeErrorCode) {
            this.nativeErrorCode = nativeErrorCode;
            return this;
        }

        public Builder setQrCode(String qrCode) {
            this.qrCode = qrCode;
            return this;
        }
    }
}
