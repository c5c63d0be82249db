/*
 * Posts raw bytes to a URL as an octet-stream body and waits for the parsed response. It returns
 * null instead of throwing when any exception occurs during the call.
 */
package com.webank.mbank.turingfacedefend.net;

import okhttp3.Response;
import com.webank.mbank.wehttp2.WeOkHttp;

public class InitTuringToken {

    private static final String TAG = "InitTuringToken";

    public static Response requestExec(WeOkHttp weOk, String url, byte[] body){
        try {

            Response response = weOk.post(url)
                    .bodyOctet(body)
                    .execute(Response.class);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
