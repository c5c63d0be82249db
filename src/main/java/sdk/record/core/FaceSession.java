package sdk.record.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.webank.recordverify.net.SignLogin;
import com.webank.recordverify.net.model.LoginParam;
import com.webank.recordverify.ui.RecordVerifyActivity;

import sdk.record.core.callback.RecordVerifyCallback;
import sdk.record.core.callback.ResultListener;
import velnedex.data.EventReporter;
import velnedex.data.FaceResult;

/**
 * The record SDK's session: the caller's result callback and the state of the running
 * verification (finished, face seen in the circle, voice heard).
 */
public class FaceSession {
    private static final FaceSession INSTANCE = new FaceSession();

    private RecordVerifyCallback callback;
    private volatile boolean finished;
    private volatile boolean face;
    private volatile boolean voice;

    public static FaceSession getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in to the record backend (LoginParam.loginBaseUrl); the upload later uses the values it
     * stores. Parameters that are missing or whose key licence fails end in 11000 without a request.
     */
    public void login(Context context, LoginParam param, ResultListener listener) {
        if (!param.checkParamValid(context)) {
            EventReporter error = new EventReporter();
            error.reportEvent("11000");
            error.reportError("login param or keyLicence is not valid");
            listener.onFailure(error);
            return;
        }
        new SignLogin().login(param, listener);
    }

    /**
     * Starts a record verification with config ("sdkConfig"); its result goes to callback. Sign in
     * first.
     */
    public void startRecordVerify(Context context, FaceResult config, RecordVerifyCallback callback) {
        this.callback = callback;
        finished = false;
        face = false;
        voice = false;
        Intent intent = new Intent(context, RecordVerifyActivity.class);
        intent.putExtra("sdkConfig", config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public RecordVerifyCallback getCallback() {
        return callback;
    }

    public void setCallback(RecordVerifyCallback callback) {
        this.callback = callback;
    }

    /** The verification has ended (or is ending) and its result is being reported. */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFaceInFrame(boolean face) {
        this.face = face;
    }

    public boolean hasFace() {
        return face;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public boolean hasVoice() {
        return voice;
    }

    public boolean isHeadsetPlugged(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    /** Music volume as a share of its maximum. */
    public float getVolumeRatio(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null || am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) <= 0) {
            return 0f;
        }
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
