/*
 * Receives color, delay and end callbacks from the reflect check and turns them into fragment
 * state changes and UI work posted to the UI thread.
 */
package app.face.live.fragment;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;
import com.webank.mbank.facelight.contants.types.LightState;
import com.webank.normal.thread.ThreadOperate;

/**
 * Links the reflect live-check callbacks to this fragment; keeps the check's data for the upload.
 */
public class ReflectHolder implements YTAGReflectLiveCheckInterface.d_2 {
    public final FaceLiveFragment fragment;

    public String reflectData;

    public ReflectHolder(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onColor(int color) {
        // Only a color arriving while the fragment waits moves it to the reflect state. Later
        // colors leave the state as it is.
        if (fragment.lightState == LightState.STATE_WAIT) {
            fragment.changeLightState(LightState.STATE_REFLECT);
        }
        // The view change is posted to the UI thread instead of being made here.
        ThreadOperate.runOnUiThread(new ReflectColorTask(this, color));
    }

    @Override
    public void onDelayCalc() {
        // Delegates to a new DelayCalcListener for the fragment on each call.
        new DelayCalcListener(fragment).onDelayCalc();
    }

    @Override
    public void onReflectEnd(String data) {
        // Stored before the end runnable is posted, so reflectData is already set when that
        // runnable runs.
        reflectData = data;
        ThreadOperate.runOnUiThread(new ReflectEndRunnable(fragment));
    }
}
