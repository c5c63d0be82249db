/*
 * Counts down while driving an ArcLoadingView. Each tick sets progress in proportion to the time
 * elapsed over durationMillis, and finishing sets exactly targetProgress.
 */
package app.face.ui.dialog;

import android.os.CountDownTimer;

import com.webank.recordverify.ui.component.ArcLoadingView;

public class ArcProgressTimer extends CountDownTimer {
    public final int durationMillis;
    public final ArcLoadingView loadingView;
    public final float targetProgress;

    public ArcProgressTimer(ArcLoadingView arcLoadingView, long millisInFuture, long countDownInterval, float targetProgress, int durationMillis) {
        super(millisInFuture, countDownInterval);
        this.loadingView = arcLoadingView;
        this.targetProgress = targetProgress;
        this.durationMillis = durationMillis;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        // Sets the exact target, since the last tick may fall short of it.
        this.loadingView.setProgress(this.targetProgress);
    }

    @Override // android.os.CountDownTimer
    public void onTick(long millisUntilFinished) {
        // For example, with target 100, duration 1000 and 750 ms left, progress is 100 * 250 /
        // 1000 = 25.
        this.loadingView.setProgress((this.targetProgress * (this.durationMillis - millisUntilFinished)) / this.durationMillis);
    }
}
