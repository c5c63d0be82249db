/*
 * Stand-in for the maker's HTTP library (com.webank.mbank.wehttp2): a request without a body
 * (GET, HEAD).
 */
package com.webank.mbank.wehttp2;

import okhttp3.RequestBody;

public class SimpleReq extends ReqBase<SimpleReq> {
    SimpleReq(WeOkHttp http, String method, String url) {
        super(http, method, url);
    }

    @Override
    RequestBody body() {
        return null;
    }
}
