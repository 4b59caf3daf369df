/*
 * Writes debug-level lines to Logcat under the tag Elsavia, unless the caller gives another tag.
 */
package com.elsavia.common;

import android.util.Log;

public class Logger {

    private static final String TAG = "Elsavia";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
