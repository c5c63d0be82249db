/*
 * Fetches a remote config list by GET and passes it to the callback as GetLightFaceConfigResponse.
 */
package com.webank.mbank.facelight.net;

import com.webank.mbank.wehttp2.SimpleReq;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.Serializable;
import java.util.List;

public class GetReflectFaceConfig {

    static public class GetLightFaceConfigResponse implements Serializable {
        public List<String> androidLightControlList;
    }


    public static void requestExec(boolean debug, String h5Url,
            WeReq.Callback<GetLightFaceConfigResponse> resultCallback) {

        // Builds a fresh client for each call instead of using the shared HcHttp client, so this
        // request gets none of its base URL, cookie or retry settings.
        WeOkHttp myOkHttp = new WeOkHttp();
        // 14 is passed for each of the three timeouts; full bodies are logged only when debug is
        // true.
        myOkHttp.config().timeout(14L, 14L, 14L)
                .log(debug ? WeLog.Level.BODY : WeLog.Level.NONE, new WeLog.Logger() {
                    @Override
                    public void log(String message) {
                        WLogger.d("GetReflectFaceConfig", message);
                    }
                });
        SimpleReq bodyReq = myOkHttp.get(h5Url);
        bodyReq.execute(resultCallback);
    }
}
