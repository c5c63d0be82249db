package sdk.record.core;

import android.content.Context;
import android.media.AudioManager;

import sdk.record.core.callback.RecordVerifyCallback;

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
