/*
 * Writes debug-level logcat messages under the given tag, or under "Pico" when none is given.
 */
package com.gartarel.bandi.pico.utils;

import android.util.Log;

/**
 * Debug logging to logcat.
 */
public class MyLog {
    private static final String TAG = "Pico";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }
}
