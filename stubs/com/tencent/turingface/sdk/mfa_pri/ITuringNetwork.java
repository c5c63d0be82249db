/*
 * Stand-in for Tencent's Turing risk SDK (not served): the network hook the SDK posts its device
 * package through.
 */
package com.tencent.turingface.sdk.mfa_pri;

public interface ITuringNetwork {
    Resp onHttpPost(byte[] data);

    class Resp {
        public final int code;
        public final byte[] body;

        public Resp(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }
}
