/*
 * Keeps an on-device log file and appends entries to it on a background HandlerThread. init
 * resolves the file, creates it if it is missing, empties it when the stored creation time is more
 * than an hour old, and starts a single writer thread. log queues text to that thread, and
 * stopThread ends the thread and clears it, after which log does nothing until init runs again. If
 * init fails, logFile becomes null and no thread is started.
 */
package com.webank.cfasdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.bugly.webank.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LogFileUtil {
    public static final String LOG_FILE_NAME = "cfa_app.log";
    /**
     * Read by the writer thread each time it handles a message, so entries go to whatever file
     * this points at then.
     */
    private static File logFile;
    private static LogWriterThread writeFileThread;

    private LogFileUtil() {
    }

    public static String getFilePath() {
        if (logFile != null) {
            return logFile.getAbsolutePath();
        }
        return "";
    }

    public static void init(Context context) {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        final long INTERVAL = 60 * 60 * 1000;
        long curTime = 0;
        FileOutputStream writer = null;

        try {
            logFile = new File(FileUtil.getFilesPath(context, LOG_FILE_NAME));
            long logFileCreateTime = PreferenceUtil.getLong(context, "logFileCreateTime", PreferenceUtil.getLong(context, "logFileCreateTime", 0L));

            curTime = System.currentTimeMillis();
            if (!logFile.exists()) {
                boolean ok = logFile.createNewFile();
                if (!ok) {
                    LogUtil.trace("LogFileUtil.init()", "文件创建失败", null);
                }
            }

            // For example, stored 1,000,000 and now 4,700,000 gives a gap of 3,700,000, which is
            // over the limit, so the file is emptied; a gap of exactly 3,600,000 keeps it. A
            // stored 0 always empties it.
            if (curTime - logFileCreateTime > INTERVAL) {
                // 超过一小时则清空日志文件，并记录清空时间
                writer = new FileOutputStream(logFile);
                writer.write("".getBytes(StandardCharsets.UTF_8));
                writer.close();
                // Storing curTime starts a new one-hour window, counted from when the file was
                // emptied.
                PreferenceUtil.putLong(context, "logFileCreateTime", curTime);
            }

        } catch (IOException e) {
            Exception ex = new Exception("<创建日志文件失败> " + e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            CrashReport.postCatchedException(ex);
            // With logFile null, the writer thread below is not started, so later log calls queue
            // nothing.
            logFile = null;

        } finally {
            SystemUtil.closeQuietly(writer);
        }

        // Starts at most one writer thread; a repeated init while the thread is running reuses it.
        if (logFile != null && writeFileThread == null) {
            writeFileThread = new LogWriterThread("WriteFile");
            writeFileThread.start();
        }
    }

    public static void log(String log, Throwable ex) {
        if (writeFileThread != null) {
            // Each entry ends with a newline; with a throwable, its toString (not its stack trace)
            // follows on its own line.
            writeFileThread.enqueue(ex == null ? (log + "\n") : (log + "\n" + ex.toString() + "\n"));
        }
    }

    public static void stopThread() {
        if (writeFileThread != null) {
            // quitSafely lets messages already due be handled before the looper stops.
            writeFileThread.quitSafely();
        }
        // Cleared so log stops queuing and a later init can start a fresh thread.
        writeFileThread = null;
    }

    private static class LogWriterThread extends HandlerThread implements Handler.Callback {
        private Handler handler;

        LogWriterThread(String name) {
            super(name);
        }

        public void enqueue(String log) {
            // handler is set in onLooperPrepared on the new thread, so an entry sent before that
            // has run is not queued.
            if (handler != null) {
                Message message = Message.obtain();
                Bundle b = new Bundle();
                b.putString("log", log);
                message.setData(b);
                // Every entry passes through this one looper, so entries are written in the order
                // they were queued.
                handler.sendMessage(message);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            FileOutputStream writer = null;

            try {
                try {
                    Bundle b = msg.getData();

                    // A fresh stream in append mode for each entry, so no stream stays open
                    // between messages.
                    writer = new FileOutputStream(logFile, true);
                    writer.write(b.getString("log").getBytes("UTF-8"));
                    writer.close();

                } catch (Exception e) {
                    Exception ex = new Exception("<写入日志文件失败> " + e.getMessage());
                    ex.setStackTrace(e.getStackTrace());
                    CrashReport.postCatchedException(ex);
                }
            } finally {
                // Closes the stream when the write threw before the inner close was reached.
                SystemUtil.closeQuietly(writer);
            }

            // Returning true marks the message as handled by this callback.
            return true;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Runs on the new thread once its Looper exists; the Handler sends each message back
            // to handleMessage on that thread.
            handler = new Handler(getLooper(), this);
        }
    }
}
