/*
 * Starts the reflect live check. It resets the fragment's reflect state, reads the color data from
 * the SDK, and starts the check with the current rotation.
 */
package app.face.live.fragment;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;
import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.normal.tools.WLogger;

public class ReflectStartTask implements Runnable {
    public final FaceLiveFragment fragment;

    public ReflectStartTask(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WLogger.d("FaceLiveFragment", "startReflect：" + Thread.currentThread().getName());

        fragment.setReflectState(-1);
        String color = fragment.verifySdk.getColorData();
        WLogger.d("FaceLiveFragment", "colorData=" + color);

        // cancel is called before start. Callbacks go to the fragment's shared reflectHolder, and
        // failures go to a new ReflectFailureCallback.
        YTAGReflectLiveCheckInterface.cancel();
        YTAGReflectLiveCheckInterface.start(fragment.getActivity(), fragment.reflectHolder, RotateSetting.getRotate(), color, new ReflectFailureCallback(fragment));
    }
}
