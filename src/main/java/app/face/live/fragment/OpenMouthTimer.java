/*
 * Countdown timer that plays the open-mouth voice prompt through the fragment on each onTick call.
 * Each tick also logs an "openMouth" action-tips analytics event. onFinish does nothing, so the
 * prompt repeats for as long as ticks arrive.
 */
package app.face.live.fragment;

import app.face.AnalyticsHolder;
import app.face.util.CountdownTimer;
import com.webank.cfasdk.R;

public class OpenMouthTimer extends CountdownTimer {
	
	public final FaceLiveFragment fragment;
	
	public OpenMouthTimer(FaceLiveFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		FaceLiveFragment.playVoice(this.fragment, R.raw.wbcf_open_mouth);
		AnalyticsHolder.getInstance();
		AnalyticsHolder.service.trackCustomKVEvent(fragment.getActivity(), "velnedex_action_tips", "openMouth", null);
	}

	@Override
	public void onFinish() {
	}
}
