/*
 * Handles a failed reflect live check. It logs and reports the result and message, then on the UI
 * thread stops the reflect step and shows an error built from the failure details.
 */
package app.face.live.fragment;

import android.view.View;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import app.face.AnalyticsHolder;

public class ReflectFailureCallback implements YTAGReflectLiveCheckInterface.e {
    public final FaceLiveFragment fragment;

    public ReflectFailureCallback(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(final int result, final String message, final String tips) {
        WLogger.w("FaceLiveFragment", "YTAGReflectLiveCheckInterface onFailed!result=" + result + ",message=" + message + ",tips=" + tips);

        AnalyticsHolder.getInstance();
        // The reported value joins result and message. For example, 7 and "timeout" give
        // "7,timeout".
        AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "velnedex_light_error", result + "," + message, null);

        ThreadOperate.runOnUiThread(new Runnable() {
            // Runs on the UI thread because it hides a view and shows the error. pendingCallback
            // is cleared before the light state changes.
            public void run() {
                FaceLiveFragment f = ReflectFailureCallback.this.fragment;
                f.pendingCallback = null;
                f.changeLightState(3);
                ReflectFailureCallback.this.fragment.reflectView.setVisibility(View.GONE);
                // Joins all three parts, so 7, "timeout" and "x" give "7,timeout,x". The same text
                // is passed to showError as the detail.
                ReflectFailureCallback.this.fragment.errorDetail = result + "," + message + "," + tips;
                f = ReflectFailureCallback.this.fragment;
                f.showError("WBFaceErrorDomainNativeProcess", 21005, "运行资源不足，请清理重试", f.errorDetail);

            }
        });
    }
}
