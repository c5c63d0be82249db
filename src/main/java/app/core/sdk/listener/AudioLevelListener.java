package app.core.sdk.listener;

/**
 * Receives the microphone level the audio encoder measures from each read buffer.
 */
public interface AudioLevelListener {
    void onAudioLevel(double level);
}
