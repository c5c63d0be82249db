package com.renvalia.library.wrapper.retrofit.core;

/**
 * A request that did not succeed: the HTTP status code, or {@link #CANCELLED} for a cancelled download.
 */
public class MSHttpException extends Exception {
    public static final int CANCELLED = 1001;

    private final int code;

    public MSHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
