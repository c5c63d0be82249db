/*
 * Reacts to the reflection process's delay-calculation notice by moving the live fragment from
 * light state 1 to light state 2 and recording an analytics event. In any other state it only logs
 * a warning, so the notice cannot move the fragment backward or skip states.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import com.webank.mbank.facelight.process.listeners.ReflectNotice;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

public class DelayCalcListener implements ReflectNotice {
    public final FaceLiveFragment faceFragment;

    public DelayCalcListener(FaceLiveFragment faceFragment) {
        this.faceFragment = faceFragment;
    }

    @Override
    public void onDelayCalc() {
        // The notice may arrive off the main thread, so the state check and the change are posted
        // to the UI thread, where the fragment's other UI work runs.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WLogger.d("FaceLiveFragment","onDelayCalc");
                // only light state 1 may switch to the delayed-detection state 2
                if (faceFragment.lightState == 1) {
                    faceFragment.changeLightState(2);
                    AnalyticsHolder.getInstance().service.trackCustomKVEvent(faceFragment.getActivity(),
                            "velnedex_reflect_delaycal", null, null);
                } else {
                    WLogger.w("FaceLiveFragment", "curLightState：" + faceFragment.lightState + ",cant switch to STATE_DETECT_DELAY");
                }
            }
        });
    }
}
