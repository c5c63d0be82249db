/*
 * Turns the per-request "Body-Encode" header into three flags that CommonInterceptor uses: whether
 * to encrypt the body, whether to sign it, and whether to use the logged-in key and token header.
 * All three start true. Each recognized token in the ";"-separated header switches one flag on or
 * off; unknown tokens are ignored, and a later token overrides an earlier one. A missing or empty
 * header yields all three true.
 */
package com.webank.cfasdk.net;

import android.text.TextUtils;

import okhttp3.Request;

public class BodyEncode {

    private final boolean encrypt;
    private final boolean sign;
    private final boolean login;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "BodyEncode{" +
                "isEncrypt=" + encrypt +
                ", isSign=" + sign +
                ", isLogin=" + login +
                '}';
    }

    private BodyEncode(Builder builder) {
        this.encrypt = builder.encrypt;
        this.sign = builder.sign;
        this.login = builder.login;
    }

    /**
     * When the header is absent, get returns null and parse treats it like an empty header, so
     * every flag stays true.
     */
    public static BodyEncode fromRequest(Request request) {
        return parse(request.headers().get("Body-Encode"));
    }

    /**
     * Parses a ";"-separated list of flags; any flag not mentioned defaults to true.
     */
    public static BodyEncode parse(String str) {
        Builder builder = newBuilder();

        // TextUtils.isEmpty covers both null and "", so split is never called on null.
        boolean valid = !TextUtils.isEmpty(str);
        if (valid) {
            String[] items = str.split(";");

            for (String item : items) {
                // Entries are trimmed and blank ones are skipped. For example, "no-encrypt;
                // sign;;" gives encrypt=false, sign=true, login=true, and "sign;no-sign" gives
                // sign=false because the last token wins.
                String itemStr = item.trim();
                if (!TextUtils.isEmpty(itemStr)) {
                    // Matching is exact and case-sensitive, so "Encrypt" or "no_sign" leave the
                    // flags unchanged.
                    switch (itemStr) {
                        case "encrypt": {
                            builder.setEncrypt(true);
                            break;
                        }
                        case "no-encrypt": {
                            builder.setEncrypt(false);
                            break;
                        }
                        case "sign": {
                            builder.setSign(true);
                            break;
                        }
                        case "no-sign": {
                            builder.setSign(false);
                            break;
                        }
                        case "login": {
                            builder.setLogin(true);
                            break;
                        }
                        case "no-login": {
                            builder.setLogin(false);
                            break;
                        }
                    }
                }

            }


        }

        return builder.build();
    }

    /**
     * Private, so BodyEncode instances can only come from parse or fromRequest.
     */
    private static final class Builder {

        /**
         * A flag stays on unless a "no-" token explicitly turns it off.
         */
        private boolean encrypt = true;
        private boolean sign = true;
        private boolean login = true;

        private Builder() {
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setLogin(boolean login) {
            this.login = login;
            return this;
        }

        public Builder setSign(boolean sign) {
            this.sign = sign;
            return this;
        }

        public BodyEncode build() {
            return new BodyEncode(this);
        }
    }
}
