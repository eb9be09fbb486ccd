/*
 * A thin wrapper over android.util.Log that prefixes every tag with BleSdk-, so all SDK lines can
 * be filtered together.
 */
package com.jalvero.blesdk.command;

import android.util.Log;

/**
 * The SDK's log, all under one tag prefix.
 */
public class Logger2 {
    private static final String PREFIX = "BleSdk-";

    public static void debug(String tag, String msg) {
        // String.valueOf writes a null message as the text null.
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
