package com.jalvero.blesdk.newland;

/**
 * Outcome of a watch setting: 5001 done, 5002 failed (not connected), 5003 failed.
 */
public interface CallbackWatchSettingStatus {
    void callbackWatchSettingStatus(int status);
}
