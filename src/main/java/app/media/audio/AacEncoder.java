/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own thread, reports a loudness level
 * for each read chunk, encodes the chunks to AAC-LC with MediaCodec and writes the encoded samples
 * to a weakly referenced RotatingMuxer as its audio track. run starts the recorder and then the
 * encoder, loops until requestStop sets the volatile flag, and always releases the codec and then
 * the recorder in its finally block. The codec's output format is kept under the instance lock, so
 * setSink and the format-change branch of encodeFrame can hand the track to the sink in either
 * order.
 */
package app.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;

import app.core.sdk.listener.AudioLevelListener;
import app.face.AnalyticsHolder;

import com.webank.normal.tools.WLogger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AacEncoder extends Thread {
    /** 编解码器等待超时时间（微秒）*/
    private static final long DEFAULT_TIMEOUT = 10000L;
    /** 录音最小缓存区大小*/
    private static final int MIN_BUFFER_SIZE = 1600;
    /** 每次读取的录音数据大小*/
    private static final int READ_SIZE = 1024;

    /**
     * Created by startAudioRecord on the run thread and set back to null once stopped and
     * released.
     */
    private AudioRecord audioRecord;

    /**
     * Stays null if no AAC encoder exists or creation fails; encodeFrame then throws
     * NullPointerException, which run catches, so the loop keeps reading audio without producing
     * output.
     */
    private MediaCodec codec;
    /**
     * Held weakly, so this encoder does not keep the muxer alive; once it is collected, encoded
     * samples are simply not written.
     */
    private WeakReference<RotatingMuxer> sinkRef;
    /**
     * Last format reported by the codec, kept so that a sink attached afterwards can still
     * register the audio track.
     */
    private MediaFormat outputFormat;
    private AudioLevelListener levelListener;
    /**
     * Written by the caller's thread in requestStop and read by the loop in run, hence volatile.
     */
    private volatile boolean stopRequested = false;
    /** 录音开始时间*/
    private long startTimeUs = 0;
    public AacEncoder() {
    }

    /**
     * Synchronized with the INFO_OUTPUT_FORMAT_CHANGED branch: if the format is already known the
     * track is added here, otherwise it is added there when the format arrives.
     */
    public synchronized void setSink(RotatingMuxer sink) {
        sinkRef = new WeakReference<>(sink);

        if (sink != null && outputFormat != null) {
            sink.addTrack(outputFormat, false);//as audio track
        }
    }


    public void setLevelListener(AudioLevelListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * Queues one chunk, or an end-of-stream flag when data is null or length is zero or less, then
     * drains output until dequeueOutputBuffer returns a negative code; the INFO codes are negative
     * too, so a format change also ends this pass and any remaining output is picked up on the
     * next call.
     */
    private void encodeFrame(byte[] inputData, /** null means flush */int length) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();

        //encode to outputBuffers
        int inputBufferIndex = codec.dequeueInputBuffer(DEFAULT_TIMEOUT);
        // If no input buffer frees up within 10 ms the chunk is dropped, but pending output is
        // still drained below.
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer;
            if(!isLollipopOrLater()) {
                inputBuffer = inputBuffers[inputBufferIndex];//而低于API21时可以通过ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();来获取输入输出缓存
            }else {
                inputBuffer = codec.getInputBuffer(inputBufferIndex);
            }

            if (inputData != null && length > 0) {
                // Copies the whole array, but only the first length bytes are queued; the
                // timestamp is the submission time, not one derived from the sample count.
                inputBuffer.clear();
                inputBuffer.put(inputData);//把录音数据放到inputBuffer当中
                //把数据传给编码器
                codec.queueInputBuffer(inputBufferIndex,
                        0, length, nextTimestamp(), 0);
            } else {
                // reach the end of stream
                codec.queueInputBuffer(inputBufferIndex,
                        0, 0, nextTimestamp(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }


        //encode from inputBuffer to outputBuffer
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex;
        do {
            outputBufferIndex = codec.dequeueOutputBuffer(
                    bufferInfo, DEFAULT_TIMEOUT);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {//是 try again later.
                /*the outputBuffer is not ready, do nothing*/
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {//输出buffer改变。那么需要重新得到输出ByteBuffer缓冲区数组。
                if(!isLollipopOrLater()) {
                    outputBuffers = codec.getOutputBuffers();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {//MediaFormat改变。需要把新的输出格式作为音频轨道交给sink。
                synchronized (AacEncoder.this) {
                    outputFormat = codec.getOutputFormat();
                    if (sinkRef != null) {
                        RotatingMuxer sink = sinkRef.get();
                        if (sink != null) {
                            sink.addTrack(outputFormat, false);
                        }
                    }
                }
            } else {//表示是正常的。
                // Config data goes to the sink through the output format, so its size is zeroed to
                // release the buffer without writing it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data is already part of the output format. Ignore it.
                    bufferInfo.size = 0;
                }

                // Stream has ended
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }

                ByteBuffer outputBuffer;
                if(!isLollipopOrLater()) {
                    outputBuffer = outputBuffers[outputBufferIndex];
                }else {
                    outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                }

                if (bufferInfo.size != 0) {
                    if (outputBuffer == null) {
                        throw new RuntimeException("encodecOutputBuffer" + outputBufferIndex + "was null");
                    }

                    /** 低版本需手动设置输出数据的范围*/
                    if(isLegacySdk()) {
                        // On API 19 and lower the buffer's range is set by hand so the sink sees
                        // only the bytes reported in bufferInfo.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    }

                    if (sinkRef != null) {
                        RotatingMuxer sink = sinkRef.get();
                        if (sink != null) {
                            sink.writeSample(
                                    outputBuffer, bufferInfo, false);
                        }
                    }
                }

                //这一步调用释放了在缓冲区数组中的对应的Buffer
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
        } while (outputBufferIndex >= 0);
    }


    /**
     * Current monotonic time in microseconds, raised to startTimeUs if it is earlier; e.g. now
     * 4,000,000 with a start of 5,000,000 returns 5,000,000.
     */
    private long nextTimestamp() {
        long currentTime = System.nanoTime() / 1000L;//us
        if (currentTime < startTimeUs) {// 小于录音开始时间时，取开始时间
            currentTime += (startTimeUs - currentTime);
        }
        return currentTime;
    }

    public void requestStop() {
        stopRequested = true;
    }


    /** 停止编码器*/
    private void stopEncoder() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }

    public void stopAudioRecord() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Returns the first encoder, in MediaCodecList order, whose supported types match mime
     * ignoring case, or null if none does.
     */
    private MediaCodecInfo findEncoder(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int idx = 0; idx < types.length; ++idx) {
                if (types[idx].equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }


    /** 开启录音*/
    private void startAudioRecord() {

        // At 8000 Hz, 16-bit mono the stream is 16,000 bytes per second, so the 1600-byte floor
        // gives the recorder at least 100 ms of buffering.
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        /** 最小缓存区*/
        if(bufferSize < MIN_BUFFER_SIZE) {
            bufferSize = MIN_BUFFER_SIZE;
        }

        // Applies to the calling thread, which is the run thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);//音频录制线程使用THREAD_PRIORITY_AUDIO优先级
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
    }

    /** 开启编码器*/
    private void startEncoder() {
        // Returning here leaves codec null; recording still proceeds in run.
        MediaCodecInfo mediaCodecInfo = findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);
        if (mediaCodecInfo == null) {
            return;
        }

        try {
            codec = MediaCodec.createByCodecName(//通过指定编码器的名字来创建
                    mediaCodecInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.w("AACEncodeConsumer","创建编码器失败"+e.getMessage());
            AnalyticsHolder.getInstance().trackEvent(null, "create_audio_encoder_failed", e.toString(), null);
        }

        // 16 kbps AAC-LC at 8 kHz mono; the 1600-byte maximum input exceeds the 1024-byte chunks
        // that run reads.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME,
                MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1600);
        if(codec != null) {
            codec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

    }

    /**
     * Reads little-endian 16-bit samples, folds negatives to a magnitude, divides the sum by the
     * byte count and by 2 (a quarter of the mean magnitude) and returns 10·log10(x + 1); silence
     * gives 0, and 512 samples of 1000 give total 512000, x = 250, level about 24.0.
     */
    public static double computeLevel(byte[] data) {
        double total = 0;
        for (int i = 0; i < data.length; i += 2) {
            int s = ((data[i + 1] & 0xFF) << 8) | (data[i] & 0xFF);
            // Two's-complement negatives: -1 (65535) becomes 0 and -32768 (32768) becomes 32767.
            if (s >= 32768)
                s = 65535 - s;
            total += Math.abs(s);
        }

        double energy = Math.log10(total / data.length / 2.0 + 1.0) * 10.0;
        return energy;
    }

    private boolean isLegacySdk() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void run() {
        startAudioRecord();
        try {
            startEncoder();
            while (!stopRequested) {
                if (audioRecord != null) {
                    // A fresh zero-filled array each pass; computeLevel scans all 1024 bytes even
                    // when fewer were read.
                    byte[] buffer = new byte[READ_SIZE];
                    int length = audioRecord.read(buffer, 0, READ_SIZE);
                    // read returns a negative error code or zero when no data arrives, and such
                    // chunks are skipped.
                    if (length > 0) {
                        //录制
                        try {
                            double level = computeLevel(buffer);
                            if (levelListener != null) {
                                levelListener.onAudioLevel(level);
                            }

                            encodeFrame(buffer, length);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            //停止编码器并释放MediaCodec实例。
            stopEncoder();
            //停止音频采集并释放AudioRecord实例。
            stopAudioRecord();
        }
    }
}
