/*
 * Measures named intervals: beginLog stamps the start, and endLog logs the elapsed milliseconds
 * and forgets the name.
 */
package com.iqiyigame.plugin.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class KPILog {
    private static final Map<String, Long> begins = new HashMap<String, Long>();

    public static void beginLog(String name) {
        begins.put(name, SystemClock.elapsedRealtime());
    }

    public static void endLog(String name) {
        // Removing the name makes each begin usable once; an end without a begin logs nothing.
        Long begin = begins.remove(name);
        if (begin != null) {
            GameLog.log_d(name + ": " + (SystemClock.elapsedRealtime() - begin) + " ms");
        }
    }
}
