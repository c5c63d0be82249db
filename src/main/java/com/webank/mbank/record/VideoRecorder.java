/*
 * Holds the shared state for encoding YUV frames into a muxed video file: codec, muxer, frame
 * queue, locks and flags. convertYuv420 rewrites one frame's chroma bytes into the layout that
 * colorFormat selects, reusing a single buffer. addTrack registers tracks with the muxer under
 * muxerLock, starts it, and wakes any thread waiting on that lock.
 */
package com.webank.mbank.record;

import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class VideoRecorder {

    public static final String TAG = "a";

    public static int videoWidth;

    public static int videoHeight;


    public MediaCodec encoder;

    public ConcurrentLinkedQueue<YuvImage> frameQueue = new ConcurrentLinkedQueue<>();


    public boolean muxerStarted = false;

    public MediaMuxer muxer;
    public final Object frameLock = new Object();
    public final Object muxerLock = new Object();
    public int videoTrackIndex;


    public byte[] yuvBuffer;

    public CountDownLatch startLatch;


    public boolean recordingEnabled = false;


    public int frameCount = 0;

    public int trackCount = 0;

    public boolean stopped = false;
    /** Set once the encoder is configured and started; frames are encoded only then. */
    public boolean encoderStarted = false;
    public boolean released = false;

    public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

    public VideoRecorder(RecordListener listener, boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    /**
     * Returns the shared yuvBuffer, not a copy, so the next call overwrites it. The buffer is
     * sized width*height*3/2 on the first call and then reused, so every call must pass the same
     * dimensions.
     */
    public final byte[] convertYuv420(int width, int height, YuvImage yuvImage) {
        byte[] rawImage;
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            if (yuvBuffer == null) {
                yuvBuffer = new byte[width * height * 3 / 2];
            }
            byte[] bytes = yuvImage.getYuvData();

            // The first width*height bytes are luma and are copied unchanged; for example, 640x480
            // gives 307200 luma bytes and a 460800-byte buffer.
            int imageSize = width * height;
            if (imageSize >= 0) {
                System.arraycopy(bytes, 0, yuvBuffer, 0, imageSize);
            }

            // 交换每对相邻的UV字节
            int uvCount = imageSize;
            // Swaps each byte pair in the chroma region. Pairs start on odd indices' left
            // neighbours, which line up with the chroma start when width*height is even; for
            // imageSize 8, index 9 swaps with 8 and 11 with 10.
            while (uvCount < imageSize * 3 / 2) {
                if ((uvCount + 1) % 2 == 0) {
                    yuvBuffer[uvCount] = bytes[uvCount - 1];
                    yuvBuffer[uvCount - 1] = bytes[uvCount];
                }
                uvCount++;
            }
            rawImage = yuvBuffer;
        } else {
            if (yuvBuffer == null) {
                yuvBuffer = new byte[width * height * 3 / 2];
            }
            byte[] bytes = yuvImage.getYuvData();

            int imageSize = width * height;
            if (imageSize >= 0) {
                System.arraycopy(bytes, 0, yuvBuffer, 0, imageSize);
            }

            //UV同理，U...V.
            int uvCount = imageSize;

            //对于UV，刚好Y的1/4，但是是UV交替。
            //UV总是在1/4处.
            int vIndex = imageSize + imageSize / 4;
            int uIndex = imageSize;
            // Splits interleaved chroma into two planes: the first byte of each pair goes to the
            // plane a quarter of imageSize further on, the second to the plane at imageSize. For
            // imageSize 8: bytes[8] goes to 10, bytes[9] to 8, bytes[10] to 11, bytes[11] to 9.
            while (uvCount < imageSize * 3 / 2) {
                yuvBuffer[vIndex] = bytes[uvCount];
                yuvBuffer[uIndex] = bytes[uvCount + 1];
                vIndex++;
                uIndex++;
                uvCount += 2;
            }
            rawImage = yuvBuffer;
        }
        return rawImage;
    }


    /**
     * Runs under muxerLock, only before the muxer has started, and needs muxer to be set. Only the
     * video index is stored. Because one track is enough, the first call starts the muxer, so any
     * later track is skipped.
     */
    public final void addTrack(TrackType trackType, MediaFormat format) {
        synchronized (muxerLock) {
            if (!muxerStarted) {
                if (trackType == TrackType.VideoType) {
                    videoTrackIndex = muxer.addTrack(format);
                    trackCount++;
                }
                if (trackType == TrackType.AudioType) {
                    muxer.addTrack(format);
                    trackCount++;
                }
                if (trackCount >= 1) {
                    Log.i(TAG, "Media muxer is starting...");
                    muxer.start();
                    muxerStarted = true;
                    muxerLock.notifyAll();
                }
            }
        }
    }


    public enum TrackType {
        VideoType,
        AudioType
    }

    public interface RecordListener {
    }

}
