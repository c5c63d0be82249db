/*
 * Plays one short sound through a single-stream SoundPool on the ring stream: a sound is loaded
 * first, play() then uses the last loaded id, and release() frees the pool.
 */
package com.webank.mbank.qrscan.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.webank.cfasdk.R;

public class SoundPlayer {

    private SoundPool soundPool;

    private int soundId = -1;

    public SoundPlayer() {
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
    }


    public void loadCorrectVoice(Context context) {
        loadSound(context, R.raw.voice_correct);
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public void loadSound(Context context, int voiceResId) {
        soundId = soundPool.load(context, voiceResId, 1);
    }

    public void play() {
        // A value of -1 means nothing has been loaded yet, so play does nothing until loadSound
        // has run.
        if (soundId == -1) {
            return;
        }
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

}
