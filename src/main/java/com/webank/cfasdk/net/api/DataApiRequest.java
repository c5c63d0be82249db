/*
 * Base for requests whose responses are wrapped in BaseRsp. apply unwraps the payload for the
 * listener, and getBaseUrl targets the configured SDK host under efop-front/.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;
import android.text.TextUtils;

import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.error.ApiException;

public abstract class DataApiRequest<T> extends ApiRequest<BaseRsp<T>, T> {

    public DataApiRequest(Activity activity, ResponseCallback<T> listener) {
        super(activity, listener);
    }

    @Override
    public T apply(BaseRsp<T> rsp) throws Exception {
        // "28760000" is the success response code
        if (!"28760000".equals(rsp.getRespCode())) {
            // Any other code fails, including a null one, because equals is called on the literal.
            // The ApiException keeps the server's code and message.
            throw new ApiException(rsp.getRespCode(), rsp.getRespMsg());
        }
        return rsp.getData();
    }

    @Override
    public String getBaseUrl() {
        // With no explicit baseUrl, a configured base B gives B + efop-front/. Subclasses change
        // the suffix by overriding getPathPrefix.
        if (TextUtils.isEmpty(baseUrl)) {
            return CfaSDKConfig.get().getBaseUrl() + getPathPrefix();
        }
        return baseUrl;
    }

    protected String getPathPrefix() {
        return "efop-front/";
    }
}
