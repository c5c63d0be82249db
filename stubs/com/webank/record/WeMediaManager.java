/*
 * Stand-in for the maker's media/record library (com.webank.record, not served): records the
 * camera's NV21 preview frames with the platform's AVC encoder (MediaCodec) into a raw .h264 file,
 * and wraps that stream into an .mp4 (MediaMuxer) on request. Video only: the callers record muted.
 */
package com.webank.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WeMediaManager {
    private static final String TAG = "WeMediaManager";
    private static final int FRAME_RATE = 30;
    private static final long TIMEOUT_US = 10000L;

    private boolean debug;
    private MediaCodec encoder;
    private FileOutputStream h264Out;
    private String videoPath;
    private String mp4Path;
    private MediaFormat outputFormat;
    private long startNanos;
    private long maxDurationUs;
    private long writtenBytes;
    /** Per encoded frame: offset in the .h264 file, size, presentation time, flags. */
    private final List<long[]> samples = new ArrayList<>();

    public interface WeMediaWrapMp4FinishedCallback {
        void onWrapFinished();
    }

    public void setIsDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Starts a recording of width x height frames into outputPath (a directory). recordTime, when
     * it is a number of seconds, limits the recorded length. Returns false when no encoder opens.
     */
    public synchronized boolean start(String outputPath, int bitRate, int width, int height, String recordTime, boolean mute) {
        try {
            File dir = new File(outputPath);
            dir.mkdirs();
            String base = "wbVideo" + System.currentTimeMillis();
            videoPath = new File(dir, base + ".h264").getPath();
            mp4Path = new File(dir, base + ".mp4").getPath();
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            h264Out = new FileOutputStream(videoPath);
            samples.clear();
            writtenBytes = 0;
            outputFormat = null;
            maxDurationUs = seconds(recordTime) * 1000000L;
            startNanos = System.nanoTime();
            log("start " + width + "x" + height + " -> " + videoPath + (mute ? "" : " (audio not recorded)"));
            return true;
        } catch (Exception e) {
            WeMediaLogger.e(TAG, "start failed: " + e);
            release();
            return false;
        }
    }

    private static long seconds(String recordTime) {
        try {
            long value = Long.parseLong(recordTime.trim());
            return value > 0 ? value : Long.MAX_VALUE / 1000000L;
        } catch (RuntimeException e) {
            return Long.MAX_VALUE / 1000000L;
        }
    }

    /** Encodes one NV21 frame of the size given to start; frames past recordTime are dropped. */
    public synchronized void onPreviewFrame(byte[] nv21) {
        if (encoder == null || nv21 == null) {
            return;
        }
        long ptsUs = (System.nanoTime() - startNanos) / 1000L;
        if (ptsUs > maxDurationUs) {
            return;
        }
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                // NV21 holds V before U; the encoder's semi-planar format wants U first
                byte[] nv12 = nv21.clone();
                for (int i = nv12.length - nv12.length / 3; i + 1 < nv12.length; i += 2) {
                    nv12[i] = nv21[i + 1];
                    nv12[i + 1] = nv21[i];
                }
                input.put(nv12);
                encoder.queueInputBuffer(index, 0, nv12.length, ptsUs, 0);
            }
            drain(false);
        } catch (Exception e) {
            WeMediaLogger.e(TAG, "encode failed: " + e);
        }
    }

    private void drain(boolean endOfStream) throws Exception {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int tries = 0; tries < 100; ) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = encoder.getOutputFormat();
            } else if (index < 0) {
                if (!endOfStream) {
                    return;
                }
                tries++;
            } else {
                ByteBuffer output = encoder.getOutputBuffer(index);
                if (info.size > 0) {
                    byte[] data = new byte[info.size];
                    output.position(info.offset);
                    output.get(data);
                    h264Out.write(data);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        samples.add(new long[]{writtenBytes, info.size, info.presentationTimeUs, info.flags});
                    }
                    writtenBytes += info.size;
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Ends the recording: flushes the encoder and closes the .h264 file. */
    public synchronized void stop() {
        if (encoder == null) {
            return;
        }
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
        } catch (Exception e) {
            WeMediaLogger.e(TAG, "stop failed: " + e);
        }
        release();
        log("stop: " + samples.size() + " frames, " + writtenBytes + " bytes");
    }

    private void release() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception e) {
            WeMediaLogger.e(TAG, "release failed: " + e);
        }
        encoder = null;
        try {
            if (h264Out != null) {
                h264Out.close();
            }
        } catch (Exception e) {
            WeMediaLogger.e(TAG, "close failed: " + e);
        }
        h264Out = null;
    }

    /** The raw H.264 stream. */
    public String getVideoPath() {
        return videoPath;
    }

    /** The MP4 that wrapWbVideo writes. */
    public String getMp4Path() {
        return mp4Path;
    }

    /** Stops the recording if it still runs, muxes the H.264 stream into the MP4, then calls back. */
    public void wrapWbVideo(WeMediaWrapMp4FinishedCallback callback) {
        synchronized (this) {
            stop();
            if (outputFormat != null && !samples.isEmpty()) {
                MediaMuxer muxer = null;
                try (RandomAccessFile in = new RandomAccessFile(videoPath, "r")) {
                    muxer = new MediaMuxer(mp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    int track = muxer.addTrack(outputFormat);
                    muxer.start();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    for (long[] sample : samples) {
                        byte[] data = new byte[(int) sample[1]];
                        in.seek(sample[0]);
                        in.readFully(data);
                        info.set(0, data.length, sample[2], (int) sample[3] & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
                    }
                    muxer.stop();
                    log("wrapped " + samples.size() + " frames into " + mp4Path);
                } catch (Exception e) {
                    WeMediaLogger.e(TAG, "wrap failed: " + e);
                } finally {
                    if (muxer != null) {
                        muxer.release();
                    }
                }
            }
        }
        if (callback != null) {
            callback.onWrapFinished();
        }
    }

    private void log(String msg) {
        if (debug) {
            WeMediaLogger.e(TAG, msg);
        } else {
            WeMediaLogger.i(TAG, msg);
        }
    }
}
