/*
 * Stand-in for the maker's record library (lib.core.record, not served): records a verification
 * take into one MP4, the camera's NV21 frames through the platform's AVC encoder (MediaCodec) and
 * the microphone through the project's AacEncoder, both into a RotatingMuxer (MediaMuxer). The
 * microphone level goes to the AudioLevelListener set here.
 */
package lib.core.record.media.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;

import app.core.sdk.listener.AudioLevelListener;
import app.media.audio.AacEncoder;
import app.media.audio.RotatingMuxer;
import app.media.config.RecordConfig;

public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final VideoRecorder INSTANCE = new VideoRecorder();
    private static final long TIMEOUT_US = 10000L;

    private File outputDir;
    private RecordConfig recordConfig;
    private RotatingMuxer muxer;
    private MediaCodec videoEncoder;
    private AacEncoder audioEncoder;
    private AudioLevelListener levelListener;

    public static VideoRecorder getInstance() {
        return INSTANCE;
    }

    /** Makes the take directory: a folder of its own, since the upload page empties it. */
    public void init(Context context) {
        outputDir = new File(context.getFilesDir(), "recordverify" + File.separator + "takes");
        outputDir.mkdirs();
    }

    public String getOutputDir() {
        return outputDir.getPath();
    }

    public synchronized RecordConfig getRecordConfig() {
        return recordConfig;
    }

    /** Starts a take into config's file at config's size and frame rate; a running take ends first. */
    public synchronized void setRecordConfig(RecordConfig config) {
        stop();
        try {
            muxer = new RotatingMuxer(config.getFileName(), 2);
            int frameRate = Integer.parseInt(config.getFrameRate().name().replaceAll("\\D", ""));
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.getWidth(), config.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.getWidth() * config.getHeight() * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            videoEncoder.start();
            recordConfig = config;
        } catch (Exception e) {
            android.util.Log.e(TAG, "start failed: " + e);
            videoEncoder = null;
            return;
        }
        audioEncoder = new AacEncoder();
        audioEncoder.setSink(muxer);
        audioEncoder.setLevelListener(levelListener);
        audioEncoder.start();
    }

    public synchronized void setAudioLevelListener(AudioLevelListener listener) {
        levelListener = listener;
        if (audioEncoder != null) {
            audioEncoder.setLevelListener(listener);
        }
    }

    /** Encodes one NV21 frame of the take's size; dropped when no take runs. */
    public synchronized void recordFrame(byte[] nv21, int width, int height) {
        if (videoEncoder == null || nv21 == null || width != recordConfig.getWidth() || height != recordConfig.getHeight()) {
            return;
        }
        try {
            int index = videoEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = videoEncoder.getInputBuffer(index);
                input.clear();
                int frameSize = width * height * 3 / 2;
                byte[] nv12 = new byte[frameSize];
                System.arraycopy(nv21, 0, nv12, 0, width * height);
                // NV21 holds V before U; the encoder's semi-planar format wants U first
                for (int i = width * height; i + 1 < frameSize; i += 2) {
                    nv12[i] = nv21[i + 1];
                    nv12[i + 1] = nv21[i];
                }
                input.put(nv12);
                videoEncoder.queueInputBuffer(index, 0, frameSize, System.nanoTime() / 1000L, 0);
            }
            drain(false);
        } catch (Exception e) {
            android.util.Log.e(TAG, "encode failed: " + e);
        }
    }

    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int tries = 0; tries < 100; ) {
            int index = videoEncoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxer.addTrack(videoEncoder.getOutputFormat(), true);
            } else if (index < 0) {
                if (!endOfStream) {
                    return;
                }
                tries++;
            } else {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = videoEncoder.getOutputBuffer(index);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSample(output, info, true);
                }
                videoEncoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Ends the take (audio, video, file) and clears the record config; does nothing without one. */
    public synchronized void stop() {
        if (audioEncoder != null) {
            audioEncoder.requestStop();
            try {
                audioEncoder.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            try {
                int index = videoEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    videoEncoder.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    drain(true);
                }
                videoEncoder.stop();
                videoEncoder.release();
            } catch (Exception e) {
                android.util.Log.e(TAG, "stop failed: " + e);
            }
            videoEncoder = null;
        }
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                android.util.Log.e(TAG, "muxer stop failed: " + e);
            }
            muxer = null;
        }
        recordConfig = null;
    }
}
