/*
 * Routes the reflect check's native log lines to the debug log under a fixed tag and drops the
 * native tag. The fragment argument is not kept.
 */
package app.face.live.fragment;

import com.tencent.youtu.ytagreflectlivecheck.jni.YTAGReflectLiveCheckJNIInterface;
import com.webank.normal.tools.WLogger;

public class ReflectLogListener implements YTAGReflectLiveCheckJNIInterface.IYtLoggerListener {
    public ReflectLogListener(FaceLiveFragment fragment) {
    }

    @Override
    public void log(String tag, String message) {
        WLogger.d("morgan------", "tag-AGReflect--" + message);
    }
}
