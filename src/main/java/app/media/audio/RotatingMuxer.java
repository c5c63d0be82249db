package app.media.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MP4 muxer shared by the video and audio encoders. It starts once all expected tracks are added;
 * samples that arrive before that are dropped.
 */
public class RotatingMuxer {
    private final MediaMuxer muxer;
    private final int expectedTracks;
    private int addedTracks;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;

    public RotatingMuxer(String path, int expectedTracks) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.expectedTracks = expectedTracks;
    }

    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        if (started || (isVideo ? videoTrack : audioTrack) >= 0) {
            return;
        }
        int index = muxer.addTrack(format);
        if (isVideo) {
            videoTrack = index;
        } else {
            audioTrack = index;
        }
        if (++addedTracks >= expectedTracks) {
            muxer.start();
            started = true;
        }
    }

    public synchronized void writeSample(ByteBuffer data, MediaCodec.BufferInfo info, boolean isVideo) {
        if (started) {
            muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
        }
    }

    /** Finishes the file; returns whether it holds the tracks (it was started). */
    public synchronized boolean stop() {
        boolean wasStarted = started;
        if (started) {
            muxer.stop();
            started = false;
        }
        muxer.release();
        return wasStarted;
    }
}
