/*
 * Login result holding a success flag and a response message. Callers get a Builder from
 * newBuilder, chain the setters in any order and call build, which copies the builder's current
 * values into a new instance; a message left unset stays null and the flag stays false.
 */
package com.webank.cfasdk.jssdk.model;

public class CfaSdkLoginRsp {

    private boolean success;
    private String respMsg;

    public static Builder newBuilder() {
        return new Builder();
    }

    private CfaSdkLoginRsp(Builder builder) {
        this.success = builder.success;
        this.respMsg = builder.respMsg;
    }

    public static final class Builder {

        private String respMsg;
        private boolean success;

        private Builder() {
        }

        public CfaSdkLoginRsp build() {
            return new CfaSdkLoginRsp(this);
        }

        public Builder setRespMsg(String respMsg) {
            this.respMsg = respMsg;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }
    }
}
