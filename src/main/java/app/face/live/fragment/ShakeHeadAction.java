/*
 * Countdown timer whose every tick plays the shake-head voice prompt through the owning
 * live-detection fragment and logs a shakeHead action-tip analytics event; finishing does nothing.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import app.face.util.CountdownTimer;

import com.webank.cfasdk.R;

public class ShakeHeadAction extends CountdownTimer {

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        FaceLiveFragment.playVoice(fragment, R.raw.wbcf_shake_head);

        // getInstance is called before the static service field is read; its return value is not
        // used.
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "velnedex_action_tips", "shakeHead", null);
    }

    public final FaceLiveFragment fragment;

    public ShakeHeadAction(FaceLiveFragment outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        fragment = outer;
    }
}
