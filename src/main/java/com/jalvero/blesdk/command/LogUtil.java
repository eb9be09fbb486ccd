package com.jalvero.blesdk.command;

/**
 * Log calls of the command layer; they go to the SDK's log.
 */
class LogUtil {
    static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
