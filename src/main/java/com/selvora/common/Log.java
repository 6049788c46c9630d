/*
 * Static logging wrappers that write to android.util.Log under the fixed YJSDK tag or a given tag.
 * One static minimum level is shared by every caller.
 */
package com.selvora.common;

/**
 * The SDK's log: writes through android.util.Log at or above the level {@link #setLevel} gives.
 */
public class Log {
    private static final String TAG = "YJSDK";
    /**
     * VERBOSE is Android's lowest level, so every message passes until setLevel raises it. With
     * WARN, for example, d and i are dropped while w and e still log.
     */
    private static int level = android.util.Log.VERBOSE;

    public static void setLevel(int level) {
        Log.level = level;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        if (level <= android.util.Log.WARN) {
            android.util.Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= android.util.Log.INFO) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (level <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
    }
}
