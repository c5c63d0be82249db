/*
 * Holds the recording settings: an enabled flag, an output file name, a frame size defaulting to
 * 640×480, and a quality and frame rate defaulting to MIDDLE and 30 fps.
 */
package app.media.config;

import app.media.audio.RecordOptions;

public class RecordConfig {
    private boolean enabled;
    private String fileName;
    private int width = 640;
    private int height = 480;
    /**
     * Quality and frame rate have getters but no setters, so they keep these defaults.
     */
    private RecordOptions.Quality quality = RecordOptions.Quality.MIDDLE;
    private RecordOptions.FrameRate frameRate = RecordOptions.FrameRate._30fps;

    /**
     * The file name stays null until set.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public RecordOptions.FrameRate getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public RecordOptions.Quality getQuality() {
        return quality;
    }
}
