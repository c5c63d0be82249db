/*
 * Shows an error tip on the fragment's tip text and may play the matching voice clip, throttled by
 * timing fields kept on the fragment. The code serves both as the string resource shown and as the
 * key into soundIds. It sets view text, so it is posted to run on the UI thread.
 */
package app.face.live.fragment;

import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.normal.tools.WLogger;

import java.util.Map;

public class ErrorTipTask implements Runnable {
    public final FaceLiveFragment fragment;

    public final int code;

    public ErrorTipTask(FaceLiveFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        fragment.tipText.setText(code);

        //播放声音
        FaceLiveFragment f = fragment;
        int id = code;
        // In mute or silent mode the text stays but nothing plays.
        if (f.verifySdk.isMute()) {
            return;
        }
        if (f.verifySdk.isSilence()) {
            return;
        }
        if (f.tipVoiceEnabled && WbFaceVerifyConfig.getInstance().isPlayErrorTipVoice()) {
            // A clip counts as still playing while the time since the last one is at most
            // playDuration. With lastPlayTime 10000, playDuration 1700 and now 11500, the gap is
            // 1500, so nothing plays.
            boolean isInPlay = (System.currentTimeMillis() - f.lastPlayTime) <= f.playDuration;
            if (!isInPlay) {
                Map<Integer, Integer> soundIds = f.soundIds;
                if (soundIds != null) {
                    if (soundIds.containsKey(id)) {
                        int soundId = f.soundIds.get(id);
                        // A clip equal to the last one played is not played again.
                        if (f.lastSoundId != soundId) {
                            Map<Integer, Integer> soundDurations = f.soundDurations;
                            if (soundDurations != null) {
                                if (soundDurations.containsKey(soundId)) {
                                    // A clip of 1500 gives a 1700 ms window. Without a known
                                    // duration, the previous playDuration is kept.
                                    f.playDuration = f.soundDurations.get(soundId) + 200;
                                }
                            }
                            f.lastPlayTime = System.currentTimeMillis();
                            f.lastSoundId = soundId;
                            f.playSound(soundId);
                        }
                    }
                }
            } else {
                WLogger.d("FaceLiveFragment", "already in Play!");
            }
        }
    }
}
