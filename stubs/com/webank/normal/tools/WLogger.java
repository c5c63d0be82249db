/*
 * Stand-in for the maker's logging library (com.webank.normal.tools.WLogger), which can't be had:
 * one logger for every part of the app. Writes to android.util.Log while enabled, hands each line
 * to the proxy set with setILog, and appends it to a local file once a file name is given.
 */
package com.webank.normal.tools;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class WLogger {
    public interface LogInterface {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void i(String tag, String msg);

        void v(String tag, String msg);

        void w(String tag, String msg);
    }

    private static volatile boolean enabled = true;
    private static volatile String prefix = "";
    private static volatile LogInterface proxy;
    private static volatile String fileName;

    private WLogger() {
    }

    /** Turns logging on or off; tag, when given, is put before every line's tag. */
    public static void setEnable(boolean enable, String tag) {
        enabled = enable;
        prefix = tag == null ? "" : tag + "-";
    }

    public static void setILog(LogInterface logInterface) {
        proxy = logInterface;
    }

    /** Lines are also appended to this file in the app's files folder. */
    public static void localLogFileName(String name) {
        fileName = name;
    }

    public static void d(String tag, String msg) {
        write('D', tag, msg);
    }

    public static void e(String tag, String msg) {
        write('E', tag, msg);
    }

    public static void i(String tag, String msg) {
        write('I', tag, msg);
    }

    public static void i(String msg) {
        write('I', "WLogger", msg);
    }

    public static void i(String tag, int value) {
        write('I', tag, String.valueOf(value));
    }

    public static void v(String tag, String msg) {
        write('V', tag, msg);
    }

    public static void w(String tag, String msg) {
        write('W', tag, msg);
    }

    private static void write(char level, String tag, String msg) {
        if (!enabled) {
            return;
        }
        String fullTag = prefix + tag;
        String text = String.valueOf(msg);
        Log.println(priority(level), fullTag, text);
        LogInterface target = proxy;
        if (target != null) {
            switch (level) {
                case 'D': target.d(tag, text); break;
                case 'E': target.e(tag, text); break;
                case 'I': target.i(tag, text); break;
                case 'V': target.v(tag, text); break;
                default: target.w(tag, text); break;
            }
        }
        appendToFile(level + "/" + fullTag + ": " + text + "\n");
    }

    private static int priority(char level) {
        switch (level) {
            case 'D': return Log.DEBUG;
            case 'E': return Log.ERROR;
            case 'I': return Log.INFO;
            case 'V': return Log.VERBOSE;
            default: return Log.WARN;
        }
    }

    private static synchronized void appendToFile(String line) {
        String name = fileName;
        if (name == null) {
            return;
        }
        File dir = filesDir();
        if (dir == null) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(dir, name), true)) {
            out.write(line);
        } catch (IOException ignored) {
            // logging must never break the caller
        }
    }

    private static File filesDir() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getFilesDir();
        } catch (Exception e) {
            return null;
        }
    }
}
