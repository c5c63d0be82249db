/*
 * Countdown timer whose every tick plays the blink voice prompt through the owning live-detection
 * fragment and logs a blink action-tip analytics event; finishing does nothing.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import app.face.util.CountdownTimer;

import com.webank.cfasdk.R;

public class BlinkAction extends CountdownTimer {

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        FaceLiveFragment.playVoice(fragment, R.raw.wbcf_blinking);

        // getInstance is called before the static service field is read; its return value is not
        // used.
        AnalyticsHolder.getInstance();
        AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "velnedex_action_tips", "blink", null);
    }

    public final FaceLiveFragment fragment;

    public BlinkAction(FaceLiveFragment outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        fragment = outer;
    }
}
