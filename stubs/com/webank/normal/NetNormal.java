/*
 * Stand-in for the maker's network defaults (com.webank.normal.NetNormal): makes a WeOkHttp client
 * for a host pattern. The maker's built-in pins can't be had, so the client starts with none.
 */
package com.webank.normal;

import com.webank.mbank.wehttp2.WeOkHttp;

public final class NetNormal {
    private static final Config CONFIG = new Config();

    private NetNormal() {
    }

    public static Config config() {
        return CONFIG;
    }

    public static final class Config {
        public WeOkHttp create(String name, String hostPattern) {
            WeOkHttp http = new WeOkHttp();
            http.config().clearPin4Host(hostPattern);
            return http;
        }
    }
}
