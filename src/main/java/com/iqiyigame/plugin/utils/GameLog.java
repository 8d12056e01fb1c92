/*
 * Writes info and debug lines under one tag, which the tests filter on.
 */
package com.iqiyigame.plugin.utils;

import android.util.Log;

public class GameLog {
    public static final String TAG = "GameSDK";

    public static void log_i(String msg) {
        Log.i(TAG, msg);
    }

    public static void log_d(String msg) {
        Log.d(TAG, msg);
    }
}
