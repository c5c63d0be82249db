/*
 * Encodes the fragment's buffered preview frames into an H.264 (video/avc) MP4 at
 * fragment.videoPath, using MediaCodec and MediaMuxer. It first sets up the shared VideoRecorder
 * unless it is already started: muxer, encoder, color format, and a MediaFormat built from the
 * fragment's bitrate, frame rate and key-frame interval. It then walks videoDatas, passing each
 * NV21 buffer through recorder.frameQueue, feeding one converted frame to the encoder and draining
 * at most one output sample to the muxer per pass. It blocks on a latch and on codec timeouts,
 * then posts ReflectTimeoutRunnable(false) to the UI thread and reports setup and encode times.
 */
package app.face.live.fragment;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.mbank.record.VideoRecorder;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import app.face.AnalyticsHolder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class VideoEncodeTask implements Runnable {
    public final FaceLiveFragment fragment;

    public VideoEncodeTask(FaceLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Rotation is read again for the frame loop below, so both parts use the same swap rule
        // but separate reads.
        int rotate = RotateSetting.getRotate();
        int width = fragment.previewWidth;
        int height = fragment.previewHeight;
        Log.i("FaceLiveFragment", "??Init encoder");
        long initStartTime = System.currentTimeMillis();
        // these rotations swap width and height
        if (rotate == 5 || rotate == 6 || rotate == 7 || rotate == 8) {
            int temp = width;
            width = height;
            height = temp;
        }
        // Setup runs only while recorder.encoderStarted is false. It becomes true only at the end of a
        // successful setup, so a failed setup is tried again on the next run.
        if (!fragment.recorder.encoderStarted) {
            WLogger.i("FaceLiveFragment", "codec info: rotatedWith: " + width + ",rotatedHeight: " + height
                    + " bitrate: " + fragment.bitRate + " framerate" + fragment.frameRate
                    + " iframeinterval" + fragment.iFrameInterval);
            // The fragment's settings are copied to locals once, so the MediaFormat below uses the
            // values present when setup started.
            VideoRecorder recorder = fragment.recorder;
            File file = new File(fragment.videoPath);
            int bitrate = fragment.bitRate;
            int frameRate = fragment.frameRate;
            int iFrameInterval = fragment.iFrameInterval;
            // Any failure breaks out of this block and leaves encoderStarted false. The setup time is still
            // reported after the block.
            startEncoding:
            {
                // MediaMuxer exists only from API 18, so older devices never start the encoder and
                // the loop below only counts frames.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    WLogger.w(VideoRecorder.TAG, "not support recording!");
                    break startEncoding;
                }
                Log.i(VideoRecorder.TAG, "startEncoding");
                // With recording disabled nothing is set up, and the loop below neither queues nor
                // encodes frames.
                if (!recorder.recordingEnabled) {
                    break startEncoding;
                }
                // videoWidth and videoHeight hold the rotated size. For example, a 640x480 preview with
                // rotate 6 becomes 480x640, and frames are converted to that size later.
                VideoRecorder.videoWidth = width;
                VideoRecorder.videoHeight = height;
                try {
                    // getCanonicalPath can throw IOException, and the MediaMuxer constructor
                    // throws when the file cannot be opened. Either ends setup here.
                    String canonicalPath = file.getCanonicalPath();
                    Log.i(VideoRecorder.TAG, "new MediaMuxer");
                    // An existing muxer is reused.
                    if (recorder.muxer == null) {
                        recorder.muxer = new MediaMuxer(canonicalPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w(VideoRecorder.TAG, "Unable to get path for " + file + "," + e.toString());
                    break startEncoding;
                }
                Log.i(VideoRecorder.TAG, "selectCodec");
                // Takes the first encoder in MediaCodecList order whose supported types include
                // video/avc, compared without case. The labeled break leaves both loops at once.
                MediaCodecInfo codecInfo = null;
                int codecCount = MediaCodecList.getCodecCount();
                selectCodec:
                for (int index = 0; index < codecCount; index++) {
                    MediaCodecInfo candidate = MediaCodecList.getCodecInfoAt(index);
                    if (!candidate.isEncoder()) {
                        continue;
                    }
                    String[] supportedTypes = candidate.getSupportedTypes();
                    for (String type : supportedTypes) {
                        if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            codecInfo = candidate;
                            break selectCodec;
                        }
                    }
                }
                // With no AVC encoder on the device, setup ends and the muxer already created is
                // kept.
                if (codecInfo == null) {
                    WLogger.e(VideoRecorder.TAG, "Unable to find an appropriate codec for video/avc");
                    break startEncoding;
                }
                Log.i(VideoRecorder.TAG, "found codec: " + codecInfo.getName());
                // Preset before probing. The probe result replaces it, and the catch puts the same
                // value back when getCapabilitiesForType throws.
                recorder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                try {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    // first accepted color format, 0 when none is accepted
                    int colorFormat = 0;
                    // Candidates are checked in the codec's own order, so the first of the five
                    // YUV420 layouts it lists wins. For example, a list of surface, planar,
                    // semi-planar yields planar.
                    for (int candidateFormat : capabilities.colorFormats) {
                        WLogger.d(VideoRecorder.TAG, "found colorformat: " + candidateFormat);
                        if (candidateFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                                || candidateFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
                                || candidateFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                || candidateFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                                || candidateFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            colorFormat = candidateFormat;
                            break;
                        }
                    }
                    recorder.colorFormat = colorFormat;
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.e(VideoRecorder.TAG, "Unable to find color format use default");
                    recorder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                }
                try {
                    // createByCodecName throws when the codec cannot be made, and setup then
                    // stops.
                    recorder.encoder = MediaCodec.createByCodecName(codecInfo.getName());
                    Log.i(VideoRecorder.TAG, "Create videoEncoder createByCodecName");
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.w(VideoRecorder.TAG, "Unable to create MediaCodec " + e.toString());
                    break startEncoding;
                }
                try {
                    // Uses the rotated size stored above, so the encoder expects frames of
                    // videoWidth by videoHeight.
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VideoRecorder.videoWidth, VideoRecorder.videoHeight);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, recorder.colorFormat);
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
                    // Configured as an encoder with no surface or crypto, so
                    // frames go in through input buffers.
                    recorder.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    recorder.encoder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    WLogger.e(VideoRecorder.TAG, "encoder configure failed:" + e.toString());
                    // On a configure or start failure, the codec is released and the field
                    // cleared, so the frame loop's null check sees no encoder.
                    recorder.encoder.release();
                    recorder.encoder = null;
                    break startEncoding;
                }
                Log.i(VideoRecorder.TAG, "Initialization complete. Starting encoder..." + Thread.currentThread().getName());
                // Only a run that gets here skips setup next time.
                recorder.encoderStarted = true;
            }
            // Setup time is reported even when setup failed or stopped early, as elapsed
            // milliseconds such as "42ms".
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(null, "velnedex_ytvideo_encoder_init",
                    System.currentTimeMillis() - initStartTime + "ms", null);
        }
        Log.i("FaceLiveFragment","finish init Encoder");
        Log.i("FaceLiveFragment", "start encode");
        Log.i("FaceLiveFragment", "encodeVideo");
        // Encode time is measured from here and excludes setup.
        long encodeStartTime = System.currentTimeMillis();
        int frameRotate = RotateSetting.getRotate();
        int frameWidth = fragment.previewWidth;
        int frameHeight = fragment.previewHeight;
        if (frameRotate == 5 || frameRotate == 6 || frameRotate == 7 || frameRotate == 8) {
            int temp = frameHeight;
            frameHeight = frameWidth;
            frameWidth = temp;
        }
        WLogger.d("FaceLiveFragment", "收到视频上传通知，每帧width：" + frameWidth + " 每帧height: " + frameHeight);
        // Reset before the loop and incremented once per buffer whether or not it was encoded, so
        // it ends equal to videoDatas.length.
        fragment.encodedFrameCount = 0;
        for (int index = 0; index < fragment.videoDatas.length; index++) {
            // Each buffer is wrapped as NV21 with the rotated frame size. For example, rotate 6
            // turns a 640x480 preview into 480x640 images.
            YuvImage image = new YuvImage(fragment.videoDatas[index], ImageFormat.NV21, frameWidth, frameHeight, null);
            VideoRecorder recorder = fragment.recorder;
            // A frame is queued only when recording is on and both encoder and muxer exist.
            // Otherwise it is logged and dropped.
            if (recorder.recordingEnabled) {
                if (recorder.encoder != null && recorder.muxer != null) {
                    recorder.frameQueue.add(image);
                    // The latch is read and counted down under frameLock, the same lock the
                    // waiting side uses to replace it, so a waiter on an empty queue is woken by
                    // this frame.
                    synchronized (recorder.frameLock) {
                        CountDownLatch latch = recorder.startLatch;
                        // Skips a latch that is null before any wait or already released, so
                        // countDown is only called on a pending one.
                        if (latch != null && latch.getCount() > 0L) {
                            recorder.startLatch.countDown();
                        }
                    }
                } else {
                    Log.d(VideoRecorder.TAG, "Failed to queue frame. Encoding not started");
                }
            }
            // Needs a finished setup (encoderStarted). When stopped is set and the queue is empty, this frame is
            // skipped instead of awaited.
            if (recorder.recordingEnabled && recorder.encoderStarted && (!recorder.stopped || recorder.frameQueue.size() != 0)) {
                YuvImage frame = recorder.frameQueue.poll();
                // Queue is empty. A new latch is published under frameLock before waiting, so the
                // countDown on the queuing side hits the same latch. If interrupted, the second
                // poll may still return null.
                if (frame == null) {
                    CountDownLatch latch;
                    synchronized (recorder.frameLock) {
                        latch = recorder.startLatch = new CountDownLatch(1);
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A null result here, as with an empty first poll, skips encoding for this
                    // pass.
                    frame = recorder.frameQueue.poll();
                }
                if (frame != null) {
                    try {
                        // recorder.convertYuv420 produces the encoder's input bytes at videoWidth
                        // by videoHeight from the queued image.
                        byte[] frameData = recorder.convertYuv420(VideoRecorder.videoWidth, VideoRecorder.videoHeight, frame);
                        // Waits up to 200 ms (200000 microseconds) for an input buffer. On timeout
                        // this frame's data is dropped and frameCount does not advance.
                        int inputIndex = recorder.encoder.dequeueInputBuffer(200000L);
                        // Timestamps step at 30 per second, e.g. frameCount=3 gives 3*1000000/30 + 132 =
                        // 100132 microseconds.
                        long presentationTimeUs = recorder.frameCount * 1000000L / 30 + 132L;
                        // A negative index means no input buffer came free in time. The code still
                        // goes on to try draining output.
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer;
                            // getInputBuffer is API 21 and later; older releases index the buffer
                            // array.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                inputBuffer = recorder.encoder.getInputBuffer(inputIndex);
                            } else {
                                inputBuffer = recorder.encoder.getInputBuffers()[inputIndex];
                            }
                            // clear resets position and limit so put writes from the start. A
                            // frame larger than the buffer throws BufferOverflowException, which
                            // the catch below handles.
                            inputBuffer.clear();
                            inputBuffer.put(frameData);
                            // Queues exactly the frame's bytes from offset 0 with the computed
                            // timestamp. frameCount rises only after the buffer is queued.
                            recorder.encoder.queueInputBuffer(inputIndex, 0, frameData.length, presentationTimeUs, 0);
                            recorder.frameCount++;
                        }
                        // At most one output buffer is taken per pass, waiting up to 200 ms.
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputIndex = recorder.encoder.dequeueOutputBuffer(bufferInfo, 200000L);
                        // When the output format changed, the new format is handed to the recorder.
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            WLogger.e(VideoRecorder.TAG, "No output from encoder available");
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat outputFormat = recorder.encoder.getOutputFormat();
                            recorder.addTrack(VideoRecorder.TrackType.VideoType, outputFormat);
                        } else if (outputIndex < 0) {
                            WLogger.e(VideoRecorder.TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
                        } else if (bufferInfo.size != 0) {
                            ByteBuffer outputBuffer;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                outputBuffer = recorder.encoder.getOutputBuffer(outputIndex);
                            } else {
                                outputBuffer = recorder.encoder.getOutputBuffers()[outputIndex];
                            }
                            if (outputBuffer != null) {
                                // Position and limit restrict the buffer to this sample's bytes.
                                // For example, offset 0 and size 1200 expose bytes 0 to 1199.
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                // Writes are made while holding the muxer object's lock, so any
                                // writer locking the same object cannot interleave with this one.
                                synchronized (recorder.muxer) {
                                    recorder.muxer.writeSampleData(recorder.videoTrackIndex, outputBuffer, bufferInfo);
                                }
                                // The buffer goes back to the codec after the write. false means
                                // nothing is rendered, since no surface is configured.
                                recorder.encoder.releaseOutputBuffer(outputIndex, false);
                            } else {
                                WLogger.e(VideoRecorder.TAG, "encoderOutputBuffer " + outputIndex + " was null");
                            }
                        }
                    } catch (Exception e) {
                        // The stack trace is rendered to a string so it reaches WLogger. Any
                        // failure in conversion, queueing or muxing drops only this frame, and the
                        // loop goes on.
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        e.printStackTrace(printWriter);
                        String stackTrace = stringWriter.toString();
                        try {
                            stringWriter.close();
                            printWriter.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                        WLogger.e(VideoRecorder.TAG, stackTrace);
                        e.printStackTrace();
                    }
                }
            }
            fragment.encodedFrameCount++;
        }
        Log.i("FaceLiveFragment","encode finish");
        Log.i("FaceLiveFragment", "onEncodeFinish");
        Log.i("FaceLiveFragment", "checkEncodeFinished");
        // Posted with false on every run that reaches the end of the loop. UploadCountDownTimer
        // posts the same runnable with true.
        ThreadOperate.runOnUiThread(new ReflectTimeoutRunnable(fragment, false));
        AnalyticsHolder.getInstance();
        // Reports the elapsed milliseconds of the frame loop only.
        AnalyticsHolder.service.trackCustomKVEvent(null, "velnedex_ytvideo_encoder_finish",
                System.currentTimeMillis() - encodeStartTime + "ms", null);
    }
}
