/*
 * The SDK's log, written to android.util.Log.
 */
package com.talvemex.fqgamesdk.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Used only by e(); every other method logs under the caller's tag.
     */
    private static final String TAG = "FQSDK_LOG";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * debug and log write exactly as d and i do: debug and info level.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
