/*
 * Countdown for the upload wait. Ticks are ignored and only the end does work.
 */
package app.face.live.fragment;

import android.util.Log;

import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import app.face.util.CountdownTimer;

public class UploadCountDownTimer extends CountdownTimer {
    public final FaceLiveFragment fragment;

    public UploadCountDownTimer(FaceLiveFragment fragment, long millisInFuture, long countdownInterval) {
        super(millisInFuture, countdownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        WLogger.d("FaceLiveFragment", "upload cdt onFinish!");
        Log.i("FaceLiveFragment", "checkEncodeFinished");
        // Posts ReflectTimeoutRunnable with true. VideoEncodeTask posts the same runnable with
        // false when encoding ends, so the two paths differ only by that flag.
        ThreadOperate.runOnUiThread(new ReflectTimeoutRunnable(fragment, true));
    }
}
