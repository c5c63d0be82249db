/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;

    private ConstantsAPI() {
    }
}
