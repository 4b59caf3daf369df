/*
 * Tells whether the calling thread is the main thread by comparing its Looper with the main one.
 */
package com.elsavia.common;

import android.os.Looper;

public class EnvironmentChecker {

    /**
     * The page tracker runs on the main looper, so the SDK starts only on the main thread.
     */
    public static boolean check() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
